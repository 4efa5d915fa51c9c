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

}
