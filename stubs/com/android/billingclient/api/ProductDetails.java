// Stand-in for the Play Billing library (not served by any registry here): the members this SDK calls.
// Built from the store's product JSON: productId, type, title, description and, for one-time
// products, oneTimePurchaseOfferDetails {priceAmountMicros, formattedPrice, priceCurrencyCode}.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This constructor accepts any JSON object, while Play Billing's rejects an empty productId or
 * type. Its toString shows only the raw JSON, while the library's also lists the parsed fields.
 */
public final class ProductDetails {
    private final String jsonString;
    private final JSONObject json;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
        JSONObject offerJson = json.optJSONObject("oneTimePurchaseOfferDetails");
        this.offer = offerJson == null ? null : new OneTimePurchaseOfferDetails(offerJson);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + jsonString + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }
}
