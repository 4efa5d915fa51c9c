/*
 * A FixtureControl with data type 4 that converts between Android color ints and packed integers
 * sized by bitLength. It packs a color as hue and saturation from HSV in one direction, and
 * unpacks three equal RGB fields into an opaque color in the other.
 */
package app.model;

import android.graphics.Color;

import org.json.JSONObject;

import veldenia.ambi.util.UiUtils;
import app.log.VarIntDataInput;

public final class RgbControl extends FixtureControl {

    public RgbControl(JSONObject obj) {
        super(obj);
    }

    public RgbControl(VarIntDataInput data) {
        super(data);
    }

    /**
     * Clamps the input to 0–1, scales it to 255 and rounds half up; for example, 0.5 gives 127.5,
     * which rounds to 128.
     */
    public static int toByte(float value) {
        int rounded = Math.round(UiUtils.clamp01(value) * 255.0F);
        return rounded & 255;
    }

    @Override
    public final int getDataType() {
        return 4;
    }

    // Packs hue into the upper 10/18 of the bits and saturation into the rest.
    public final int packHueSaturation(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Achromatic input, where hue and saturation are both 0, is packed with hue 180 instead of
        // 0.
        if (hsv[0] == 0.0F && hsv[1] == 0.0F) {
            hsv[0] = 180.0F;
        }
        int totalBits = this.bitLength;
        // Example: bitLength 18 gives 10 hue bits (mask 1023) and 8 saturation bits. Hue 180
        // becomes round(511.5) = 512, and shifting it left by 8 gives 131072.
        int hueBits = totalBits * 10 / 18;
        int hueMask = (1 << hueBits) - 1;
        int saturationBits = totalBits - hueBits;
        int saturationMask = (1 << saturationBits) - 1;
        return (Math.round(hsv[0] / 360.0F * hueMask) & hueMask) << saturationBits | Math.round(hsv[1] * saturationMask) & saturationMask;
    }

    // Unpacks three equally sized channels (red lowest) into an opaque ARGB color.
    public final int unpackRgb(int value) {
        // Any remainder bits from the division are ignored. Example: bitLength 15 gives 5-bit
        // fields, and a field of 31 scales to 31/31 = 1, which becomes 255.
        int channelBits = this.bitLength / 3;
        int mask = (1 << channelBits) - 1;
        int shifted = value >> channelBits;
        int alpha = toByte(1.0F) << 24;
        float max = mask;
        // The lowest field goes to bits 16–23, the middle field to bits 8–15, and the top field to
        // bits 0–7.
        int partial = alpha | toByte((value & mask) / max) << 16 | toByte((shifted & mask) / max) << 8;
        return toByte((shifted >> channelBits & mask) / max) | partial;
    }

    @Override
    public final String getIdentifier() {
        return "control_rgb";
    }

    @Override
    public final String getType() {
        return "rgb";
    }

    @Override
    public final int[] getIconResIds() {
        return new int[]{2131492931, 2131492931, 2131492927};
    }

}
