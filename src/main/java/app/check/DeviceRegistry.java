package app.check;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import faceplate.FaceplateEntry;
import veldenia.ambi.model.Domain;

/**
 * The faceplate catalogue the NFC readers and switch pages look entries up in. The code holds no
 * catalogue data of its own: entries are registered at run time, and every look-up reads the
 * same list.
 */
public final class DeviceRegistry {
    /** The domain of the page that last opened the catalogue (switch list, NFC reader). */
    public static Domain domain;

    private static final List<FaceplateEntry> ENTRIES = new ArrayList<>();

    private DeviceRegistry() {
    }

    public static synchronized void register(FaceplateEntry entry) {
        if (entry != null && !ENTRIES.contains(entry)) {
            ENTRIES.add(entry);
        }
    }

    /** Every catalogue entry, in registration order. */
    public static synchronized List<FaceplateEntry> all() {
        return Collections.unmodifiableList(new ArrayList<>(ENTRIES));
    }

    /** The entries a tag read is matched against: the whole catalogue. */
    public static List<FaceplateEntry> getDevices() {
        return all();
    }

    /** The faceplate key of each entry, in the order of the catalogue. */
    public static synchronized List entries() {
        List keys = new ArrayList();
        for (FaceplateEntry entry : ENTRIES) {
            keys.add(entry.key);
        }
        return keys;
    }
}
