/*
 * Handles the result of a DALI request for a device details page, with kind choosing one of five
 * reactions. Kind 0 replaces the page's current reader with a new one from the device once the
 * request is ready and queues its reads; kind 1 adds the address row and refreshes the unit's
 * network. Kind 2 decodes status and group bytes from the response, kind 3 fills in the DT1 detail
 * rows, and any other kind only redraws the group status. Reader state is shared with the page
 * through its subscription field.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;

import app.actions.TaskRunner;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.dali.DaliDevice;
import app.dali.DeviceReader;
import app.log.DeviceLog;
import app.log.RunOnceOnUiRunnable;
import app.model.Unit;

public final class DaliResultHandler implements RequestVerifier {
    public final DaliDevicePage page;
    public final DaliDevice device;
    /**
     * Selects the branch in verify; values above 3 fall to the default.
     */
    public final int kind;

    public DaliResultHandler(DaliDevicePage daliDetailsPage, DaliDevice daliDevice, int kind) {
        this.kind = kind;
        this.page = daliDetailsPage;
        this.device = daliDevice;
    }

    @Override
    public final void verify(DaliRequest request) {
        switch (kind) {
            case 0:
                DaliDevicePage page = this.page;
                DaliDevice device = this.device;
                // A null or not-ready request does nothing and leaves the existing subscription
                // running.
                if (request != null && request.ready) {
                    DeviceReader deviceReader = page.subscription;
                    if (deviceReader != null) {
                        // Stops the previous reader before a new one takes over page.subscription.
                        deviceReader.cancelIo();
                    }
                    DeviceLog.info("Extra details for device type: " + device.getTagString());
                    DeviceReader createReader = device.createReader();
                    // A device type with no reader turns scanning off, and subscription becomes
                    // null below.
                    if (createReader != null) {
                        page.setScanning(true);
                        // The page receives reader events; the reads are issued in this order,
                        // with the TaskRunner and PageRunnable callbacks wrapped in
                        // RunOnceOnUiRunnable.
                        createReader.listener = page;
                        createReader.readOperatingTime(null);
                        createReader.startRead(new RunOnceOnUiRunnable(1, (Casa) page.getActivity(), new TaskRunner(page, createReader, device, 5)));
                        createReader.readLampTime();
                        createReader.appendCallback(new RunOnceOnUiRunnable(1, (Casa) page.getActivity(), new PageRunnable(3, page)));
                    } else {
                        page.setScanning(false);
                    }
                    page.subscription = createReader;
                    return;
                }
                return;
            case 1:
                DaliDevicePage page2 = this.page;
                DaliDevice device2 = this.device;
                page2.addRow(device2.getAddressLabel(), "address");
                Unit unit = device2.getUnit();
                if (unit != null) {
                    unit.getNetwork().refresh();
                    return;
                }
                return;
            case 2:
                DaliDevicePage page3 = this.page;
                DaliDevice device3 = this.device;
                // A null request or any non-zero status is logged as offline and clears the device
                // status.
                if (request == null || request.status != 0) {
                    StringBuilder sb = new StringBuilder("DALI status query failed, ");
                    sb.append(request);
                    DeviceLog.info(sb.toString());
                    DeviceLog.info("DALI DiagnosticsPage: device is offline: " + device3);
                    device3.setStatus(null);
                } else {
                    DeviceLog.info("DALI status A" + device3.address + ": " + device3.getStatusCode());
                    byte[] bytes = request.requestBuffer.toByteArray2();
                    // Byte 0 is the status; a response carrying it also clears the address_error
                    // attribute.
                    if (bytes.length >= 1) {
                        device3.setStatus(new byte[]{bytes[0]});
                        device3.setAttribute(null, "address_error");
                    } else {
                        device3.setStatus(null);
                    }
                    if (bytes.length >= 3) {
                        // Bytes 1 and 2 form the 16-bit group mask, low byte first; the & 255
                        // stops sign extension, so bytes[1] = 0x05 and bytes[2] = 0x80 give 0x8005
                        // rather than a negative value.
                        device3.setGroups(((bytes[2] & 255) << 8) | (bytes[1] & 255));
                        DeviceLog.info(String.format("DALI groups: %04X: %s", Integer.valueOf(device3.getGroupMask()), device3.getGroupsLabel()));
                    }
                }
                // Runs after success and failure alike, so the group view reflects the latest
                // outcome.
                page3.showGroupStatus(device3);
                return;
            case 3:
                DaliDevicePage page4 = this.page;
                DaliDevice device4 = this.device;
                // One row per DT1 detail key, each looked up by name on the device.
                page4.setDetail(device4, "dt1_em_mode");
                page4.setDetail(device4, "dt1_em_status");
                page4.setDetail(device4, "dt1_failures");
                page4.setDetail(device4, "dt1_features");
                page4.setDetail(device4, "dt1_battery_charge");
                page4.setDetail(device4, "dt1_rated_duration");
                page4.setDetail(device4, "dt1_test_result");
                page4.setDetail(device4, "dt1_lamp_em_time");
                page4.setDetail(device4, "dt1_lamp_time");
                page4.setDetail(device4, "dt1_em_level");
                page4.setDetail(device4, "dt1_em_level_min");
                page4.setDetail(device4, "dt1_em_level_max");
                return;
            default:
                DaliDevicePage daliDetailsPage = this.page;
                // Reached for any kind other than 0 to 3.
                daliDetailsPage.showGroupStatus(this.device);
                return;
        }
    }
}
