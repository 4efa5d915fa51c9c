/*
 * A Runnable whose kind picks one action on a page fragment. The actions are popping the back
 * stack, reporting a failed upgrade, ending a device scan, refreshing a device list, running a
 * looper for a dimmer view, filling a scene grid, or showing a failure toast. The target is cast
 * to the page class that the kind expects, so a mismatched pair throws ClassCastException when it
 * runs.
 */
package veldenia.ambi.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.devices.items.EmptyItem;
import veldenia.ambi.util.UiUtils;
import app.ui.listeners2.SceneItemFactory;
import app.ui.listeners2.Shape;
import app.log.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public final class PageRunnable implements Runnable {
    public final int kind;
    public final Fragment target;

    public PageRunnable(int kind, Fragment withdrawal) {
        this.kind = kind;
        this.target = withdrawal;
    }

    @Override
    public final void run() {
        Fragment withdrawal = this.target;
        switch (this.kind) {
            // Kinds 0, 1, 8 and 9 each only pop the activity's back stack once.
            case 0:
                ((Casa) ((CameraPage) withdrawal).requireActivity()).getSupportFragmentManager().popBackStack();
                break;
            case 1:
                ((Casa) ((UserListPage) withdrawal).requireActivity()).getSupportFragmentManager().popBackStack();
                break;
            case 2:
                ((FirmwareUpgradePage) withdrawal).onUpgradeFailed();
                break;
            case 3:
                // Ends a scan: the page schedules its next refresh, clears its scanning flag and
                // drops its subscription reference.
                DaliDevicePage devicePage = (DaliDevicePage) withdrawal;
                devicePage.scheduleRefresh();
                devicePage.setScanning(false);
                devicePage.subscription = null;
                break;
            case 4:
                DeviceAssignFragment changeBrightnessCommand = (DeviceAssignFragment) withdrawal;
                // The unit list is rebuilt from what the activity's ui returns from
                // refreshNotifiedDevices.
                changeBrightnessCommand.updateUnitList(((Casa) changeBrightnessCommand.requireActivity()).ui.refreshNotifiedDevices());
                break;
            case 5:
                DimmerView dimmerView = (DimmerView) withdrawal;
                dimmerView.getClass();
                // Kind 5 must run on a thread that has no looper yet, because Looper.prepare
                // throws on a thread that already has one. The new Handler is bound to this
                // thread's looper, and loop blocks until that looper quits, so run does not return
                // before then.
                Looper.prepare();
                dimmerView.handler = new Handler();
                Looper.loop();
                break;
            case 6:
                ((FirmwareUpgradePage2) withdrawal).updateUi(true);
                break;
            case 7:
                ((NearestDevicePage) withdrawal).applyChanges();
                break;
            case 8:
                ((Casa) ((CircadianProfilePage) withdrawal).requireActivity()).getSupportFragmentManager().popBackStack();
                break;
            case 9:
                ((Casa) ((DaylightSettingsPage) withdrawal).requireActivity()).getSupportFragmentManager().popBackStack();
                break;
            case 10:
                SceneGridPage sceneGrid = (SceneGridPage) withdrawal;
                ArrayList selectedItems = sceneGrid.getSelectedItems();
                List sortedItems;
                // With a selection, the items are handed to the factory registered for the current
                // shape. If no factory is registered, the consumer never runs and an empty list is
                // submitted.
                if (!selectedItems.isEmpty()) {
                    sortedItems = new LinkedList<>();
                    Shape kClass = DisplayUtils.getShape();
                    Optional.ofNullable((SceneItemFactory) sceneGrid.typeRenderers.get(kClass))
                            .ifPresent(new DiscoveryResultConsumer(sceneGrid, selectedItems, sortedItems, 0));
                } else {
                    // Placeholder shown when nothing is selected
                    Bitmap bitmap = UiUtils.scaleBitmap(BitmapFactory.decodeResource(((Casa) sceneGrid.requireActivity()).getResources(), 2131230856), 512, 512);
                    // A multiply of 0 removes the image's own colour and keeps only the added
                    // colour, so the placeholder is drawn in one tint.
                    LightingColorFilter filter = new LightingColorFilter(0, ((Casa) sceneGrid.requireActivity()).getResources().getColor(2131099820, null));
                    String title = UiUtils.getString((Casa) sceneGrid.requireActivity(), 2131822166);
                    String message = UiUtils.getString((Casa) sceneGrid.requireActivity(), 2131822165);
                    // One of two colours is picked depending on whether the dark style is active.
                    int color = ((Casa) sceneGrid.requireActivity()).getResources().getColor(DisplayUtils.isDarkStyle() ? 2131099812 : 2131099811, null);
                    boolean canManage = sceneGrid.canManageRoles();
                    // The role check result and a ClickDispatcher of kind 13 on the grid are
                    // stored in the single placeholder item.
                    sortedItems = Collections.singletonList(new EmptyItem(bitmap, filter, title, message, color, canManage, new ClickDispatcher(13, sceneGrid)));
                }
                sceneGrid.sceneAdapter.submitList(sortedItems);
                // Toolbar buttons are set up again after each list submission.
                sceneGrid.setupToolbarButtons();
                break;
            default:
                // Any kind not listed above expects a LampPage. Duration 0 is
                // Toast.LENGTH_SHORT.
                Toast.makeText((Casa) ((LampPage) withdrawal).requireActivity(), "Operation failed", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
