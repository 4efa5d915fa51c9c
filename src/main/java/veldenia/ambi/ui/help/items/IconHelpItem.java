package veldenia.ambi.ui.help.items;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

/**
 * A help row with an icon beside the text. tintResId -1 leaves the icon untinted.
 */
public class IconHelpItem extends HelpItem {

    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(0);

    public final int iconResId;
    public final int tintResId;

    /** Reads, after HelpItem's fields, the icon and then the tint resource. */
    public IconHelpItem(Parcel in) {
        super(in);
        this.iconResId = in.readInt();
        this.tintResId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.iconResId);
        dest.writeInt(this.tintResId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
