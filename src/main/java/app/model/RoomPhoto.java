package app.model;

import model.Network2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.DeviceLog;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import text.StringFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Objects;

/**
 * Room photo for a place. It is cached in memory and stored as a file under the domain's data
 * directory. Demo places read bundled drawables and never write files.
 */
public final class RoomPhoto {
    /**
     * Guards the shared placeholder bitmap, which is decoded once for all instances.
     */
    public static final Object lock;
    public static Bitmap placeholder;
    public final Casa app;
    public Bitmap photo;
    public int placeId;
    public Network2 place;
    public String roomCode;
    /** Bytes set before the place is saved; see setData. */
    public byte[] data;

    static {
        Object obj = new Object();
        lock = obj;
    }

    public RoomPhoto(Network2 place2) {
        this.place = place2;
        this.app = place2.domain.casa;
    }

    public RoomPhoto(int placeId2, String roomCode2, Network2 place2) {
        this(place2);
        this.placeId = placeId2;
        this.roomCode = roomCode2;
    }

    public final boolean hasFile() {
        // A placeId of 0 means there is no file.
        return this.placeId != 0 && getFile().exists();
    }

    public final File getFile() {
        Network2 network2 = this.place;
        // The path is built from the network's placeId (its directory) and this photo's placeId.
        return new File(this.place.domain.getDataDir(), StringFormat.appendSuffix(new StringBuilder("place").append(network2 != null ? network2.placeId : 0).append("/img"), this.placeId, ".png"));
    }

    public final void saveBytes(byte[] buf) {
        // Clears the cache so the next loadPhoto decodes the new bytes. Empty buffers and demo
        // places write nothing.
        this.photo = null;
        if (buf != null && buf.length > 0 && this.place != null && !this.place.isDemo()) {
            this.app.domain.writeFile(getFile(), buf);
        }
    }

    /** The bytes handed in by setData and not yet saved, else the stored file's bytes (null without one). */
    public final byte[] getData() {
        byte[] held = this.data;
        return held != null ? held : UiUtils.readBytes(getFile());
    }

    /** Holds bytes for a photo whose place is not saved yet; saveAs writes them. */
    public final void setData(byte[] bytes) {
        this.photo = null;
        this.data = bytes;
    }

    /** Writes the held bytes to this photo's file; name is the id it is saved under. */
    public final void saveAs(String name) {
        byte[] held = this.data;
        if (held != null) {
            DeviceLog.info(this + " saveAs " + name);
            saveBytes(held);
            this.data = null;
        }
    }

    public final void setRoomCode(String code) {
        if (!Objects.equals(code, this.roomCode)) {
            this.roomCode = code;
        }
    }

    /**
     * The placeholder is returned only when no photo can be loaded.
     */
    public final Bitmap getPlaceholder() {
        synchronized (lock) {
            if (placeholder == null) {
                placeholder = BitmapFactory.decodeResource(this.app.getResources(), 2131231132);
            }
        }
        return loadPhoto(placeholder);
    }

    /**
     * Decodes lazily and caches the result, returning backup when nothing decodes. Demo places
     * that are not in preview use a drawable looked up by roomCode.
     */
    public final Bitmap loadPhoto(Bitmap backup) {
        if (this.photo == null) {
            if (this.place != null && this.place.isDemo() && !this.place.preview) {
                String code = this.roomCode;
                int resId = this.app.getResources().getIdentifier("demo_room" + code, "drawable", "veldenia.occhio");
                DeviceLog.info("buildPhoto " + code + " id=" + resId);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Targeting half the screen density makes the decoder scale the demo image down.
                options.inTargetDensity = this.app.getResources().getDisplayMetrics().densityDpi / 2;
                options.inDither = false;
                this.photo = BitmapFactory.decodeResource(this.app.getResources(), resId, options);
                if (this.photo != null) {
                    DeviceLog.info(" demo photo: " + this.photo.getWidth() + " x " + this.photo.getHeight() + " den=" + this.app.getResources().getDisplayMetrics().densityDpi);
                }
            } else {
                byte[] buf = UiUtils.readBytes(getFile());
                if (buf != null) {
                    this.photo = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                }
            }
        }
        Bitmap photo2 = this.photo;
        return photo2 != null ? photo2 : backup;
    }

    /**
     * Caches the bitmap and writes it as JPEG at quality 66. When a place is set, the bitmap must
     * not be null.
     */
    public final void setPhoto(Bitmap bitmap) {
        this.photo = bitmap;
        if (this.place != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            this.photo.compress(Bitmap.CompressFormat.JPEG, 66, bos);
            if (!this.place.isDemo()) {
                this.app.domain.writeFile(getFile(), bos.toByteArray());
            }
        }
    }

    public final void delete2() {
        if (this.place != null && !this.place.isDemo()) {
            // No delete is attempted while the domain is closing. A failed delete is only logged,
            // and the photo is still removed from the place's image list under that list's lock.
            if (!(this.app.domain.closing || getFile().delete())) {
                DeviceLog.info(this + " remove: failed to delete file " + getFile());
            }
            Network2 network2 = this.place;
            synchronized (network2.images) {
                network2.images.remove(this);
            }
        }
    }
}
