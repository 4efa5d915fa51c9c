/*
 * Button handler for GatewaySettingsPage dialogs, with the action chosen by mode. Mode 0 sets
 * listMode to 5, posts a reboot request for the gateway through the activity's RigadoConnector,
 * reports through a SettingsActionHandler and refreshes the page. Mode 1 clears the app settings
 * strings and the gateway token, dispatches change 31 and exports the state. Any other mode hands
 * a PageTask2 to confirmThenRun.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.cloud.network.DeviceTrackingReport;
import errors.ErrorLog;
import veldenia.ambi.gateway.cloud.RigadoConnector;
import veldenia.ambi.ui.Casa;

public final class GatewayDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final GatewaySettingsPage page;

	public GatewayDialogListener(GatewaySettingsPage page, int mode) {
		this.mode = mode;
		this.page = page;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		GatewaySettingsPage page = this.page;
		switch (this.mode) {
			case 0:
			    page.listMode = 5;
				RigadoConnector rigadoConnector = ((Casa) page.requireActivity()).rigadoConnector;
				String networkName = page.getNetworkName();
				SettingsActionHandler settingsActionHandler = new SettingsActionHandler(page, 1);
				try {
					// Keep only the third path segment when there is one
					String[] strArrSplit = networkName.split("/");
					if (strArrSplit.length >= 3) {
						// Example: "a/b/gw7/x" becomes "gw7", while "gw7" has fewer than three
						// segments and stays as it is.
						networkName = strArrSplit[2];
					}
					// An empty name reports result 1 without sending a request. A null name throws
					// at split and ends in the catch below with the same result.
					if (TextUtils.isEmpty(networkName)) {
						settingsActionHandler.onResult(1, null);
					} else {
						// The request path asks the gateway to reboot even outside its maintenance
						// window.
						String str = "gateways/" + networkName + "/reboot?overrideMaintenanceWindow=true";
						String logPrefix = "postReboot " + str + ": ";
						rigadoConnector.ensureNetwork(new DeviceTrackingReport(rigadoConnector, str, "POST", null, logPrefix, settingsActionHandler, 2));
					}
				} catch (Exception e) {
					// Any exception while building or handing off the request is logged and
					// reported as result 1, as for an empty name.
					ErrorLog.logError("postReboot with ", e, e);
					settingsActionHandler.onResult(1, null);
				}
				// Runs whether the request was handed off or failed.
				page.refreshIfVisible();
				break;
			case 1:
			    com.google.android.gms.internal.measurement.H1_2 config = page.network.appSettings;
			    // The fields are cleared only if a config exists. The gateway token is still
			    // nulled, announced and saved either way.
			    if (config != null) {
					config.c = "";
				}
			    if (config != null) {
					config.d = "";
				}
			    if (config != null) {
					config.e = "";
				}
			    if (config != null) {
					config.f = "";
				}
			    if (config != null) {
					config.g = "";
				}
			    if (config != null) {
					config.h = "";
				}
			    // The token is cleared before the dispatch, so listeners of change 31 see the
			    // state without a token.
			    page.gatewayState.setGatewayToken(null);
			    page.gatewayState.dispatchToListeners(31, page.gatewayState);
			    // Saving goes through onExport with a PageAction2 for this page.
			    page.gatewayState.onExport(new PageAction2(page, 0));
				break;
			default:
			    page.confirmThenRun(new PageTask2(page, 0));
		}
	}
}
