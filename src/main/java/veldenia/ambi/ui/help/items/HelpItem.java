/*
 * Parcelable base for help items holding a string resource ID and a minimum width.
 */
package veldenia.ambi.ui.help.items;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

public abstract class HelpItem implements Parcelable {

    @StringRes
    public final int textResId;

    public final int minWidth;

    public HelpItem(Parcel in) {
        // Reads in the order writeToParcel writes, textResId and then minWidth; a change to one
        // order must be made in the other.
        this.textResId = in.readInt();
        this.minWidth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textResId);
        dest.writeInt(minWidth);
    }
}
