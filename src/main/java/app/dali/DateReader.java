/*
 * Decodes a two-byte manufacture date answer from a DALI device, stores it as the device attribute
 * "manufacture_date" and reports it to the listener. As a request verifier, it reports the
 * device's stored "dt1_rated_duration" attribute to the listener as an int.
 */
package app.dali;

import app.bluetooth.gatt.DataCallback;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import veldenia.ambi.util.UiUtils;

import java.util.Locale;

public final class DateReader implements RequestVerifier, DataCallback {
    public final DaliDevice device;
    public final DaliListener listener;

    public DateReader(DaliDevice dev, DaliListener list) {
        this.device = dev;
        this.listener = list;
    }

    // first byte: century flag and day, second byte: year offset and month
    @Override
    public void onData(byte[] data) {
        byte first = data[0];
        byte second = data[1];
        // The year is the high nibble of the second byte added to 2000, or to 2016 when bit 7 of
        // the first byte is set; e.g. first 0x85 and second 0x3A give 2016 + 3 = 2019, month 10
        // and day 5, stored as "2019-10-05".
        int year = ((second & 255) >> 4) + ((first & 128) == 0 ? 2000 : 2016);
        int month = second & 15;
        int day = first & 31;
        // An answer with bit 5 or bit 6 of the first byte set, a month outside 1..12 or day 0 is
        // dropped without storing or reporting anything.
        if ((first & 96) == 0 && month >= 1 && month <= 12 && day != 0) {
            String date = String.format(Locale.US, "%d-%02d-%02d", year, month, day);
            DaliDevice dev = this.device;
            dev.putAttribute(date, "manufacture_date");
            DaliListener listener = this.listener;
            if (listener != null) {
                listener.onPropertySet(dev, "manufacture_date", date);
            }
        }
    }

    @Override
    public void verify(DaliRequest request) {
        DaliDevice dev = this.device;
        Object rawDuration = dev.getAttribute("dt1_rated_duration");
        long duration = 0L;
        // A value that cannot be parsed leaves duration at 0, so 0 is reported; the long is cast
        // to int before it is boxed.
        try {
            duration = UiUtils.toLong(rawDuration);
        } catch (NumberFormatException nfe) {
        }
        Integer minutesValue = (int) duration;
        this.listener.onPropertySet(dev, "dt1_rated_duration", minutesValue);
    }
}
