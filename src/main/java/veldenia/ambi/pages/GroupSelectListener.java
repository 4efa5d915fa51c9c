package veldenia.ambi.pages;

import android.view.View;

import app.dali.DaliDevice;
import app.dali.ResultCallback;

/**
 * Takes the group number typed into the DALI group dialog and hands it to the page: type 1 adds
 * the device to the group, 0 removes it, any other type identifies the group.
 */
public final class GroupSelectListener implements ResultCallback {
    public final DaliDevicePage page;
    public final int type;
    public final DaliDevice device;
    public final View view;

    public GroupSelectListener(DaliDevicePage page, int type, DaliDevice device, View view) {
        this.page = page;
        this.type = type;
        this.device = device;
        this.view = view;
    }

    @Override
    public void onResult(Object result, boolean success) {
        DaliDevicePage.onGroupClick(page, type, device, view, success, result);
    }
}
