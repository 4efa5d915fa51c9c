/*
 * Decodes the reply of one DALI-2 memory bank read queued by Dali2DeviceReader, with handlerId
 * choosing the bank. Id 0 is bank 206, 1 is bank 207, 2 is bank 1, and any other id is bank 205.
 * Each case first stores the raw bytes on the device under the bank's name and posts a section
 * title to the host's listener. It then decodes fixed offsets and reports values through the host.
 * Values in the top reserved range of their field, such as 0xFE and 0xFF for a single byte, are
 * skipped.
 */
package app.dali;

import app.bluetooth.gatt.DataCallback;
import veldenia.ambi.util.UiUtils;

public final class DiagnosticsHandler implements DataCallback {
    /**
     * Set once per instance. Dali2DeviceReader creates one handler per bank read, with ids 0 to 3.
     */
    public final int handlerId;
    public final Dali2DeviceReader host;

    public DiagnosticsHandler(Dali2DeviceReader host, int handlerId) {
        this.handlerId = handlerId;
        this.host = host;
    }

    @Override
    public void onData(byte[] data) {
        int id = handlerId;
        DaliDevice device;
        long secsOff;
        DaliListener daliListener;
        long secsOn;
        switch (id) {
            case 0: {
                Dali2DeviceReader owner = this.host;
                String membank = DaliDevice.memoryBankName(206);
                device = owner.device;
                // The raw reply is stored before any length check, so a null or empty reply is
                // stored as well and nothing further is decoded.
                device.setAttribute(data, membank);
                DaliListener listener = owner.listener;
                if (listener != null) {
                    listener.onPropertyChanged(device, "_MB206_title", "", "Light Source diagnostics (DT52):");
                }

                if (!(data == null || data.length == 0)) {
                    int dataLength = data.length - 1; //last index
                    // dataLength is the last valid index, so dataLength >= 17 means bytes 14..17
                    // of the four-byte lamp time all exist.
                    if (dataLength >= 17) {
                        secsOn = UiUtils.readUnsigned(data, 14, 4);
                        // 4294967294 is 2^32 - 2, so the two highest four-byte values are skipped.
                        if (secsOn < 4294967294L) {
                            owner.notifyValue(secsOn, "lamp_time", null);
                        }
                    }
                    if (dataLength >= 9) {
                        // This is a three-byte counter at bytes 7..9. Its two highest values,
                        // 0xFFFFFE and 0xFFFFFF, are skipped.
                        secsOff = UiUtils.readUnsigned(data, 7, 3);
                        if (secsOff < 0xFFFFFE) {
                            owner.notifyValue(secsOff, "lamp_starts", null);
                        }
                    }

                    if (dataLength >= 30) {
                        long temp = UiUtils.readUnsigned(data,30,1);
                        // Temperature is stored with an offset of 60, so a byte of 85 reports
                        // 25.0. Bytes 0, 0xFE and 0xFF are skipped.
                        if(temp > 0x00 && temp < 0xFE){
                            Double juncTemp = Double.valueOf((double)temp-60);
                            owner.notifyValue(juncTemp,"lamp_temperature",null);
                        }
                    }

                    if (dataLength >= 19) {
                        long vOut = UiUtils.readUnsigned(data, 18, 2);
                        if (vOut < 0xFFFE) {
                            // Voltage is held in tenths, so a raw 2305 reports 230.5.
                            double value = ((double) vOut) / 10;
                            owner.notifyValue(value, "output_voltage", null);
                        }
                    }
                    if (dataLength >= 21) {
                        long iOut = UiUtils.readUnsigned(data, 20, 2);
                        if (iOut < 0xFFFE) {
                            // Current is held in thousandths, so a raw 350 reports 0.35.
                            double value = ((double) iOut) / 1000;
                            owner.notifyValue(value, "output_current", null);
                        }
                    }
                    // Five status and failure pairs from byte 22 span bytes 22..31, and only the
                    // pairs that fit in the reply are reported.
                    owner.reportStatusBits(true, dataLength, 22, 5, data);
                }
               break;
            }
            case 1: {
                Dali2DeviceReader owner = this.host;
                String membank = DaliDevice.memoryBankName(207);
                device = owner.device;
                device.setAttribute(data, membank);
                DaliListener listener = owner.listener;
                if (listener != null) {
                    listener.onPropertyChanged(device, "_MB207_title", "", "Luminaire maintenance (DT52):");
                }

                if (!(data == null || data.length == 0)) {
                    int dataLength = data.length - 1; //last index
                    if (dataLength >= 4) {
                        long life = UiUtils.readUnsigned(data,4,1);
                        if(life > 0x00 && life < 0xFE){
                            // Rated life is stored in thousands, so a byte of 50 reports 50000.
                            // Bytes 0, 0xFE and 0xFF are skipped.
                            long value = life * 1000L;
                            owner.notifyValue(value,"LUM_RatedUsefulLife",null);
                        }
                    }

                    if (dataLength >= 5) {
                        long temp = UiUtils.readUnsigned(data,5,1);
                        if(temp > 0x00 && temp < 0xFE){
                            // This uses the same offset of 60 as the lamp temperature but stays an
                            // integer, so 85 reports 25.
                            long temperature = temp - 60L;
                            owner.notifyValue(temperature,"LUM_ReferenceIntTemp",null);
                        }
                    }
                    if (dataLength >= 7) {
                        long val = UiUtils.readUnsigned(data,6,2);
                        if(val > 0x00 && val < 0xFFFE){
                            // The rated start count is stored in hundreds, so a raw 1200 reports
                            // 120000.
                            long starts = val*100L;
                            owner.notifyValue(starts,"LUM_RatedStartsCount",null);
                        }
                    }

                }
               break;
            }
            case 2: {
                Dali2DeviceReader owner = this.host;
                String membank = DaliDevice.memoryBankName(1);
                device = owner.device;
                device.setAttribute(data, membank);
                DaliListener listener = owner.listener;
                if (listener != null) {
                    listener.onPropertyChanged(device, "_MB1_title", "", "MB1 OEM extensions (DT50):");
                }
                // All bank 1 decoding, including the type-code check, is done by parseOemInfo.
                owner.parseOemInfo(data);
                break;
            }
            // This case handles id 3, the bank 205 read, and also any other id.
            default: {
                Dali2DeviceReader owner = this.host;
                String membank = DaliDevice.memoryBankName(205);
                DaliDevice owningDevice = owner.device;
                owningDevice.setAttribute(data, membank);
                daliListener = owner.listener;
                if (daliListener != null) {
                    daliListener.onPropertyChanged(owningDevice, "_MB205_title", "", "Device diagnostics (DT52):");
                }
                if (!(data == null || data.length == 0)) {
                    int dataLength = data.length - 1; //last index
                    if (dataLength >= 7) {
                        // Operating time is four bytes at offset 4. System starts, below, is three
                        // bytes at offset 8.
                        secsOn = UiUtils.readUnsigned(data, 4, 4);
                        if (secsOn < 4294967294L) {
                            owner.notifyValue(secsOn, "operating_time", null);
                        }
                    }
                    if (dataLength >= 10) {
                        secsOff = UiUtils.readUnsigned(data, 8, 3);
                        if (secsOff < 0xFFFFFE) {
                            owner.notifyValue(secsOff, "system_starts", null);
                        }
                    }
                    if (dataLength >= 12) {
                        long vin = UiUtils.readUnsigned(data, 11, 2);
                        if (vin < 0xFFFE) {
                            // Input voltage is in tenths, so a raw 2305 gives 230.5.
                            double corrected = (double) vin * 0.1;
                            owner.notifyValue(corrected,"input_voltage", null);
                        }
                    }
                    if (dataLength >= 14){
                        long pout = UiUtils.readUnsigned(data, 14, 1);
                        if(pout < 0xFE) {
                            // Output power is reported as a fraction, so a byte of 75 gives 0.75.
                            // The same applies to output current at byte 28.
                            double percentage = (double)pout/100;
                            owner.notifyValue(percentage, "output_power_p", null);
                        }
                    }
                    if (dataLength >= 27) {
                        int temperature = (int)UiUtils.readUnsigned(data,27,1);
                        if(temperature > 0x00 && temperature < 0xFE){
                            // This uses the same offset of 60 as the other temperatures, so a byte
                            // of 85 reports 25.0.
                            Double juncTemp = Double.valueOf((double)temperature-60);
                            owner.notifyValue(juncTemp,"temperature",null);
                        }
                    }
                    if (dataLength >= 28){
                        long iout = UiUtils.readUnsigned(data, 28, 1);
                        if(iout < 0xFE) {
                            double percentage = (double)iout/100;
                            owner.notifyValue(percentage, "output_current_p", null);
                        }
                    }
                    // Six pairs from byte 15 span bytes 15..26 and are reported under the gear
                    // failure names.
                    owner.reportStatusBits(false,dataLength,15,6,data);
                }
                break;
            }
        }
    }
}
