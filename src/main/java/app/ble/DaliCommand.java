/*
 * Handles two kinds of DALI callbacks, and the meaning of each field depends on which one is in
 * use. As a command result handler, it retries a failed unit command through the queue while
 * attempts remain, then passes the outcome to the pending command's response callback. As a
 * request verifier, it takes the scanner's memory bank and checks its length against the size in
 * its first byte. It then hands the bank to a listener, writes it to a device, or updates the
 * device identity and resumes the scan.
 */
package app.ble;

import app.actions.ActionDispatcher;

import app.bluetooth.commands.PendingCommand;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.bluetooth.gatt.ResponseCallback;

import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliListener;
import app.dali.DaliScanner;

import app.log.DeviceLog;
import app.log.VarIntDataInput;

import app.model.Unit;

import veldenia.ambi.util.UiUtils;

import java.util.Arrays;

import errors.ErrorLog;

public final class DaliCommand implements Command2, RequestVerifier {
    public final Object target;
    public final int unit;
    public final int attempts;
    public final Object listener;
    public final Object channel;

    public DaliCommand(Object target, int unit, Object listener, Object channel, int attempts) {
        this.target = target;
        this.unit = unit;
        this.attempts = attempts;
        this.listener = listener;
        this.channel = channel;
    }

    @Override
    public void onResult(Unit unit, Command command, VarIntDataInput input) {
        // These casts hold only in the result role; verify casts the same fields to a scanner,
        // listener and device.
        UnitCommandQueue queue = (UnitCommandQueue) this.target;
        ActionDispatcher dispatcher = (ActionDispatcher) this.channel;
        // A null unit marks a failed execution. Once no attempts remain, the null unit still falls
        // through and is reported to the callback.
        if (unit == null) {
            int index = this.unit;

            int attempts = this.attempts;

            DeviceLog.logWithTime("Invocation ExecuteDALI failed Unit " + index + " ATTEMPTS left: " + attempts);
            // retry the same command while attempts remain
            if (attempts > 0) {
                // Each retry passes one fewer attempt, so starting with 2 gives retries with 1 and
                // 0 before the failure is reported.
                queue.executeDali(command.encode(), (Unit) this.listener, dispatcher, this.attempts - 1);
                return;
            }
        }
        if (dispatcher != null) {
            // With no input the callback receives a null payload.
            byte[] payload = input != null ? input.getBuffer() : null;
            PendingCommand pending = (PendingCommand) dispatcher.target;
            ResponseCallback callback = pending.callback;
            if (callback != null) {
                callback.onResult(unit, pending.type, payload);
            }
        }
    }

    @Override
    public void verify(DaliRequest request) {
        DaliScanner scanner = (DaliScanner) this.target;
        byte[] buf = null;
        if (!request.ready) {
            DeviceLog.info("Read of MEMBANK " + this.unit + " at #" + this.attempts + " FAILED");
        }
        // Only statuses of 1 or below use the bank; otherwise buf stays null and both lengths are
        // zero.
        if (request.status <= 1) buf = scanner.memoryBank;
        if (!request.ready && scanner.aborted) {
        }
        int localMemLength = (buf != null ? buf.length : 0);
        // The first byte gives the last address in the bank, so a value of 10 means 11 bytes are
        // expected.
        int remainMemLength = buf == null ? 0 : buf[0] & 0xff;
        if (remainMemLength != localMemLength - 1) {
            ErrorLog.log(new StringBuilder("expected MB size ").append(remainMemLength + 1).append(", got ").append(localMemLength), " bytes");
        }
        // pad the bank to the size announced in its first byte
        int bankSize = remainMemLength + 1;
        byte[] bytes = UiUtils.BYTES;
        // Arrays.copyOf fills the added bytes with zeros: an 8-byte buffer with first byte 10
        // grows to 11 bytes. A longer buffer is left as it is.
        if (buf != null && buf.length < bankSize) {
            buf = Arrays.copyOf(buf, bankSize);
        }
        DaliListener listener = (DaliListener) this.listener;
        if (listener != null) {
            listener.onMemoryBankRead(scanner.currentDevice, this.unit, buf);
        } else {
            DaliDevice device = (DaliDevice) this.channel;
            // Bank 0 is not written back; instead it updates the device identity, and the scan
            // continues with the stored attempts value.
            if (this.unit != 0) {
                device.writeMemoryBank(this.unit, buf);
            } else {
                boolean requestUpdate = false;
                DaliBus.updateIdentity(device, requestUpdate, buf, listener);
                scanner.continueProcess(this.attempts);
            }
        }
        // Both resets run after every outcome, so the request can be reused.
        request.reset();
        request.resetState();
    }
}
