/*
 * Carries one boolean and reports it through whichever of three callback interfaces is invoked:
 * saved as a preference, passed to a consumer, or used to pick which end of a schedule interval to
 * set.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import veldenia.ambi.pages.SceneCreateCallback;
import veldenia.ambi.pages.ScheduleEditPage2;
import veldenia.ambi.ui.Casa;

import check.CheckPreferences;
import futures.SuccessListener;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;

import java.util.function.Consumer;

/**
 * The context slot holds a different type for each callback: a Context for onSuccess, a Consumer
 * for verify and a ScheduleEditPage2 for onSceneCreated.
 */
public final class RetentionCallback implements SuccessListener, SceneCreateCallback, RequestVerifier {
    public final Object context;
    public final boolean retention;

    public RetentionCallback(Object context, boolean retention) {
        this.context = context;
        this.retention = retention;
    }

    /**
     * The success value is ignored; apply writes proxy_retention in the background without
     * blocking the caller.
     */
    @Override // futures.SuccessListener
    public void onSuccess(Object fileDescriptor) {
        Void unused = (Void) fileDescriptor;
        SharedPreferences.Editor edit = CheckPreferences.get((Context) this.context).edit();
        edit.putBoolean("proxy_retention", this.retention);
        edit.apply();
    }

    /**
     * The request itself is not inspected; only the stored flag reaches the consumer.
     */
    @Override // app.bluetooth.gatt.RequestVerifier
    public void verify(DaliRequest daliRequest) {
        Boolean valueOf = Boolean.valueOf(this.retention);
        ((Consumer) this.context).accept(valueOf);
    }

    /**
     * Integer division turns minutes into whole hours and drops the rest: 135 gives 2 and 59 gives
     * 0. True sets the start hour, false the end hour.
     */
    @Override // veldenia.ambi.pages.SceneCreateCallback
    public void onSceneCreated(int minutes, Casa casa) {
        ScheduleEditPage2 schedulePage = (ScheduleEditPage2) this.context;
        if (this.retention) {
            schedulePage.interval.dayStart = minutes / 60;
        } else {
            schedulePage.interval.dayEnd = minutes / 60;
        }
    }
}
