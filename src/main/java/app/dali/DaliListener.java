package app.dali;

/**
 * Receives DALI device events: additions, removals, property changes, memory bank reads, start and
 * errors.
 */
public interface DaliListener 
{

	public void onPropertySet(DaliDevice dev, String name, Object val);

	public void onMemoryBankRead(DaliDevice dev, int bank, byte[] data);
	
	public void onError(Object error);

	public void onStarted();

	public void onDeviceRemoved(DaliDevice dev);

	public void onPropertyChanged(DaliDevice dev, String name, Object val, String oldval);

	public void onDeviceAdded(DaliDevice device);

	/**
	 * The value between startValue and endValue for fraction, where the change runs from
	 * startFraction to endFraction: startValue before it, endValue after it. Without
	 * allowOvershoot a fraction outside 0 to 1 is interpolated over the whole range instead.
	 */
	public static float interpolate(float startValue, float endValue, float startFraction, float endFraction, float fraction, boolean allowOvershoot) {
		if (!allowOvershoot && (fraction < 0.0F || fraction > 1.0F)) {
			return startValue + fraction * (endValue - startValue);
		}
		if (fraction < startFraction) {
			return startValue;
		}
		if (fraction > endFraction) {
			return endValue;
		}
		return startValue + (fraction - startFraction) / (endFraction - startFraction) * (endValue - startValue);
	}

}
