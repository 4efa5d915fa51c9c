/*
 * Holds a view's name, description, visibility and selection, starting empty, visible and
 * unselected, plus a live data created on demand.
 */
package app.actions;

import androidx.lifecycle.MutableLiveData;

public final class ViewState {
    public boolean selected;
    public MutableLiveData liveData;
    public final FloatBuilder source;
    public String description;
    public boolean visible;
    public String name;

    public ViewState(FloatBuilder floatBuilder) {
        this.source = floatBuilder;
        this.name = "";
        this.description = "";
        this.visible = true;
        this.selected = false;
    }

    /**
     * Creates the live data on the first call and returns that same instance on every later call.
     */
    public final MutableLiveData getLiveData() {
        if (this.liveData == null) {
            this.liveData = new MutableLiveData();
        }
        return this.liveData;
    }
}
