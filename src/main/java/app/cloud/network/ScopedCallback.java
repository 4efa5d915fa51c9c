/*
 * Wraps a ResultCallback together with the network it concerns. Code 8 is delayed until the
 * network has synchronized: an AccessRestoreAction in mode 0 is passed to synchronize and forwards
 * 8 and the data to the wrapped callback when its onChanged runs. All other codes go straight
 * through. Two wrappers are equal when both the network and the callback are equal, which suits
 * use in sets and as map keys.
 */
package app.cloud.network;



import model.Network2;
import app.model.Scene;
import errors.ErrorLog;
import app.device.Device;
import app.model.ChangeEvent;
import app.model.Fixture;
import app.model.Photo;
import app.model.RegularScene;
import app.model.SwitchListener;
import app.model.Subscription;
import app.model.Unit;
import veldenia.ambi.model.Domain;
import java.util.Arrays;

public final class ScopedCallback extends ErrorLog implements ResultCallback, SwitchListener {

    public final Network2 network;

    public final ResultCallback callback;

    public ScopedCallback(Network2 network2, ResultCallback callback) {
        this.network = network2;
        this.callback = callback;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (obj != null) {
            Class<?> cls = obj.getClass();
            if (ScopedCallback.class != cls) {
                return false;
            }
            z = Arrays.equals(new Object[]{this.network, this.callback}, new Object[]{((ScopedCallback) obj).network, ((ScopedCallback) obj).callback});
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // This is built from the same two fields as equals, so equal wrappers always hash alike.
        return ScopedCallback.class.hashCode() + Arrays.hashCode(new Object[]{this.network, this.callback}) * 31;
    }

    @Override
    public final void onResult(int i, Object obj) {
        // Only 8 is routed through synchronize, and this object travels as the owner so the action
        // can reach the wrapped callback.
        if (i == 8) {
            this.network.synchronize(new AccessRestoreAction((Object) this, i, obj, 0));
        } else {
            this.callback.onResult(i, obj);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Splitting "p;q" on ";" gives the labels p and q, paired by index with network and
        // callback. The output is "ScopedCallback[p=<network>, q=<callback>]".
        char[] charArray = "p;q".toCharArray();
        String[] strArr = charArray.length == 0 ? new String[0] : new String(charArray).split(";");
        Object[] objArr = {this.network, this.callback};
        sb.append(getClass().getSimpleName()).append("[");
        for (int i = 0; i < strArr.length; i++) {
            sb.append(strArr[i]).append("=").append(objArr[i]);
            // The separator is skipped after the last pair, so no trailing comma appears.
            if (i != strArr.length - 1) {
                sb.append(", ");
            }
        }
        return sb.append("]").toString();
    }

    /**
     * This and every listener method through onLoaded has an empty body, so calling any of them
     * changes nothing.
     */
    @Override
    public final void onDeviceAdded(Device device) {
    }

    @Override
    public final void onDeviceRemoved(Device device) {
    }

    public final void onNetworkRemoved(Network2 network2) {
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onFixtureChanged(Fixture fixture) {
    }

    @Override
    public final void onUnitChanged(Unit unit) {
    }

    public final void onClear() {
    }

    @Override
    public final void onDomainChanged(Domain domain) {
    }

    public final void onSubscriptionAdded(Subscription subscription) {
    }

    @Override
    public final void onSceneChanged(Scene scene) {
    }

    public final void onUpdate() {
    }

    @Override
    public final void onNetworkUpdated(Network2 network2) {
    }

    @Override
    public final void onUnitAdded(Unit unit) {
    }

    @Override
    public final void onRefreshed() {
    }

    public final void onSubscriptionRemoved(Subscription subscription) {
    }

    public final void onNetworkAdded(Network2 network2) {
    }

    @Override
    public final void onPhotoAdded(Photo photo) {
    }

    public final void onReset() {
    }

    public final void onNetworkSelected(Network2 network2) {
    }

    @Override
    public final void onChange(ChangeEvent changeEvent) {
    }

    @Override
    public final void onPhotoRemoved(Photo photo) {
    }

    public final void onStop() {
    }

    @Override
    public final void onPhotoChanged(Photo photo) {
    }

    public final void onConnected() {
    }

    @Override
    public final void onSceneRemoved(Scene scene) {
    }

    @Override
    public final void onUnitRemoved(Unit unit) {
    }

    public final void onDisconnected() {
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    @Override
    public final void onRegularSceneChanged(RegularScene regularScene) {
    }

    @Override
    public final void onUnitStateChanged(Unit unit) {
    }

    public final void onNetworkOpened(Network2 network2) {
    }

    public final void onNetworkClosed(Network2 network2) {
    }

    public final void onRelease() {
    }

    public final void onLoaded() {
    }
}
