/*
 * Three time kinds; the cached values array holds, at index i, the constant with ordinal i.
 */
package app.model;

public enum TimeType {
	TimeTypeHourMinute,
	TimeTypeSunrise,
	TimeTypeSunset;
	
	public static final TimeType values[] = TimeType.values(); 

}
