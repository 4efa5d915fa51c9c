package app.startup;

import app.log.DeviceLog;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

/**
 * Work that UI.onStart hands to a thread of its own once the app is licensed; kind picks the job.
 * It holds no reference of its own and works on the current activity (Casa.instance).
 */
public final class StartupTask implements Runnable {
    public final int kind;

    public StartupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                // Start-up: the cloud's init data (update offer, message of the day, device keys,
                // firmware versions), which pollDevices reads from domain.initData. Its answer
                // (CallbackAdapter 21) also starts the domain's refresh timer and drops the crash
                // file of an earlier run.
                Casa casa = Casa.instance;
                if (casa == null || casa.isFinishingOrDestroyed()) {
                    DeviceLog.info("startup: no activity");
                    return;
                }
                Domain domain = casa.domain;
                CloudConnector cloud = casa.cloudConnector;
                if (domain == null) {
                    return;
                }
                // As in CloudConnector.onStart: offline, the request ends quietly instead of
                // opening the no-network dialog from this thread.
                if (cloud != null) {
                    cloud.requestInFlight = true;
                }
                DeviceLog.info("startup: init request");
                domain.sendInitRequest(null);
                break;
            }
            default:
                DeviceLog.warn("StartupTask: unknown kind " + this.kind);
                break;
        }
    }
}
