package faceplate;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the faceplate catalogue: the faceplate it is (key), the items it offers, and the
 * faceplate layouts (specs) it fits.
 */
public final class FaceplateEntry {
    public final FaceplateKey key;
    public final List items;
    public final List<FaceplateSpec> specs;
    /** The drawable that pictures the entry. */
    public final int imageRes;

    public FaceplateEntry(FaceplateKey key, List items, List<FaceplateSpec> specs, int imageRes) {
        this.key = key;
        this.imageRes = imageRes;
        this.items = items != null ? items : new ArrayList();
        this.specs = specs != null ? specs : new ArrayList<FaceplateSpec>();
    }

    @Override
    public String toString() {
        return "FaceplateEntry{" + this.key + " items=" + this.items.size() + " specs=" + this.specs + "}";
    }
}
