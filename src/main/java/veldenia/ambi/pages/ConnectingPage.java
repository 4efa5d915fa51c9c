/*
 * Onboarding page that links the app to a lamp gateway. On start it shows the connecting status
 * and, if a network is already chosen, requests the admin role from it; the role's handler leads
 * to proceed, which starts polling. Polling schedules a UiThreadTask on a Timer with no delay and
 * a 1000 ms period, and each run() sends one link request to the gateway and advances the progress
 * bar by one until it reaches its maximum, which shows failure. selectedUnit and selectedUnits
 * drive refreshButtons, which reruns when the domain loads or a network is deleted, and onStop
 * clears the navigation flags and stops the timer.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.actions.ActionDispatcher;
import app.bluetooth.gatt.ResultHandler;
import app.cloud.network.CloudRequest;
import app.hue.LinkResponseHandler;
import app.hue.HueGateway;
import app.log.DeviceLog;
import app.model.KeyRole;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ConnectingPage extends BaseScreenFragment implements Runnable
{
	/**
	 * Null means no network is chosen yet: connect then polls directly, and refreshButtons lists
	 * every network of the domain.
	 */
	public Network2 selectedUnit;
	public HueGateway gateway;
	/**
	 * Must be non-null before onPrepareStart, because refreshButtons clears and refills it; its
	 * size picks the action button's label and what a tap on it does.
	 */
	public ArrayList selectedUnits;
	public TextView actionButton;
	public TextView statusText;
	public ProgressBar progressBar;
	/**
	 * pollTimer and pollTask are non-null only while polling; stopPolling nulls both so a later
	 * startPolling can build a fresh timer.
	 */
	public Timer pollTimer;
	public UiThreadTask pollTask;
	
	@Override
    public final View createChildView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
    	DeviceLog.debug(this + "onCreateView");        
		return layoutInflater.inflate(R.layout.onboarding_connecting_animation, viewGroup, false);
    }
	
	@Override
    public final void onPrepareStart()
    {
    	View rootView = getView();
    	// Without a created view nothing is bound, and the view fields used later stay null.
    	if (rootView == null)
    		return;
    	
		Casa casaactivity = (Casa)requireActivity();
		// Set here and cleared again in onStop.
		casaactivity.ui.navigating = true;
		
		statusText = (TextView)rootView.findViewById(R.id.statusText);
		statusText.setText(R.string.onboarding_connecting_lamp);
        progressBar = (ProgressBar)rootView.findViewById(R.id.spinner);
        // The spinner stays invisible until startPolling shows it.
        progressBar.setAlpha(0.0F);
        actionButton = (TextView)rootView.findViewById(R.id.networkName);
        actionButton.setOnClickListener(this);
        refreshButtons();
        
		// With no network chosen, the page waits for the user to tap the action button.
		if (selectedUnit != null)
			connect(casaactivity);
    }
    
	public final void connect(Casa casaactivity)
	{
		// A chosen network must grant the admin role before polling; without one, polling starts
		// at once.
		if (selectedUnit != null)
			selectedUnit.requireRole(KeyRole.RoleAdmin, new ResultHandler(this, 8, casaactivity));
		else
			startPolling(casaactivity);
	}
	
	/** Goes on once the admin role for the chosen network is granted: starts polling. */
	public final void proceed(Casa casaactivity) { startPolling(casaactivity); }

	public final void startPolling(Casa casaactivity)
	{
		statusText.setText(R.string.onboarding_connecting_lamp_slow);
        progressBar.setProgress(0);
        progressBar.setAlpha(1.0F);
        // Only one timer runs at a time: a second call while polling resets the progress and text
        // but keeps the running schedule.
        if (pollTimer == null)
        {
        	pollTimer = new Timer();
        	pollTask = new UiThreadTask(this, casaactivity);
        	pollTimer.schedule(pollTask, 0L, 1000L);
        }
	}

	@Override
	public final void run()
	{
		// Progress counts attempts. With a maximum of 30, ticks with progress 0 through 29 each
		// send one request, and the 31st tick, about 30 s in, stops polling and shows the failure
		// text.
		if (progressBar.getProgress() >= progressBar.getMax())
		{
			// Stops first so no further ticks fire after the failure is shown.
			stopPolling();
			statusText.setText(R.string.onboarding_connecting_lamp_failed);
			progressBar.setAlpha(0.0F);
			actionButton.setAlpha(1.0F);
		}
		else
		{
			// one authentication attempt against the gateway per tick
			HueGateway hub = gateway;
			NetworkTagClickListener listener = new NetworkTagClickListener(this);
			try
			{
				JSONObject body = new JSONObject();
				body.put("devicetype", "Lumenhub");
				// No separator is inserted, so baseUrl must already end in '/' for the path to
				// become ".../api".
				String url = hub.baseUrl + "api";
				CloudRequest request = new CloudRequest(new URL(url), null);
				request.contentType = "application/json";
				request.method = "POST";
				request.setJsonBody(body);
				request.responseHandler = new LinkResponseHandler(listener);
				// Replies go to LinkResponseHandler and errors to ActionDispatcher code 29, both
				// wrapping the same listener created for this tick.
				request.errorCallback = new ActionDispatcher(29, listener);
				request.start();
			}
			catch (Exception e)
			{
				DeviceLog.error(hub + "authenticate " + e, e);
				// A failure to build or start the request, such as a malformed URL or a JSON
				// error, is posted as a failed status through the same listener.
				listener.postStatus(e.toString(), false);
			}
			// Advances even when the attempt threw, so failures also count toward the limit.
			progressBar.setProgress(progressBar.getProgress() + 1);
		}
	}
	
	public final void stopPolling()
	{
		// Has no effect when not polling; otherwise it cancels the task, then purges and cancels
		// the timer.
		TimerTask timertask = pollTask;
		if (timertask != null)
		{
			timertask.cancel();
			pollTask = null;
		}
		Timer timer = pollTimer;
		if (timer != null)
		{
			timer.purge();
			pollTimer.cancel();
			pollTimer = null;
		}
	}
	
	@Override
	public final void setupToolbarButtons()
	{
		super.setupToolbarButtons();
		
		PageActionBar actionbarcontroller = obtainToolbarController();
		if (actionbarcontroller != null)
			actionbarcontroller.setTitleRes(R.string.app_name);
	}

	@Override
	public final void onClick(View view)
	{
		// The tag is compared by identity, so it matches only a tag set from the same "back"
		// string constant.
		if (view.getTag() == "back")
		{
			Casa casaactivity = (Casa)requireActivity();
			casaactivity.getSupportFragmentManager().popBackStack();
		} 
		else if (view.getId() == R.id.networkName)
		{
			// With several networks it opens the network list, with a NetworkTagClickListener for
			// this page as the selection target. With exactly one network, that network becomes
			// the selection and connect runs. With none, connect runs with the current selection,
			// which polls when it is null.
			if (selectedUnits.size() > 1)
				((NetworkListPage)UI.openPage((Casa)requireActivity(), "showNetworks", NetworkListPage.class, true, true, parentScreen, null, null)).init(((Casa)requireActivity()).domain, UiUtils.getString((Casa)requireActivity(), R.string.main_selectHubTitle2), new NetworkTagClickListener(this));
			else if (selectedUnits.size() == 1)
			{
				selectedUnit = (Network2)selectedUnits.get(0);
				connect((Casa)requireActivity());
			} else
				connect((Casa)requireActivity());
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		((Casa)requireActivity()).domain.removeListener(this);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		((Casa)requireActivity()).domain.addListener(this);
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		// Undoes the navigating flag set in onPrepareStart, and stops polling so no tick touches
		// the views after the page stops.
		UI ui = ((Casa)requireActivity()).ui;
		ui.deviceFoundPage = null;
		ui.navigating = false;
		ui.allowNavigation = true;
		stopPolling();
	}

	@Override
	public final void onDomainLoaded()
	{
		refreshButtons();
	}

	@Override
	public final void onNetworkDeleted(Network2 network)
	{
		// Compared by identity; deleting the chosen network clears the selection, so
		// refreshButtons falls back to all networks.
		if (network == selectedUnit)
			selectedUnit = null;
		refreshButtons();
	}
	
	public final void refreshButtons()
	{
		if (selectedUnit != null)
		{
			selectedUnits.clear();
			selectedUnits.add(selectedUnit);
		} else
		{
			selectedUnits.clear();
			selectedUnits.addAll(((Casa)requireActivity()).domain.getNetworks());
		}
		// The size picks the label: 0 asks the user to select a hub, 1 names that hub, and more
		// offers to select another.
		switch (selectedUnits.size())
		{
		case 0:
			actionButton.setText(R.string.onboarding_connecting_selectHub);
			break;

		case 1:
			actionButton.setText(UiUtils.formatString((Casa)requireActivity(), R.string.onboarding_connecting_selectThisHub, ((Network2)selectedUnits.get(0)).name));
			break;

		default:
			actionButton.setText(R.string.onboarding_connecting_selectAnotherHub);
			break;
		}
		
		// The button is invisible while a network is chosen and visible when none is.
		if (selectedUnit != null)
			actionButton.setAlpha(0.0F);
		else
			actionButton.setAlpha(1.0F);
	}
}
