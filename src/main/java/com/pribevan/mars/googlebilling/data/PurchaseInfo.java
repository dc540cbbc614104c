/*
 * Mutable holder of an order ID, product ID and purchase token. The setters return this, so create
 * can chain them.
 */
package com.pribevan.mars.googlebilling.data;

public class PurchaseInfo {
    private String orderId;
    private String productId;
    private String purchaseToken;

    /**
     * Fields start as empty strings, so getters return null only if a setter was given null.
     */
    public PurchaseInfo()
    {
        orderId = "";
        productId = "";
        purchaseToken = "";
    }

    /**
     * The argument order is token, order ID, product ID. This differs from the order of the
     * fields.
     */
    public static PurchaseInfo create(String purchaseToken, String orderId, String productId)
    {
        return new PurchaseInfo().setPurchaseToken(purchaseToken).setOrderId(orderId).setProductId(productId);
    }

    public PurchaseInfo setProductId(String string) {
        productId = string;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public void setFlag(boolean z) {
    }

    public PurchaseInfo setOrderId(String string) {
        orderId = string;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public PurchaseInfo setPurchaseToken(String string){
        purchaseToken = string;
        return this;
    }

    public String getPurchaseToken(){
        return purchaseToken;
    }
}
