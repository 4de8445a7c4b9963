// Stand-in for the billing helper's record of one purchase.
package android.trivialdrivesample.util;

public class Purchase {
    private final String itemType;
    private final String sku;
    private final String developerPayload;

    public Purchase(String itemType, String sku, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String toString() {
        return "Purchase(type:" + itemType + "):" + sku;
    }
}
