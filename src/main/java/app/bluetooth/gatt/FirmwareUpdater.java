/*
 * Drives a firmware update of one Bluetooth fixture. start resolves the live connection, then
 * either reuses a preloaded or locally stored image or asks the cloud for one, with
 * ResultForwarder carrying the reply back. begin then queues a GattStepOperation on the
 * connection. Blocks are prepared one at a time by consumeNextBlock, and device notifications are
 * decoded by consumeNotifyValue. The running flag gates begin and is cleared by fail and cancel,
 * while rollback writes a single byte to the action's characteristic. Status codes and progress
 * fractions reach the UI through postStatus.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.util.UiUtils;

import java.util.Iterator;
import java.util.Timer;

import app.flow.GattEvent;
import app.model.Fixture;
import app.model.FirmwareGrade;
import app.model.FirmwarePackage;
import app.model.FirmwareVariant;
import app.model.FixtureType;
import app.model.Unit;
import text.StringFormat;

public final class FirmwareUpdater {
    public FirmwarePackage firmware;
    public String token;
    /**
     * Null when the constructor received a device that is not a BtDeviceConnection, in which case
     * start fails at once. start may also replace it with a connection found again by address.
     */
    public BtDeviceConnection fixture;
    /**
     * Target grade: it is sent as the grade query parameter and selects which local firmware file
     * is read.
     */
    public final FirmwareGrade grade;
    public final boolean isAddon;
    public boolean isBatterySensor;
    public final boolean isVendor;
    /**
     * Set only in the target-fixture branch of start, when the fixture switches between the DGW
     * and Normal variants.
     */
    public app.model.FirmwareVariant variant;
    /**
     * Sent as the variant query parameter, and null omits that parameter. It is either supplied by
     * the caller or derived from the device variant in start.
     */
    public String variantCode;
    public final Fixture targetFixture;
    public app.tasks.DispatchTask listener;
    public ProgressListener page;
    /**
     * Block currently being prepared; it is null once blockIndex has passed the last block.
     */
    public app.log.VarIntDataInput currentBlock;
    /**
     * Index of the next block to load. consumeNextBlock reads it but never advances it.
     */
    public int blockIndex;

    public int attempts;
    public boolean forced;
    /**
     * Set by start and cleared by fail and cancel. begin enqueues nothing while it is false.
     */
    public boolean running;
    /**
     * When set, cancel skips the rollback write.
     */
    public boolean committed;

    public Timer timeoutTimer;

    /**
     * Step operation created by begin with its timestamp field set to 20000. start and cancel hand
     * it to fail and rollback, so it is null until begin has run.
     */
    public GattStepOperation timeoutTask;
    /**
     * When set, blocks are sent exactly as stored, without a checksum written into their first
     * four bytes.
     */
    public boolean skipChecksum;

    /**
     * Other device types leave fixture null; postStatus falls back to the main looper and start
     * fails.
     */
    public FirmwareUpdater(app.device.Device fixture, Fixture targetFixture, FirmwareGrade grade, boolean isAddon, boolean isVendor) {
        if (fixture instanceof BtDeviceConnection)
            this.fixture = (BtDeviceConnection) fixture;

        this.targetFixture = targetFixture;
        this.grade = grade;
        this.isAddon = isAddon;
        this.isVendor = isVendor;
    }

    /**
     * The image is recorded and status 2 is posted before running is checked, so the status
     * appears even after a cancel.
     */
    public final void begin(FirmwarePackage firmware) {
     this.firmware = firmware;
     this.postStatus(2, 0.0f);
     if (!this.running) {
      return;
     }
     BtDeviceConnection deviceConnection = this.fixture;
     // A kind 0 step is queued on the fixture connection and also kept as timeoutTask for later
     // fail or rollback calls.
     this.timeoutTask = new GattStepOperation(this, deviceConnection, 0);
     this.timeoutTask.timestamp = 20000;
     deviceConnection.enqueueOperation(this.timeoutTask);
    }

    public final void consumeNextBlock() {
     // Callers advance blockIndex. Once it reaches blockCount, currentBlock becomes null to mark
     // the end.
     if (this.blockIndex < this.firmware.blockCount) {
      byte[] blocks = (byte[]) this.firmware.blocks.get(this.blockIndex);
      this.currentBlock = new app.log.VarIntDataInput(blocks);
      if (!this.skipChecksum) {
       // Store the checksum of the block body little-endian in its first four bytes
       int calculatedChecksum = UiUtils.checksum(this.currentBlock.getBuffer(), 4, this.currentBlock.getCount() - 4);
       // Example: a checksum of 0x12345678 becomes bytes 0x78, 0x56, 0x34, 0x12 at positions 0 to
       // 3 of the currentBlock buffer, replacing whatever those bytes held.
       for (int j = 0; j < 4; ++j) {
        this.currentBlock.getBuffer()[j] = (byte)(calculatedChecksum >> j * 8 & 255);
       }
      }
     } else {
      app.log.DeviceLog.info(this + "consumeNextBlock: No more blocks to send");
      this.currentBlock = null;
     }
    }

    public final boolean consumeNotifyValue(DeviceAction deviceAction, GattEvent notifyEvent, int[] errorCode) {
     BluetoothGattCharacteristic characteristic = notifyEvent.characteristic;
     // Matches only when the event's characteristic is the same object as the action's and the
     // event type is 4. A non-match leaves errorCode untouched, so the array needs at least one
     // preset element for the log line.
     boolean success = characteristic == deviceAction.characteristic && notifyEvent.type == 4;

     if (success) {
      errorCode[0] = -1;
      byte[] data = characteristic.getValue();
      // Only a two-byte value is decoded, as an unsigned little-endian 16-bit code: bytes 0x01,
      // 0x02 give 0x0201, which is 513. Any other length keeps -1.
      if (data.length == 2) {
       errorCode[0] = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
      }

     }
     app.log.DeviceLog.info(this + "consumeNotifyValue " + errorCode[0] + " " + success);
     return success;
    }

    public final void fail(DeviceAction deviceAction) {
     app.log.DeviceLog.info(this + "failed");
     // running is cleared before the rollback write, so any later begin does nothing. The final
     // status is 7 at full progress.
     this.running = false;
     this.rollback(deviceAction);
     this.postStatus(7, 1.0f);
    }

    public final void postStatus(int n, float n2) {
     // Goes through the activity's UI thread when fixture is set, otherwise through the main
     // looper.
     if (this.fixture == null) {
      // ProgressRunnable carries the status code n and the progress fraction n2.
      new android.os.Handler(android.os.Looper.getMainLooper()).post(new ProgressRunnable(this, n, n2));
      return;
     }
     this.fixture.connector.domain.casa.runOnUiThread(new ProgressRunnable(this, n, n2));
    }

    public final void rollback(DeviceAction deviceAction) {
     // A null action, as when start fails before begin has run, skips the write entirely.
     if (deviceAction == null) {
      return;
     }
     BtDeviceConnection btDeviceConnection = deviceAction.manager;
     // The action's connection stays locked while its device and gatt are checked and the byte is
     // written.
     synchronized (btDeviceConnection) {
      if (deviceAction.characteristic != null) {
       BtDeviceConnection btDeviceConnection2 = deviceAction.manager;
       if (btDeviceConnection2.device != null && btDeviceConnection2.gatt != null) {
        app.log.DeviceLog.info(this + "rollback");
        // Write type 1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE. The byte 6 is
        // written through this updater's fixture gatt, and only if setValue accepted it.
        deviceAction.characteristic.setWriteType(1);
        byte[] arrby = new byte[]{6};
        if (this.fixture.gatt != null && deviceAction.characteristic.setValue(arrby)) {
         try {
          this.fixture.gatt.writeCharacteristic(deviceAction.characteristic);
         }
         catch (SecurityException securityException) {
          app.log.DeviceLog.error(this + " BT permission missing", securityException);
         }
        }
       }
      }
      return;
     }
    }

    public final void rollbackLater(DeviceAction deviceAction) {
        // Posts the sending of currentBlock (or the end step once it is null) to the connector's
        // background handler instead of running it on the caller's thread.
        this.fixture.connector.backgroundHandler.post(new app.dispatch2.ActionTask(this, 14, deviceAction));
    }

    public final void start() {
        app.log.DeviceLog.info(this + "start");
        // A missing connection fails before running is set, with no action to roll back.
        if (!(this.fixture instanceof BtDeviceConnection)) {
            this.fail(null);
            return;
        }
        this.running = true;
        BluetoothDevice bluetoothDevice;

        // A connection without a BluetoothDevice is looked up again by address through its
        // connector, unless the connector is backgrounded, and is replaced by the connection
        // found.
        if (this.fixture.device == null) {
         BluetoothConnector bluetoothConnector = this.fixture.connector;
         if (bluetoothConnector != null && !bluetoothConnector.backgrounded) {
          BtDeviceConnection btDeviceConnection = bluetoothConnector.findDeviceById(this.fixture.getAddress2());
          if (btDeviceConnection != null) {
           this.fixture = btDeviceConnection;
          }
         }
        }
        bluetoothDevice = this.fixture.device;
        if (bluetoothDevice == null) {
            this.fail(this.timeoutTask);
            return;
        }
        FirmwarePackage firmwarePackage = this.firmware;
        // A preloaded image skips every lookup but must have passed its own validation.
        if (firmwarePackage != null) {
            if (!firmwarePackage.passed) {
                this.fail(this.timeoutTask);
                return;
            }
            this.firmware = firmwarePackage;
            this.begin(firmwarePackage);
            return;
        }
        ResultForwarder resultForwarder = new ResultForwarder(this);
        // Status 1 at zero progress is posted before any lookup. Cloud replies reach this updater
        // through cloudEndpoint, which wraps resultForwarder.
        this.postStatus(1, 0.0f);
        BtDeviceConnection btDeviceConnection2 = this.fixture;
        Domain domain = btDeviceConnection2.connector.domain;
        CloudConnector cloudConnector = domain.cloudConnector;
        PayloadHolder cloudEndpoint = new PayloadHolder(12, (ResultForwarder)resultForwarder);
        Fixture fixture4 = btDeviceConnection2.getFixture();
        this.isBatterySensor = fixture4 != null && fixture4.type == FixtureType.FixtureTypeBatterySensor;
        if (this.isVendor) {
            String string2 = this.token;
            cloudConnector.getWithChannel(StringFormat.concat(new StringBuilder("fixture/"), fixture4.fixtureId, "/vendor_firmware_image"), "loadVendorFirmware", string2, 1, cloudEndpoint);
        } else if (this.isAddon) {
            BtDeviceConnection btDeviceConnection = this.fixture;
            String string3 = this.token;
            Fixture fixture5 = btDeviceConnection != null ? btDeviceConnection.getFixture() : null;
            if (fixture5 == null) {
                // Without fixture data no request is made, and the endpoint's onResult is called
                // directly with 1 and null.
                cloudEndpoint.onResult(1, null);
            } else {
                cloudConnector.getWithChannel("fixture/" + fixture5.fixtureId + "/addon_firmware_image?currentVersion=" + btDeviceConnection.firmwareVersion + "&cpu=" + btDeviceConnection.getCpu().ordinal() + "&grade=" + btDeviceConnection.getFirmwareGrade().ordinal() + "&address=" + btDeviceConnection.getAddress2().toHexString(), "loadAddonFirmware", string3, 1, cloudEndpoint);
            }
        } else {
            int n3 = this.fixture.firmwareVersion;
            Fixture fixture2 = this.targetFixture;
            FirmwareGrade firmwareGrade = this.grade;
            // A local image is tried only for a provisioned device at firmware 3072 or above with
            // variant value at most 1. The fixture must not be a battery switch or in state mode
            // 37, there must be no target fixture, and the grade must be ExtendedUpgrade or equal
            // the device's own.
            if (n3 >= 3072 && this.fixture.isProvisioned() && this.fixture.firmwareVariant.value <= 1) {
                Fixture fixture3 = this.fixture.getFixture();
                if ((fixture3 == null || !fixture3.isBatterySwitch()) && (fixture3 == null || fixture3.stateMode != 37) && fixture2 == null && (firmwareGrade == FirmwareGrade.FirmwareGradeExtendedUpgrade || this.fixture.getFirmwareGrade() == firmwareGrade)) {
                    byte[] uiUtils = UiUtils.readFile(domain.getFirmwareFile(firmwareGrade));
                    FirmwarePackage firmwarePackage2 = null;
                    // A file that is missing, empty or fails validation leaves the package null,
                    // and its version counts as 0.
                    if (uiUtils != null && uiUtils.length > 0) {
                        FirmwarePackage firmwarePackage3 = new FirmwarePackage(uiUtils);
                        if (firmwarePackage3.passed) {
                            firmwarePackage2 = firmwarePackage3;
                        }
                    }
                    int n4 = firmwarePackage2 != null ? firmwarePackage2.version : 0;
                    // bl stays true only for grade Regular with a local version at least the
                    // fixture's firmware version, or grade Extended with a version at least its
                    // extended version. Example: Regular with local 3100 and fixture 3080 gives
                    // true, while local 3000 gives false. ExtendedUpgrade always gives false and
                    // so always goes to domain.loadFirmware.
                    boolean bl = true;
                    if (firmwareGrade != FirmwareGrade.FirmwareGradeRegular || n4 < fixture4.getFirmwareVersion()) {
                        if (firmwareGrade == FirmwareGrade.FirmwareGradeExtended && n4 >= fixture4.getExtendedFirmwareVersion()) {
                            bl = true;
                        } else {
                            bl = false;
                        }
                    }
                    if (bl && firmwarePackage2 != null) {
                        this.begin(firmwarePackage2);
                        return;
                    }
                    // The domain loads the image and a fresh forwarder passes it back; the cloud
                    // requests below are skipped.
                    resultForwarder = new ResultForwarder(this);
                    domain.loadFirmware(firmwareGrade, resultForwarder);
                    return;
                }
            }
            FirmwareVariant firmwareVariant = this.fixture.firmwareVariant;
            boolean bl = this.variantCode != null;
            // A supplied variant code wins over the device's variant, and unknown codes map to
            // Normal.
            if (bl) {
                FirmwareVariant firmwareVariant2;
                String string4 = this.variantCode;
                switch (string4) {
                    case "dc":
                        firmwareVariant2 = FirmwareVariant.FirmwareVariant_DC;
                        break;
                    case "dg":
                        firmwareVariant2 = FirmwareVariant.FirmwareVariant_DG;
                        break;
                    case "dgw":
                        firmwareVariant2 = FirmwareVariant.FirmwareVariant_DGW;
                        break;
                    default:
                        firmwareVariant2 = FirmwareVariant.FirmwareVariant_Normal;
                }
                firmwareVariant = firmwareVariant2;
            } else {
                int ordinal = firmwareVariant.ordinal();
                // The code is derived from the variant ordinal: 2 gives dgw, 3 gives dc, 4 gives
                // dg, and any other ordinal gives null, which drops the variant parameter.
                this.variantCode = ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : "dg" : "dc" : "dgw";
            }
            if (fixture2 != null) {
                FirmwareVariant firmwareVariant2;
                String string5 = this.fixture.getFixture().firmwareVariant;
                String string6 = fixture2.firmwareVariant;
                switch (string6) {
                    case "dc":
                        firmwareVariant2 = FirmwareVariant.FirmwareVariant_DC;
                        break;
                    case "dg":
                        firmwareVariant2 = FirmwareVariant.FirmwareVariant_DG;
                        break;
                    case "dgw":
                        firmwareVariant2 = FirmwareVariant.FirmwareVariant_DGW;
                        break;
                    default:
                        firmwareVariant2 = FirmwareVariant.FirmwareVariant_Normal;
                }
                // The target's variant is adopted only when its string differs from the current
                // fixture's and the change is between DGW and Normal in either direction.
                if (!string6.equals(string5) && (firmwareVariant2 == FirmwareVariant.FirmwareVariant_DGW && firmwareVariant == FirmwareVariant.FirmwareVariant_Normal || firmwareVariant2 == FirmwareVariant.FirmwareVariant_Normal && firmwareVariant == FirmwareVariant.FirmwareVariant_DGW)) {
                    this.variantCode = string6;
                    this.variant = firmwareVariant2;
                }
                String string7 = this.fixture.getAddress2().toHexString();
                int firmwareVersion = this.fixture.firmwareVersion;
                int currentGrade = this.fixture.getFirmwareGrade().ordinal();
                int n5 = this.fixture.getCpu().ordinal();
                String string8 = this.token;
                // Requests fixture/<target id>/changeconfig/<fixture id>/<version> on the
                // loadProfile channel, with address, current grade, cpu and the optional variant.
                String url = new StringBuilder("fixture/").append(fixture2.fixtureId).append("/changeconfig/").append(fixture4.fixtureId).append('/').append(firmwareVersion).append("?address=").append(string7).append("&grade=").append(currentGrade).append("&cpu=").append(n5).append(this.variantCode != null ? "&variant=".concat(this.variantCode) : "").toString();
                cloudConnector.getWithChannel(url, "loadProfile", string8, 1, cloudEndpoint);
            } else {
                int firmwareVersion = this.fixture.firmwareVersion;
                if (this.fixture.network != null) {
                    // The version is replaced with 0 only when the network grade and the device
                    // grade are both not Regular, the variant is Legacy, the version is below
                    // 10240 and the fixture is not a battery switch.
                    boolean bl2 = this.fixture.network.grade != FirmwareGrade.FirmwareGradeRegular && firmwareVariant == FirmwareVariant.FirmwareVariant_Legacy && firmwareVersion < 10240 && this.fixture.getFirmwareGrade() != FirmwareGrade.FirmwareGradeRegular && (this.fixture.getFixture() == null || !this.fixture.getFixture().isBatterySwitch());
                    if (bl2) {
                        // Request version 0 unless a linked gateway still runs firmware below 10240
                        Iterator iterator = this.fixture.network.unitsOfType(FixtureType.FixtureTypeGateway).iterator();
                        Unit gateway;
                        do {
                            if (!iterator.hasNext()) {
                                firmwareVersion = 0;
                                break;
                            }
                            // The loop stops early, keeping the real version, at the first gateway
                            // whose firmware is below 10240 and whose device is set. A gateway
                            // without a device does not count.
                            gateway = (Unit) iterator.next();
                        } while (gateway.firmware >= 10240 || gateway.device == null);
                    }
                }
                String string9 = this.fixture.getAddress2().toHexString();
                int currentGrade = this.fixture.getFirmwareGrade().ordinal();
                int targetGrade = firmwareGrade.ordinal();
                int n6 = this.fixture.getCpu().ordinal();
                String string10 = this.token;
                // Builds fixture/<id>/firmware/<version>?cpu=…&currentGrade=…&grade=…&address=….
                // The variant is appended only when a code is known.
                String url = new StringBuilder("fixture/").append(fixture4.fixtureId).append("/firmware/").append(firmwareVersion).append("?cpu=").append(n6).append("&currentGrade=").append(currentGrade).append("&grade=").append(targetGrade).append("&address=").append(string9).append(this.variantCode != null ? "&variant=".concat(this.variantCode) : "").toString();
                // Example: fixture 42 with version replaced by 0, cpu 1 and grades 2 gives
                // fixture/42/firmware/0?cpu=1&currentGrade=2&grade=2&address=<hex>.
                cloudConnector.getWithChannel(url, "loadFirmware", string10, 1, cloudEndpoint);
            }

        }
  }

    public final void cancel() {
        // Clearing page drops the progress listener. The rollback write is skipped once committed
        // is set, and does nothing before begin because timeoutTask is still null.
        this.running = false;
        this.page = null;
        if (!this.committed) this.rollback(this.timeoutTask);
    }

    public final void onTimeout(DeviceAction deviceAction) {
        app.log.DeviceLog.info(this + "timeout");
        this.fail(deviceAction);
    }

    @Override
    public final String toString() {
        // Serves as the prefix of every log line in this class.
        return "UpdateProcess: ";
    }
}
