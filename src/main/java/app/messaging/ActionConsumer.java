package app.messaging;

import java.util.function.Consumer;

import app.ble.Command;
import app.ble.Command2;
import app.log.VarIntDataInput;
import app.model.Unit;

/**
 * Hands the answer to a command sent for source to consumer: Boolean.TRUE when a unit answered,
 * Boolean.FALSE when the command expired without an answer.
 */
public final class ActionConsumer implements Command2 {
    public final Object source;
    public final Consumer consumer;

    public ActionConsumer(Object source, Consumer consumer) {
        this.source = source;
        this.consumer = consumer;
    }

    @Override
    public void onResult(Unit unit, Command command, VarIntDataInput input) {
        this.consumer.accept(Boolean.valueOf(unit != null));
    }
}
