/*
 * Callback interface through which a parsed FirmwarePackage is handed to a receiver.
 */
package app.model;

public interface FirmwareListener {
    void onFirmwarePackage(FirmwarePackage firmwarePackage);
}
