/*
 * Turns one typed debug command, passed to apply as a String, into a change to a setting held by
 * the gateway's Domain, and returns a human-readable reply. The kind chosen at construction picks
 * the command. Most cases flip a boolean, save the Domain only when the new value differs from the
 * stored one, and then re-read the field so the reply shows what is actually stored. A few cases
 * parse an argument from the command text after a fixed prefix length. Case 7 changes its field
 * without saving.
 */
package app.actions;

import veldenia.ambi.gcm.GcmListenerService;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.function.Function;

public final class DebugCommandHandler implements Function {
    /**
     * Picks the command that apply handles. Values 0 to 13 each have their own case; any other
     * value falls to the default, which toggles the beacon flag exactly as case 13 does.
     */
    public final int kind;

    /**
     * Holds the Domain, read through its domain field and cast on each use, that every case reads
     * or changes.
     */
    public final FloatBuilder gateway;

    public DebugCommandHandler(FloatBuilder scope, int mode) {
        this.kind = mode;
        this.gateway = scope;
    }

    @Override
    public final Object apply(Object param) {
        FloatBuilder receiver = this.gateway;
        // The cast runs for every kind, so a non-String argument throws ClassCastException even
        // for commands that never read the text.
        String arg = (String) param;
        switch (this.kind) {
            case 0: {
                // Splits on a single space, so the theme id must be the second token: for "x 12"
                // the tokens are "x" and "12" and themeId becomes 12. Two spaces in a row leave an
                // empty second token. A missing token, or an id of zero or less, falls through to
                // the failure reply.
                String[] filterTokens = arg.split(" ");
                if (filterTokens.length >= 2) {
                    String themeToken = filterTokens[1];
                    int themeId = UiUtils.parseInt(themeToken, 10);
                    if (themeId > 0) {
                        Domain domain = (Domain) receiver.domain;
                        // The vendor entry is read twice. When both reads return the same value,
                        // stored differs from the flipped flag, so the entry is written and the
                        // Domain saved.
                        boolean flag = domain.enabledVendors.get(themeId);
                        flag = !flag;
                        boolean stored = domain.enabledVendors.get(themeId);
                        if (stored != flag) {
                            domain.enabledVendors.put(themeId, flag);
                            domain.save();
                        }
                        // Re-reads the entry after the write, so the reply reflects the stored
                        // state and names the id.
                        flag = domain.enabledVendors.get(themeId);
                        return flag ? AddressFormat.join("Enabled theme ", themeId) : AddressFormat.join("Disabled theme ", themeId);
                    }
                }
                return "Failed to enable/disable theme";
            }
            case 1: {
                // The flag is a static field of GcmListenerService, so the flip is seen by every
                // reader of that class in the process. The Domain is saved after the flip, and the
                // reply reads the static value back.
                GcmListenerService.closedNetworkEnabled = !GcmListenerService.closedNetworkEnabled;
                ((Domain) receiver.domain).save();
                return GcmListenerService.closedNetworkEnabled ? "gw restart on close enabled" : "gw restart on close disabled";
            }
            case 2: {
                Domain model = (Domain) receiver.domain;

                // The same pattern repeats in cases 3, 8, 9, 10, 13 and default. The flag becomes
                // the opposite of the stored value, the write and save happen only when the two
                // differ, and the reply is built from the field after the write.
                boolean flag = model.utilityFeaturesEnabled;
                flag = !flag;
                boolean enabled = model.utilityFeaturesEnabled;
                if (enabled != flag) {
                    model.utilityFeaturesEnabled = flag;
                    model.save();
                }
                boolean state = model.utilityFeaturesEnabled;
                return state ? "Utility features enabled." : "Utility features disabled.";
            }
            case 3: {
                Domain model = (Domain) receiver.domain;
                boolean flag = model.betaFeaturesEnabled;
                flag = !flag;
                boolean enabled = model.betaFeaturesEnabled;
                if (enabled != flag) {
                    model.betaFeaturesEnabled = flag;
                    model.save();
                }
                enabled = model.betaFeaturesEnabled;
                return enabled ? "BETA features enabled." : "BETA features disabled.";
            }
            case 4: {
                Domain model = (Domain) receiver.domain;
                // devFeaturesEnabled is an int that counts as on when above zero. Any positive
                // value toggles to 0, and zero or a negative value toggles to 1: stored 3 gives
                // newValue 0, and stored -2 gives newValue 1. The save runs only when the value
                // changes.
                boolean flag = model.devFeaturesEnabled > 0;
                int stored = model.devFeaturesEnabled;
                int newValue = !flag ? 1 : 0;
                if (stored != newValue) {
                    model.devFeaturesEnabled = newValue;
                    model.save();
                }
                int currentValue = model.devFeaturesEnabled;
                return currentValue > 0 ? "Experimental features enabled." : "Experimental features disabled.";
            }
            case 5: {
                Domain model = (Domain) receiver.domain;
                // Same toggle of devFeaturesEnabled as case 4, with the same replies.
                boolean flag = model.devFeaturesEnabled > 0;
                int stored = model.devFeaturesEnabled;
                int newValue = !flag ? 1 : 0;
                if (stored != newValue) {
                    model.devFeaturesEnabled = newValue;
                    model.save();
                }
                int currentValue = model.devFeaturesEnabled;
                return currentValue > 0 ? "Experimental features enabled." : "Experimental features disabled.";
            }
            case 6: {
                Domain model = (Domain) receiver.domain;
                // Flipping hideBrandedTheme also resets the vendorId on the Domain held by the
                // model's Casa. Becoming visible sets vendor id 38 and hiding sets 0; that Domain
                // is saved only if the id changes.
                boolean hideTheme = model.hideBrandedTheme;
                hideTheme = !hideTheme;
                boolean currentHide = model.hideBrandedTheme;
                if (currentHide != hideTheme) {
                    model.hideBrandedTheme = hideTheme;
                    Casa appInstance = model.casa;
                    Domain appDomain = appInstance.domain;
                    int vendorId = !hideTheme ? 38 : 0;
                    if (vendorId != appDomain.vendorId) {
                        appDomain.vendorId = vendorId;
                        appDomain.save();
                    }
                    // The model is saved and the Casa recreated only after both Domain writes.
                    // Nothing in this block runs when the flag did not change.
                    model.save();
                    appInstance.recreate();
                }
                currentHide = model.hideBrandedTheme;
                return currentHide ? "Corvane theme is not visible." : "Corvane theme is visible.";
            }
            case 7: {
                // Drops the first seven characters, the length of the "#filter" word shown in the
                // usage text, so "#filter lamp" leaves "lamp". Text shorter than seven characters
                // makes substring throw StringIndexOutOfBoundsException.
                String filterValue = arg.substring(7).trim();
                Domain domain = (Domain) receiver.domain;
                // An empty name sets pendingTag to null, which turns filtering off. Neither branch
                // calls save, so the filter lives only in the in-memory Domain.
                if (filterValue.isEmpty()) {
                    domain.pendingTag = null;
                    return "Device filtering disabled. Feature will filter nearby devices according given fixture vendor name.\n\nUsage: #filter vendor name";
                }
                domain.pendingTag = filterValue;
                return "Now only showing nearby devices matching the vendor name '" + filterValue + "'.";
            }
            case 8: {
                Domain model = (Domain) receiver.domain;
                boolean gatewayEnabled = model.extGatewayEnabled;
                gatewayEnabled = !gatewayEnabled;
                boolean currentGw = model.extGatewayEnabled;
                if (currentGw != gatewayEnabled) {
                    model.extGatewayEnabled = gatewayEnabled;
                    model.save();
                }
                currentGw = model.extGatewayEnabled;
                return currentGw ? "Extended gateway enabled." : "Extended gateway disabled.";
            }
            case 9: {
                Domain model = (Domain) receiver.domain;
                boolean barcodeEnabled = model.barcodeEnabled;
                barcodeEnabled = !barcodeEnabled;
                boolean currentBarcode = model.barcodeEnabled;
                if (currentBarcode != barcodeEnabled) {
                    model.barcodeEnabled = barcodeEnabled;
                    model.save();
                }
                currentBarcode = model.barcodeEnabled;
                return currentBarcode ? "Enocean barcode enabled." : "Enocean barcode disabled.";
            }
            case 10: {
                Domain model = (Domain) receiver.domain;
                boolean gmsEnabled = model.googlePlayServicesEnabled;
                gmsEnabled = !gmsEnabled;
                boolean currentGms = model.googlePlayServicesEnabled;
                if (currentGms != gmsEnabled) {
                    model.googlePlayServicesEnabled = gmsEnabled;
                    model.save();
                }
                currentGms = model.googlePlayServicesEnabled;
                return currentGms ? "GooglePlayServices enabled." : "GooglePlayServices disabled.";
            }
            case 11: {
                // Drops the first six characters, then trims and parses the rest in base 10, so
                // "abcdef 3" gives newExtra 3. Text shorter than six characters makes substring
                // throw.
                String extraToken = arg.substring(6).trim();
                int newExtra = UiUtils.parseInt(extraToken, 10);
                Domain domain = (Domain) receiver.domain;
                int oldExtra = domain.extraCount;
                // Saves only on change, but the reply always names both values, for example
                // "Changed extra from 3 to 3" when they match.
                if (newExtra != oldExtra) {
                    domain.extraCount = newExtra;
                    domain.save();
                }
                return "Changed extra from " + oldExtra + " to " + newExtra;
            }
            case 12: {
                // Thirteen is the length of "#update from ", the prefix shown in the revert hint,
                // so "#update from beta" selects the channel "beta".
                String channelToken = arg.substring(13).trim();
                // Both an empty name and "prod" map to null, and null is passed to
                // setUpdateChannel to return to the normal channels. The reply is chosen by the
                // same null test.
                String channel = channelToken.isEmpty() || channelToken.equals("prod") ? null : channelToken;
                ((Domain) receiver.domain).setUpdateChannel(channel);
                String message = channel == null ? "Returning to normal FW update channels." : "Setting up targeted update source '" + channel + "'.\nThe channel name must be provided by Lumora Support.\nRevert back with '#update from prod'";
                return message;
            }
            case 13: {
                Domain model = (Domain) receiver.domain;
                boolean beaconEnabled = model.beaconEnabled;
                beaconEnabled = !beaconEnabled;
                boolean currentBeacon = model.beaconEnabled;
                if (currentBeacon != beaconEnabled) {
                    model.beaconEnabled = beaconEnabled;
                    model.save();
                }
                currentBeacon = model.beaconEnabled;
                return currentBeacon ? "beacon on" : "beacon off";
            }
            // Identical to case 13, so any kind outside 0 to 13 toggles the beacon flag.
            default: {
                Domain model = (Domain) receiver.domain;
                boolean flag = model.beaconEnabled;
                flag = !flag;
                boolean enabled = model.beaconEnabled;
                if (enabled != flag) {
                    model.beaconEnabled = flag;
                    model.save();
                }
                enabled = model.beaconEnabled;
                return enabled ? "beacon on" : "beacon off";
            }
        }
    }
}
