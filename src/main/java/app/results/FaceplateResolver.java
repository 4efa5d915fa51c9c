package app.results;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.function.Function;

import app.check.DeviceRegistry;
import faceplate.FaceplateEntry;
import faceplate.FaceplateKey;
import faceplate.TagInfo;
import nfc.reader.NfcVReader;
import veldenia.ambi.ui.main.enocean.items.FaceplateItem;

/**
 * Turns catalogue keys into list items for the NFC reader page. Kind 3: each key of the
 * faceplate catalogue becomes a FaceplateItem pictured by its catalogue entry, marked active when
 * it is the tag type that was read.
 */
public final class FaceplateResolver implements Function {
    public final NfcVReader reader;
    public final Context context;
    public final TagInfo tagInfo;
    public final int kind;

    public FaceplateResolver(NfcVReader reader, Context context, TagInfo tagInfo, int kind) {
        this.reader = reader;
        this.context = context;
        this.tagInfo = tagInfo;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 3: {
                FaceplateKey key = (FaceplateKey) obj;
                // The tag type and the catalogue key name the same faceplate when their names match.
                boolean active = this.tagInfo != null && key.name.equals(this.tagInfo.name);
                Bitmap bitmap = null;
                for (FaceplateEntry entry : DeviceRegistry.all()) {
                    if (entry.key == key) {
                        bitmap = BitmapFactory.decodeResource(this.context.getResources(), entry.imageRes);
                        break;
                    }
                }
                // Variant is always 0 for catalogue entries, as in ItemMapper.
                return new FaceplateItem(key.id, bitmap, 0, active);
            }
            default:
                throw new IllegalStateException("no faceplate resolver of kind " + this.kind);
        }
    }
}
