/*
 * Runs the stages of the SR read as callbacks queued on one DaliRequest, with step choosing the
 * stage. Step 3 stores the capabilities byte, and steps 2 and 6 queue the energy counter read.
 * Step 5 parses the counters and tracks failures in the owner's unlockState. Step 4 either sends
 * an unlock sequence followed by step 6, or reads banks 123 and 128 for steps 0 and 7. Step 1
 * stores the model name, and most stages reset the request after taking its buffer.
 */
package app.dali;

import java.util.Locale;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.MembankAccessor;
import app.bluetooth.gatt.RequestVerifier;
import app.log.DeviceLog;
import app.model.FirmwareGrade;
import errors.ErrorLog;
import veldenia.ambi.util.UiUtils;

public final class StepCallback implements RequestVerifier {

    public final PhilipsSrReader owner;
    /**
     * Values 0 to 6 each select a stage. Any other value, such as the 7 used for bank 128, runs
     * the mains stage.
     */
    public final int step;

    public StepCallback(PhilipsSrReader owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    // step selects which stage of the SR read sequence this callback handles
    @Override
    public void verify(DaliRequest request) {
        if (this.step != 0) {
            if (this.step != 1) {
                if (this.step != 2) {
                    if (this.step != 3) {
                        if (this.step != 4) {
                            if (this.step != 5) {
                                if (this.step != 6) {
                                    PhilipsSrReader owner = this.owner;
                                    byte[] data = request.requestBuffer.toByteArray2();
                                    DeviceLog.info("LED6 data: " + UiUtils.describeBytes(data));
                                    // Bank 128 holds two bytes of mains voltage and two of current
                                    // in thousandths. For example 230 and 250 report 230.0 and
                                    // 0.25, and a zero is reported as null.
                                    if (data.length >= 4) {
                                        int inputVoltage = (int) UiUtils.readUnsigned(data, 0, 2);
                                        int inputCurrent = (int) UiUtils.readUnsigned(data, 2, 2);
                                        Double voltageDouble = (inputVoltage > 0) ? Double.valueOf(inputVoltage) : null;
                                        owner.notifyValue(voltageDouble, "input_voltage", "Mains Voltage");
                                        Double currentAmps = (inputCurrent > 0) ? Double.valueOf(inputCurrent / 1000.0) : null;
                                        owner.notifyValue(currentAmps, "input_current", "Mains Current");
                                        request.reset();
                                        request.resetState();
                                    }
                                } else {
                                    PhilipsSrReader owner = this.owner;
                                    DeviceLog.info("MB68 should be unlocked now");
                                    request.reset();
                                    // This limits retries. The first failed counter read sets
                                    // unlockState to 1 and gets one reread after unlocking. A
                                    // second failure leaves it at 2, and no further read is queued
                                    // from here.
                                    if (request.ready && owner.unlockState < 2) {
                                        owner.readEnergyCounters(request);
                                    }
                                }
                            } else {
                                PhilipsSrReader owner = this.owner;
                                byte[] data = request.requestBuffer.toByteArray2();
                                DeviceLog.info("EnergyCounters data: " + UiUtils.describeBytes(data));
                                if (data.length >= 19) {
                                    // Status bit 0 set counts as another failed attempt. A clear
                                    // bit resets the count, so step 4 goes on to the lamp and
                                    // mains banks.
                                    if ((request.status & 1) == 0) {
                                        owner.unlockState = 0;
                                    } else {
                                        owner.unlockState = owner.unlockState + 1;
                                    }
                                    // Layout: energy total in bytes 0..5, reset counter in 6..11,
                                    // power exponent in 12, power in 13..16, and the exponents for
                                    // total and reset in 17 and 18.
                                    long energyTotal = UiUtils.readUnsigned(data, 0, 6);
                                    long resetCounter = UiUtils.readUnsigned(data, 6, 6);
                                    long outputPower = UiUtils.readUnsigned(data, 13, 4);
                                    // 281474976710654 is 2^48 - 2, so the two highest six-byte
                                    // values become 0. Power uses 2^32 - 2 in the same way.
                                    if (energyTotal >= 281474976710654L) {
                                        energyTotal = 0L;
                                    }
                                    if (resetCounter >= 281474976710654L) {
                                        resetCounter = 0L;
                                    }
                                    if (outputPower >= 4294967294L) {
                                        outputPower = 0L;
                                    }
                                    // Exponents are signed bytes. A total of 12345 with exponent
                                    // -2 gives 123.45, and exponent 0 leaves the value unchanged.
                                    double powerScale = StrictMath.pow(10.0, data[12]);
                                    double totalScale = StrictMath.pow(10.0, data[17]);
                                    double resetScale = StrictMath.pow(10.0, data[18]);
                                    double totalKwh = ((double)energyTotal) * totalScale;
                                    double resetKwh = ((double) resetCounter) * resetScale;
                                    Double powerWatts = (outputPower != 0L) ? ((double)outputPower) * powerScale : null;
                                    // A zero total and zero power are reported as null, while the
                                    // reset counter is reported even when it is 0.
                                    Double totalKwhD = (energyTotal != 0L) ? totalKwh : null;
                                    owner.notifyValue(totalKwhD, "energy_total", null);
                                    owner.notifyValue(resetKwh, "energy_rst", null);
                                    owner.notifyValue(powerWatts, "output_power", null);
                                    request.reset();
                                }
                            }
                        } else {
                            PhilipsSrReader owner = this.owner;
                            DeviceLog.info("Needs unlocking? " + owner.unlockState);
                            request.reset();
                            int unlocked = owner.unlockState;
                            DaliDevice device = owner.device;
                            // A nonzero count means the last counter read failed, so the unlock
                            // sequence runs. At zero, the lamp and mains banks are read instead.
                            if (unlocked != 0) {
                                request.resetState();
                                //unlock sequence

                                int address = device.address;
                                DeviceLog.info("Execute UNLOCK sequence");
                                // The sequence opens with one DTR write and closes with another
                                // before step 6 rereads the counters.
                                request.writeDtr(address, 85);
                                byte unlockCode[] = PhilipsSrReader.UNLOCK_KEY;
                                int frameCount = 1;
                                // Extended firmware sends one large raw frame. It holds a
                                // four-byte prefix, two address pairs, and then one (201, key
                                // byte) pair per key byte, up to 11 in this frame. With the
                                // seven-byte key that is 4 + 4 + 14 = 22 bytes, i drops to 0, the
                                // loop below adds no frame, and frameCount stays 1.
                                if (request.unit.context.grade == FirmwareGrade.FirmwareGradeExtended) {
                                    byte addr = DaliRequest.addressByte(address);

                                    int keyPos = 0;
                                    int i = 7;

                                    int keySize = Math.min(11, i);
                                    int sendCount = 4 + keySize;
                                    byte [] data = new byte[sendCount * 2];

                                    data[0] = (byte)195;
                                    data[1] = 67;
                                    data[2] = (byte)163;
                                    data[3] = 7;

                                    int frameIndex = 4;
                                    int frameEnd = 8;

                                    while (frameIndex < frameEnd) {
                                        data[frameIndex] = addr;
                                        frameIndex++;
                                        data[frameIndex] = (byte) 129;
                                        frameIndex++;
                                    }

                                    for(int j = 0; j < keySize; j++) {
                                        data[frameIndex] = (byte)201;
                                        frameIndex++;
                                        data[frameIndex] = (byte) unlockCode[keyPos];
                                        frameIndex++;
                                        ++keyPos;
                                    }

                                    i -= keySize;
                                    request.addRaw(data, (byte)0);
                                    // Key bytes beyond the first frame are sent 15 pairs per
                                    // frame, and each frame is counted in frameCount.
                                    while(i > 0) {
                                        keySize = Math.min(15, i);
                                        i -= keySize;
                                        data = new byte[keySize * 2];
                                        int k;
                                        frameIndex = 0;
                                        for(k = keyPos + keySize; keyPos < k; ++keyPos) {
                                            data[frameIndex] = (byte)201;
                                            ++frameIndex;
                                            data[frameIndex] = (byte) unlockCode[keyPos];
                                            ++frameIndex;
                                        }

                                        ++frameCount;
                                        request.addRaw(data, (byte)0);
                                    }
                                } else {
                                    // Other firmware sends the six-byte header with mode 8, then
                                    // the key in frames of up to three pairs. Seven key bytes give
                                    // frames of 3, 3 and 1, so frameCount ends at 4.
                                    request.addRaw(new byte[]{(byte)195, 67, (byte)163, 7, DaliRequest.addressByte(address), (byte)129}, (byte)8);
                                    int keyPos = 0;
                                    int i = 7;
                                    for (; i > 3; keyPos += 3) {
                                        i -= 3;
                                        byte[] data = new byte[]{(byte)201, unlockCode[keyPos], (byte)201, unlockCode[keyPos + 1], (byte)201, unlockCode[keyPos + 2]};
                                        ++frameCount;
                                        request.addRaw(data, (byte)0);
                                    }
                                    if (i == 2) {
                                        byte[] data = new byte[]{(byte)201, unlockCode[keyPos], (byte)201, unlockCode[keyPos + 1]};
                                        keyPos += 2;
                                        i -= 2;
                                        ++frameCount;
                                        request.addRaw(data, (byte)0);
                                    }
                                    if (i == 1) {
                                        ++frameCount;
                                        request.addRaw(new byte[]{(byte)201, unlockCode[keyPos]}, (byte)0);
                                    }
                                }

                                // This follow-up runs only for addresses below 64 and only when
                                // the key took more than one frame.
                                if (address < 64 && frameCount > 1) {
                                    byte addr = DaliRequest.addressByte(address);
                                    request.queueCommand(new byte[] {addr, (byte)152, addr, (byte)156}, 0, 2, 0, 2);
                                    request.enqueue(new MembankAccessor(PhilipsSrReader.UNLOCK_KEY));
                                }
                                request.writeDtr(address, 255);
                                request.enqueue(new StepCallback(owner, 6));
                            } else {
                                // Bank 123 (10 bytes) is decoded by step 0 and bank 128 (4 bytes)
                                // by step 7.
                                request.readMembank(device.address, 123, 4, 10);
                                request.enqueue(new StepCallback(owner, 0));

                                request.readMembank(device.address, 128, 4, 4);
                                request.enqueue(new StepCallback(owner, 7));
                            }
                        }
                    } else {
                        PhilipsSrReader owner = this.owner;
                        byte[] data = request.requestBuffer.toByteArray2();
                        // An empty reply leaves capabilities at 0, which makes readEnergyCounters
                        // skip the counters.
                        if (data == null ||data.length < 1) {
                            owner.capabilities = 0;
                        } else {
                            int firstByte = data[0] & 255;
                            owner.capabilities = firstByte;
                        }
                        DeviceLog.info("Capabilities byte: " + String.format(Locale.US, "0x%02X", Integer.valueOf(owner.capabilities)));
                        request.reset();
                    }
                } else {
                    // Step 2 continues the chain on the same request with the counter read and the
                    // step 4 check.
                    this.owner.readEnergyCounters(request);
                }
            } else {
                PhilipsSrReader owner = this.owner;
                byte[] data = request.requestBuffer.toByteArray2();
                if (data == null ||data.length < 1) {
                    // The "-" keeps deviceName non-null, so readModelName will not read bank 50
                    // again.
                    owner.deviceName = "-";
                } else {
                    owner.deviceName = UiUtils.readString(data, 0, data.length);
                }
                ErrorLog.log(new StringBuilder().append("Device name bytes: ").append(UiUtils.describeBytes(data)).append(" = "), owner.deviceName);
                String modelName = owner.deviceName;
                DaliDevice device = owner.device;
                device.model = modelName;
                device.setAttribute(modelName, "model");
                DaliListener listener = owner.listener;
                if (listener != null) {
                    listener.onPropertySet(device, "model", owner.deviceName);
                }
                request.reset();
            }
        } else {
            PhilipsSrReader owner = this.owner;
            byte[] data = request.requestBuffer.toByteArray2();
            DeviceLog.info("LED1 data: " + UiUtils.describeBytes(data));
            // Bank 123 holds system starts in two bytes, then operating time and lamp time in four
            // bytes each. Shorter replies report nothing.
            if (data.length >= 10){
                int systemStarts = (int) UiUtils.readUnsigned(data, 0, 2);
                int operatingTime = (int) UiUtils.readUnsigned(data, 2, 4);
                int lampTime = (int) UiUtils.readUnsigned(data, 6, 4);
                owner.notifyValue(systemStarts, "system_starts", null);
                owner.notifyValue(operatingTime, "operating_time", "System On Time");
                owner.notifyValue(lampTime, "lamp_time", null);
                request.reset();
                request.resetState();
            }
        }
    }
}
