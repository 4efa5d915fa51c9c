/*
 * Serves as a base class whose single data field holds a different object depending on the
 * constructor. The kind-only constructor makes a HashMap or a case-insensitive TreeMap, the
 * settings constructor stores a DataCollectionSettings, the (int, Object) constructor stores its
 * argument, and the (int, boolean) constructor leaves data null. Each accessor casts data to the
 * type it needs, so callers must use only the methods that match how the instance was built. Hooks
 * such as apply and createValue throw until a subclass overrides them, and getOrCreate and
 * addTemplateExtra call into those hooks.
 */
package app.notification.style;


import model.Network2;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import app.analytics.AnalyticsLogger;
import app.analytics.ComponentContext;
import app.analytics.DataCollectionSettings;
import app.platform.PlatformInfo;
import app.analytics.SecondaryLogger;
import app.analytics.SiteGroup;
import animation.KeyframedValue;
import builder.NotificationBuilderHolder;
import app.analytics.AppConfig;
import com.airbnb.lottie.value.Keyframe;
import app.log.Callback;
import app.analytics.Settings;
import tagdata.TagDataSource;
import app.ui2.HostActivity;
import app.common.Checks;

public abstract class NotificationStyle implements KeyframedValue, TagDataSource, ComponentContext {
    /**
     * Chooses the map type in the kind-only constructor and the toString format, and is fixed once
     * the object is built.
     */
    public final int kind;
    /**
     * Not final, so it stays null after the (int, boolean) constructor unless it is set later.
     */
    public Object data;

    public NotificationStyle(final int kind, final Object data) {
        this.kind = kind;
        this.data = data;
    }

    public NotificationStyle(final int kind, final boolean b) {
        this.kind = kind;
    }

    public NotificationStyle(final int kind) {
        this.kind = kind;
        // Kind 4 gets a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so getString and
        // putString treat "Key" and "key" as one entry; every other kind gets the HashMap that
        // getOrCreate needs.
        switch (kind) {
            default: {
                this.data = new HashMap();
                break;
            }
            case 4: {
                this.data = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            }
        }
    }

    public NotificationStyle(final DataCollectionSettings data) {
        this.kind = 5;
        // Rejects null at construction, since every settings getter dereferences this object.
        Checks.checkNotNull(data);
        this.data = data;
    }

    // Header values are stored with an offset of 39.
    public static void writeHeader(final byte[] array, final Network2 network2) {
        // Example: a low channel byte of 2 and a second channel of 3 give header bytes 41 and 42,
        // while both zero give 39 and 0. The array needs at least four elements, and bytes 2 and 3
        // are always cleared. Sums above 127 wrap when cast to byte.
        int keyValue = network2.getSecondChannel();
        int channels = network2.channels & 0xFF;
        if (channels != 0 && keyValue != 0) {
            array[0] = (byte)(channels + 39);
            array[1] = (byte)(keyValue + 39);
        }
        else if (channels != 0) {
            array[0] = (byte)(channels + 39);
            array[1] = 0;
        }
        else {
            array[0] = (byte)(keyValue + 39);
            array[1] = 0;
        }
        array[2] = 0;
        array[3] = 0;
    }

    /**
     * Picks 16 for ordinal 0 when b is set, 32 for ordinal 5, and 0 otherwise, then ORs in 2 when
     * both bytes of channels are nonzero and 3 when they are not. Example: ordinal 5 with channels
     * 0x0102 gives 34, and with 0x0002 gives 35.
     */
    public static byte computeFlags(final Network2 network2, final boolean b) {
        final int ordinal = network2.type.ordinal();
        byte b2 = 0;
        Label_0039:
        {
            if (ordinal != 0) {
                if (ordinal == 5) {
                    b2 = (byte)32;
                }
            }
            else {
                if (b) {
                    b2 = (byte)16;
                    break Label_0039;
                }
                b2 = 0;
            }
        }
        final short channels = network2.channels;
        if ((channels & 0xFF) != 0x0 && (channels >> 8 & 0xFF) != 0x0) {
            return (byte)(b2 | 0x2);
        }
        return (byte)(b2 | 0x3);
    }

    @Override
    public boolean isStatic() {
        final List list = (List)this.data;
        // Here data must be a List of Keyframe: an empty list or a single static keyframe counts
        // as static, and any longer list never does.
        return list.isEmpty() || (list.size() == 1 && ((Keyframe)list.get(0)).isStatic());
    }

    // Only subclasses that style notifications provide this.
    public void apply(final NotificationBuilderHolder p0) {
        throw new UnsupportedOperationException();
    }

    // Only subclasses that cache values provide this.
    public Object createValue(final Object o) {
        throw new UnsupportedOperationException();
    }

    // Only subclasses that dispatch messages provide this.
    public void dispatch(final int p0, final String p1, final boolean p2) {
        throw new UnsupportedOperationException();
    }

    /**
     * Calls getTemplateName, so an instance that does not override it throws
     * UnsupportedOperationException before the bundle is touched.
     */
    public void addTemplateExtra(final Bundle bundle) {
        bundle.putString("androidx.core.app.extra.COMPAT_TEMPLATE", this.getTemplateName());
    }

    @Override
    public Context getContext() {
        return ((DataCollectionSettings)this.data).context;
    }

    @Override
    public AppConfig getConfig() {
        return ((DataCollectionSettings)this.data).config;
    }

    @Override
    public AnalyticsLogger getPrimary() {
        // The logger getters pass their field to ensureInitialized before returning it;
        // getContext, getConfig and getSettings return their fields without that step.
        final AnalyticsLogger analyticsLogger = ((DataCollectionSettings)this.data).logger;
        DataCollectionSettings.ensureInitialized(analyticsLogger);
        return analyticsLogger;
    }

    @Override
    public SecondaryLogger getSecondary() {
        final SecondaryLogger secondaryLogger = ((DataCollectionSettings)this.data).secondaryLogger;
        DataCollectionSettings.ensureInitialized(secondaryLogger);
        return secondaryLogger;
    }

    @Override
    public Settings getSettings() {
        return ((DataCollectionSettings)this.data).settings;
    }

    public Object getOrCreate(final Object o) {
        // Locks on the map itself so that concurrent callers for the same key run createValue
        // once. createValue runs while the lock is held. A null result is stored, and later calls
        // return null for that key because containsKey then holds.
        synchronized (this.data) {
            if (!((HashMap)this.data).containsKey(o)) {
                final Object value = this.createValue(o);
                ((HashMap)this.data).put(o, value);
                return value;
            }
            return ((HashMap)this.data).get(o);
        }
    }

    // Only subclasses that handle NFC tags provide this.
    public void onTagDiscovered(final HostActivity p0, final Network2 p1, final Tag p2, final Callback p3) {
        throw new UnsupportedOperationException();
    }

    // Only subclasses that style notifications provide this.
    public String getTemplateName() {
        throw new UnsupportedOperationException();
    }

    public String getString(final String s) {
        // Missing keys and keys mapped to null both give "" rather than null, so callers cannot
        // tell the two apart.
        final String s2 = (String)((TreeMap)this.data).get(s);
        if (s2 == null) {
            return "";
        }
        return s2;
    }

    public boolean hasAdapter() {
        // Works only when data is an NfcAdapter or null, and reports whether an adapter was
        // supplied.
        return (NfcAdapter)this.data != null;
    }

    public boolean isNfcEnabled() {
        final NfcAdapter nfcAdapter = (NfcAdapter)this.data;
        // A missing adapter reads as disabled instead of failing.
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    // Only subclasses that consume tag data provide this.
    public void attach(final TagDataSource p0) {
        throw new UnsupportedOperationException();
    }

    public void putString(final String s, final String s2) {
        ((TreeMap)this.data).put(s, s2);
    }

    // Only subclasses that write buffers provide this.
    public void writeBuffer(final ByteBuffer p0) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        // Kind 2 prints the data List as values=[...], or returns "" when the list is empty; other
        // kinds fall back to Object.toString.
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 2: {
                final StringBuilder sb = new StringBuilder();
                final List list = (List)this.data;
                if (!list.isEmpty()) {
                    sb.append("values=");
                    sb.append(Arrays.toString(list.toArray()));
                }
                return sb.toString();
            }
        }
    }

    public PlatformInfo getPlatform() {
        // getPlatform and getSession pass their field through ensureCreated, unlike the logger
        // getters, which use ensureInitialized.
        final PlatformInfo platformInfo = ((DataCollectionSettings)this.data).platformInfo;
        DataCollectionSettings.ensureCreated(platformInfo);
        return platformInfo;
    }

    public SiteGroup getSession() {
        final SiteGroup siteGroup = ((DataCollectionSettings)this.data).siteGroup;
        DataCollectionSettings.ensureCreated(siteGroup);
        return siteGroup;
    }

    @Override
    public List getKeyframes() {
        // Returns the data list itself, so changes the caller makes to it change this value.
        return (List)this.data;
    }

    public void close() {
        // Reads the secondary logger the same way getSecondary does, then calls checkState on it.
        final SecondaryLogger secondaryLogger = ((DataCollectionSettings)this.data).secondaryLogger;
        DataCollectionSettings.ensureInitialized(secondaryLogger);
        secondaryLogger.checkState();
    }
}
