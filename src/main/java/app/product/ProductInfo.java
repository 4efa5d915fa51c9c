package app.product;

/**
 * A DALI driver product known by its GTIN, with the model name shown for it.
 */
public final class ProductInfo {
    public final String name;
    public final long gtin;

    public ProductInfo(String name, long gtin) {
        this.name = name;
        this.gtin = gtin;
    }
}
