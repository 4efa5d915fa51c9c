package veldenia.ambi.pages;

import app.model.Fixture;

public final class SceneSelectListener implements PageCallback2 {
    public final NearestDevicePage owner;

    public SceneSelectListener(NearestDevicePage owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Fixture fixture) {
        NearestDevicePage nearestDevicePage = owner;
        // Stores the chosen fixture as the selected group and redraws the views.
        nearestDevicePage.selectedGroup = fixture;
        nearestDevicePage.updateViews(false);
    }

    /** The device picked on the SelectDevicePage becomes the current one and stays so across reloads. */
    public void onDeviceSelected(app.device.Device device) {
        owner.preferredDevice = device;
        owner.selectDevice(device);
        owner.updateViews(false);
    }
}
