/*
 * Screen that guides the user through unpairing a device. onPrepareStart keeps the screen on,
 * shows the device's icon and the best name available, shows the instruction text, and prepares a
 * hidden progress bar and an action text that sends clicks through ClickDispatcher. onUnpaired
 * sets pairingState to 3, stops the timer, shows the success text and two seconds later runs
 * CountdownRunnable with mode 1. The back button goes through onTimeout, and onStop clears the
 * window flags and stops the timer.
 */
package veldenia.ambi.pages;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.Device;
import app.model.Fixture;
import app.model.ThrottledUpdater;
import app.model.Unit;
import app.tasks.DispatchTask;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.log.DeviceLog;

import java.util.Timer;
import java.util.TimerTask;

public class UnpairPage extends BaseScreenFragment
{
    public Device device;

    public Domain domain;

    public TextView actionText;

    public ProgressBar progressBar;

    public TextView statusText;

    /**
     * Starts at 1 in the constructor; onUnpaired sets it to 3.
     */
    public int pairingState;

    /**
     * timer and timeoutTask may each be null; stopTimer handles both cases.
     */
    public Timer timer;

    public DispatchTask timeoutTask;

    public long timerStart;

    public UnpairPage()
    {
        pairingState = 1;
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DeviceLog.debug(this + "onCreateView");
        return inflater.inflate(2131493137, container, false);
    }

    @Override
    public final void setupToolbarButtons()
    {
        super.setupToolbarButtons();

        PageActionBar ctrl = obtainToolbarController();
        if (ctrl != null) {
            ctrl.setTitleRes(2131822345);
        }
    }

    @Override
    public final void onPrepareStart()
    {
        View v = getView();
        if (v == null) {
            return;
        }

        ((Casa) requireActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Resources resources = ((Casa) requireActivity()).getResources();
        v.setBackgroundColor(resources.getColor(2131099826, null));
        ((Casa) requireActivity()).getWindow().addFlags(128);

        ImageView iconView = (ImageView) v.findViewById(2131297789);
        iconView.setAdjustViewBounds(true);
        Bitmap icon = device.getFixture().getIcon();
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }

        TextView labelView = (TextView) v.findViewById(2131297791);
        Unit unit = device == null ? null : device.getUnit();
        Fixture fixture = device == null ? null : device.getFixture();
        // The name falls back from the unit's name to the fixture model to the device name; when
        // all are empty, the label keeps the text from its layout.
        String name = unit == null ? null : unit.name();
        if (TextUtils.isEmpty(name)) {
            name = fixture != null ? fixture.model : null;
            if (TextUtils.isEmpty(name)) {
                name = device != null ? device.name() : null;
            }
        }

        if (!TextUtils.isEmpty(name)) {
            labelView.setText(name);
        }

        statusText = (TextView) v.findViewById(2131297790);
        // Switch fixtures get a different instruction text; the string is parsed as HTML before it
        // is shown.
        statusText.setText(androidx.core.text.HtmlCompat.fromHtml(UiUtils.getString((Casa) requireActivity(), device.getFixture().isSwitch() ? 2131822340 : 2131822339), 0));

        progressBar = (ProgressBar) v.findViewById(2131297792);
        // Alpha 0 hides the bar while keeping its layout space; a maximum and a progress of 15000
        // make it start full.
        progressBar.setAlpha(0.0f);
        progressBar.setMax(15000);
        progressBar.setProgress(15000);

        actionText = (TextView) v.findViewById(2131297793);
        // Clicks on the action text are handled by ClickDispatcher with code 21 and this page.
        actionText.setOnClickListener(new ClickDispatcher(21, this));
    }

    /**
     * View work goes through runOnUiThread, and only while isVisible() holds.
     */
    public final void onTimeout()
    {
        if (isVisible()) {
            ((Casa) requireActivity()).runOnUiThread(new CountdownRunnable(this, 0));
        }
    }

    public final void onUnpaired()
    {
        DeviceLog.info("unpair ok");
        // Moves the state from its starting value of 1 to 3.
        pairingState = 3;

        progressBar.setAlpha(0.0f);
        // Cancelling the timeout task here keeps it from running after the unpair has succeeded.
        stopTimer();

        statusText.setText(this.device.getFixture().isSwitch() ? 2131822344 : 2131822343);
        // The success text stays on screen for 2000 ms before CountdownRunnable with mode 1 runs
        // on that handler.
        ThrottledUpdater.handler.postDelayed(new CountdownRunnable(this, 1), 2000L);
    }

    /**
     * Each field is null-checked and then cleared, so a second call, as from onUnpaired followed
     * by onStop, does nothing.
     */
    public final void stopTimer()
    {
        TimerTask task = timeoutTask;
        if (task != null) {
            task.cancel();
            timeoutTask = null;
        }

        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        ((Casa) requireActivity()).getWindow().clearFlags(128);
        // Stopped here so no timeout task runs after the page has stopped.
        stopTimer();
        ((Casa) requireActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onClick(View v)
    {
        // Back goes through onTimeout, which acts only while the page is visible.
        if ("back".equals(v.getTag())) {
            onTimeout();
        }
    }
}
