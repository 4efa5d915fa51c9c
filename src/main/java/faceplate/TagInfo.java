package faceplate;

/**
 * The type of an NFC tag as the faceplate catalogue keys its entries (FaceplateEntry.key). The
 * types themselves come with the catalogue, which is not part of the app's code; NotSet stands
 * for "no tag read yet".
 */
public final class TagInfo {
    public static final TagInfo NotSet = new TagInfo("NotSet");

    public final String name;

    public TagInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
