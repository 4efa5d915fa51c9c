/*
 * Chart label formatter. Mode 0 prints fractional hours as h:mm, and other modes round the value
 * to the nearest multiple of 50 before the base class formats it.
 */
package veldenia.ambi.pages;

import java.util.Locale;

import app.model.ChartLabel;

public final class TimeValueFormatter extends ChartLabel {
    public final int mode;

    public TimeValueFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public final String formatValue(float f) {
        switch (this.mode) {
            case 0:
                // Fractional hours shown as h:mm
                float fFloor = f - ((float) Math.floor(f));
                int iRound = Math.round(fFloor * 60.0f);
                int iRound2 = Math.round((float) Math.floor(f));
                // Rounding the minutes can reach 60. For example, 7.999 gives 59.94, which rounds
                // to 60 and carries over to 8:00.
                if (iRound >= 60) {
                    iRound -= 60;
                    iRound2++;
                }
                Locale locale = Locale.US;
                Object[] objArr = new Object[2];
                objArr[0] = iRound2;
                objArr[1] = iRound;
                return String.format(locale, "%d:%02d", objArr);
            default:
                // For example, 124 becomes 100 and 125 becomes 150, because Math.round rounds
                // halves up.
                f = Math.round(f / 50.0f) * 50;
                return super.formatValue(f);
        }
    }
}
