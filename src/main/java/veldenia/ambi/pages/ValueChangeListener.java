/*
 * Callback run when an EventEditPage value edit finishes. It compares the SceneRef's level with
 * the level captured when the edit began, and only when they differ it refreshes the percentage
 * text in the row view, marks the page dirty and updates its done button. The boolean passed in is
 * ignored.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.TextView;

import app.bluetooth.gatt.DoneCallback;
import app.model.SceneRef;

public final class ValueChangeListener implements DoneCallback {
	public final EventEditPage page;
	public final float initialValue;
	public final SceneRef sceneRef;
	public final View view;

	public ValueChangeListener(EventEditPage page, float initialValue, SceneRef sceneRef, View view) {
		this.page = page;
		this.initialValue = initialValue;
		this.sceneRef = sceneRef;
		this.view = view;
	}

	@Override
	public final void onDone(boolean z) {
        EventEditPage page = this.page;
        SceneRef channel = this.sceneRef;
        float intensity = channel.level;
        // Floats are compared exactly, so any change of level counts as an edit.
        if (this.initialValue != intensity) {
            TextView textView = (TextView) this.view.findViewById(2131297453);
            page.setPercentText(channel, textView);
            page.dirty = true;
            page.updateDoneButton();
        }
	}
}
