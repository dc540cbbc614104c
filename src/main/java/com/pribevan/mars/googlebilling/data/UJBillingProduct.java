/*
 * Snapshot of a product as a JSONObject, built either from Play ProductDetails or from a saved
 * JSON string. The getters read keys with optString. originalJson keeps the serialised text, so
 * products can be stored and rebuilt through the string constructor.
 */
package com.pribevan.mars.googlebilling.data;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.Lombok;

public class UJBillingProduct {

    private String originalJson = "";
    private JSONObject productJson = new JSONObject();

    /**
     * The price keys are written only when a one-time offer exists. Without one, for example for a
     * subscription, getPrice, getFormattedPrice and getCurrencyCode return an empty string.
     */
    public UJBillingProduct(ProductDetails productDetails) throws JSONException {

        try
        {
            // skuid의 디테일 정보를 가져온다
            JSONObject json = new JSONObject();
            json.put("type", productDetails.getProductType());
            json.put("productId", productDetails.getProductId());
            json.put("title", productDetails.getTitle());
            json.put("description", productDetails.getDescription());

            if ( productDetails.getOneTimePurchaseOfferDetails() != null )
            {
                // Micros are divided as a float. For example, 1990000 micros gives 1.99f, stored
                // as the string "1.99".
                json.put("price_amount", String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000f));
                json.put("format_price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                json.put("price_currency_code", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            }

            // 저장한다.
            productJson = json;

            // Taken once here. Later changes to the object returned by getProductJsonObj are not
            // reflected in it.
            originalJson = productJson.toString();
        }
        catch(Throwable e)
        {
            // Rethrows checked exceptions such as JSONException unchanged.
            throw Lombok.sneakyThrow(e);
        }
    }

    /**
     * The text is re-serialised, so originalJson is the normalised form and may differ from the
     * input string. Malformed input throws JSONException even though none is declared.
     */
    public UJBillingProduct(String json)
    {
        try {
            this.productJson = new JSONObject(json);
            this.originalJson = productJson.toString();
        }
        catch(Throwable e)
        {
            throw Lombok.sneakyThrow(e);
        }
    }
    /**
     * optString returns an empty string when the key is missing.
     */
    public String getCurrencyCode()
    {
        return productJson.optString("price_currency_code");
    }
    public String getDescription()
    {
        return productJson.optString("description");
    }
    public String getFormattedPrice()
    {
        return productJson.optString("format_price");
    }
    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getPrice()
    {
        return productJson.optString("price_amount");
    }
    public String getProductId()
    {
        return productJson.optString("productId");
    }
    public JSONObject getProductJsonObj()
    {
        return productJson;
    }
    public String getTitle()
    {
        return productJson.optString("title");
    }

    public String toString()
    {
        return "UJBillingProduct => " + getOriginalJson();
    }
}
