/*
 * Adapts result callbacks to one Consumer. In the DisplayUtils onResult, kinds 0, 1, 2, 3, 5 and 6
 * pass the ValueItem's value, cast to Unit or Network2, or null for any other result, while kind 4
 * and every other kind pass only a Unit value and drop the rest. The three-argument onResult logs
 * whether a response came and passes true exactly when input is non-null.
 */
package app.pairing;


import model.Network2;
import app.model.Unit;

import app.log.Callback;
import app.log.DisplayUtils;
import app.log.ValueItem;

public final class NodeResponseHandler implements Callback, app.ble.Command2 {
    public final java.util.function.Consumer consumer;
    public final int kind;

    public NodeResponseHandler(java.util.function.Consumer consumer, int kind) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public void onResult(DisplayUtils result) {
        switch (kind) {
            case 0: {
                // A null result is not an instance of ValueItem, so it also yields null.
                boolean isValue = result instanceof ValueItem;
                java.util.function.Consumer cons = this.consumer;
                if (isValue) {
                    // A value that is not a Unit throws ClassCastException here instead of
                    // reaching the consumer.
                    cons.accept((Unit) ((ValueItem) result).value);
                } else {
                    cons.accept(null);
                }
                break;
            }
            case 1: {
                boolean isValue = result instanceof ValueItem;
                java.util.function.Consumer cons = this.consumer;
                if (isValue) {
                    // Kinds 1 and 2 expect a Network2 and behave the same.
                    cons.accept((Network2) ((ValueItem) result).value);
                } else {
                    cons.accept(null);
                }
                break;
            }
            case 2: {
                boolean isValue = result instanceof ValueItem;
                java.util.function.Consumer cons = this.consumer;
                if (isValue) {
                    cons.accept((Network2) ((ValueItem) result).value);
                } else {
                    cons.accept(null);
                }
                break;
            }
            case 3: {
                boolean isValue = result instanceof ValueItem;
                java.util.function.Consumer cons = this.consumer;
                if (isValue) {
                    cons.accept((Unit) ((ValueItem) result).value);
                } else {
                    cons.accept(null);
                }
                break;
            }
            case 5: {
                boolean isValue = result instanceof ValueItem;
                java.util.function.Consumer cons = this.consumer;
                if (isValue) {
                    cons.accept((Unit) ((ValueItem) result).value);
                } else {
                    cons.accept(null);
                }
                break;
            }
            case 6: {
                boolean isValue = result instanceof ValueItem;
                java.util.function.Consumer cons = this.consumer;
                if (isValue) {
                    cons.accept((Unit) ((ValueItem) result).value);
                } else {
                    cons.accept(null);
                }
                break;
            }
            default: {
                // Here a non-value result is dropped and the consumer is not called at all.
                if (result instanceof ValueItem) {
                    app.model.Unit value = (app.model.Unit) ((ValueItem) result).value;
                    this.consumer.accept(value);
                }
                break;
            }
        }
    }

    @Override
    public void onResult(app.model.Unit unit, app.ble.Command command, app.log.VarIntDataInput input) {
        java.util.function.Consumer consumer;
        // The log counts a null unit or a null input as no response, but only input decides the
        // value passed on: a null unit with a non-null input still sends true.
        if (unit == null || input == null) {
            app.log.DeviceLog.info("NodeController: no response");
        } else {
            app.log.DeviceLog.info("NodeController: restart signal handled");
        }
        consumer = this.consumer;
        // Only this method checks the consumer for null; the other onResult calls it directly.
        if (consumer != null) {
            consumer.accept(input != null);
        }
    }
}
