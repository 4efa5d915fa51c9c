package app.ui2;

/**
 * Sunrise and sunset (civil twilight) for a place and a moment, from the sun's position. After
 * calculate(): state is 0 for day and 1 for night; sunrise and sunset are in ms since the epoch,
 * or -1 where the sun does not cross the horizon that day (polar day or night).
 */
public final class TwilightCalculator {
    public static TwilightCalculator instance;

    public static final int DAY = 0;
    public static final int NIGHT = 1;

    private static final double DEGREES_TO_RADIANS = Math.PI / 180.0;
    private static final double J0 = 0.0009;
    /** The sun 6 degrees below the horizon, civil twilight, with refraction. */
    private static final double ALTITUDE_CORRECTION_CIVIL_TWILIGHT = -0.104719755;
    private static final double C1 = 0.0334196;
    private static final double C2 = 0.000349066;
    private static final double C3 = 0.000005236;
    private static final double OBLIQUITY = 0.40927971;
    /** 2000-01-01 12:00 UTC. */
    private static final long UTC_2000 = 946728000000L;
    private static final long DAY_IN_MILLIS = 86400000L;

    public long sunset;
    public long sunrise;
    public int state;

    public final void calculate(double latitude, double longitude, long time) {
        double daysSince2000 = (double) (time - UTC_2000) / DAY_IN_MILLIS;
        double meanAnomaly = 6.240059968 + daysSince2000 * 0.01720197;
        double trueAnomaly = meanAnomaly + C1 * Math.sin(meanAnomaly) + C2 * Math.sin(2 * meanAnomaly)
                + C3 * Math.sin(3 * meanAnomaly);
        double solarLongitude = trueAnomaly + 1.796593063 + Math.PI;
        double arcLongitude = -longitude / 360;
        double n = Math.round(daysSince2000 - J0 - arcLongitude);
        double solarTransit = n + J0 + arcLongitude + 0.0053 * Math.sin(meanAnomaly)
                - 0.0069 * Math.sin(2 * solarLongitude);
        double solarDeclination = Math.asin(Math.sin(solarLongitude) * Math.sin(OBLIQUITY));
        double latitudeRad = latitude * DEGREES_TO_RADIANS;
        double cosHourAngle = (Math.sin(ALTITUDE_CORRECTION_CIVIL_TWILIGHT) - Math.sin(latitudeRad) * Math.sin(solarDeclination))
                / (Math.cos(latitudeRad) * Math.cos(solarDeclination));
        if (cosHourAngle >= 1) {
            state = NIGHT;
            sunset = -1;
            sunrise = -1;
            return;
        }
        if (cosHourAngle <= -1) {
            state = DAY;
            sunset = -1;
            sunrise = -1;
            return;
        }
        double hourAngle = Math.acos(cosHourAngle) / (2 * Math.PI);
        sunset = Math.round((solarTransit + hourAngle) * DAY_IN_MILLIS) + UTC_2000;
        sunrise = Math.round((solarTransit - hourAngle) * DAY_IN_MILLIS) + UTC_2000;
        state = sunrise < time && sunset > time ? DAY : NIGHT;
    }
}
