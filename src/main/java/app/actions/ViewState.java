package app.actions;

import androidx.lifecycle.x_2;

public final class ViewState {
    public boolean selected;
    public x_2 liveData;
    public final FloatBuilder source;
    public String description;
    public boolean visible;
    public String name;

    /**
     * Name and description start as empty strings rather than null, and the state starts visible
     * and unselected.
     */
    public ViewState(FloatBuilder floatBuilder) {
        this.source = floatBuilder;
        this.name = "";
        this.description = "";
        this.visible = true;
        this.selected = false;
    }

    public final x_2 getLiveData() {
        // Created on first request and then reused, so every caller observes the same instance.
        if (this.liveData == null) {
            this.liveData = new x_2();
        }
        return this.liveData;
    }
}
