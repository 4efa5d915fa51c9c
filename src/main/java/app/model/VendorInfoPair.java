package app.model;

/**
 * Immutable pairing of a vendor with its DomainEntry.
 */
public final class VendorInfoPair {
    public final Vendor vendor;
    public final DomainEntry vendorInfo;

    public VendorInfoPair(Vendor v, DomainEntry ei) {
        this.vendor = v;
        this.vendorInfo = ei;
    }
}
