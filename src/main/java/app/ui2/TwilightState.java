package app.ui2;

/** The last day/night answer worked out from the sun, kept until nextUpdateTime (ms since the epoch). */
public final class TwilightState {
    public boolean isNight;
    public long nextUpdateTime;
}
