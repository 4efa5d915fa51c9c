package veldenia.ambi.ui.help.items;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

/**
 * A help row with a short text (a symbol or key) in place of an icon beside the text.
 */
public class TextHelpItem extends HelpItem {

    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(1);

    public final String text;

    /** Reads, after HelpItem's fields, the short text. */
    public TextHelpItem(Parcel in) {
        super(in);
        this.text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
