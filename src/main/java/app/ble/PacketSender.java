package app.ble;

import app.bluetooth.gatt.BaseGateway;
import app.model.Unit;
import model.Network2;

/**
 * One message to a unit over its network's Bluetooth gateway: the function code (command), the
 * payload, how often the mesh retries it and whether the unit must acknowledge it. The answer,
 * or its absence once the command expires, goes to callback.
 */
public final class PacketSender {
    public final Unit unit;
    public byte[] payload;
    public int command;
    public Command2 callback;
    /** The command's age when queued, in the mesh's time steps. */
    public int delay;
    public int retries;
    public boolean acknowledge;

    public PacketSender(Unit unit) {
        this.unit = unit;
    }

    /**
     * Queues the message on the gateway of the unit's network. Without a Bluetooth gateway that
     * queues mesh commands, the callback is answered at once with no unit and no data.
     */
    public void send() {
        Command command = UnitCommandQueue.createCommand(FunctionCode.fromCode(this.command), this.unit);
        command.code = this.command;
        command.payload = this.payload;
        command.age = this.delay;
        command.retries = this.retries;
        command.ackRequired = this.acknowledge;
        command.expectsResponse = this.callback != null;
        command.callback = this.callback;
        command.setTimeout(15000L);
        Network2 network = this.unit.context;
        BaseGateway gateway = network != null && network.controller != null ? network.controller.bluetoothController : null;
        if (gateway instanceof UnitCommandQueue) {
            ((UnitCommandQueue) gateway).enqueue(command, true);
        } else {
            command.execute();
        }
    }
}
