package app.model;

/**
 * Immutable pairing of a vendor with its DomainEntry.
 */
public final class VendorInfoPair {
    public final Vendor vendor;
    public final DomainEntry vendorInfo;
    /** vendorInfo under the name the help overlay reads the brand's flags by: the same entry. */
    public final DomainEntry brand;

    public VendorInfoPair(Vendor v, DomainEntry ei) {
        this.vendor = v;
        this.vendorInfo = ei;
        this.brand = ei;
    }
}
