package app.dali;

import app.log.DeviceLog;

public final class RestartTask implements Runnable {

    public final int countdown;
    public final DaliBus owner;

    public RestartTask(DaliBus owner, int countdown) {
        this.countdown = countdown;
        this.owner = owner;
    }

    @Override
    public void run() {
        // A nonzero countdown only pumps the queue. Zero first clears the stalled and active
        // flags, then pumps.
        if (countdown != 0) {
            owner.pumpQueue();
        } else {
            DaliBus bus = owner;
            DeviceLog.info("DALIBus: restart delayed I/O");
            bus.stalled = false;
            bus.active = false;
            bus.pumpQueue();
        }
    }
}
