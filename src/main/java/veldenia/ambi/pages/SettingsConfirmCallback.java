/*
 * Completion handler for a LampPage that picks its action from mode. Mode 0, after a successful
 * step, starts unpairing the page's unit through a confirm dialog, or explains why it can't. Mode
 * 1 ignores the success flag and opens a setup page matched to the unit's fixture kind, passing it
 * the activity, the unit and its context. Any other mode, on success, launches a camera capture
 * that writes into a fresh image file. In every mode except 1, a false flag does nothing.
 */
package veldenia.ambi.pages;

import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.bluetooth.gatt.DoneCallback;
import app.model.Fixture;
import app.model.Unit;
import app.actions.FloatBuilder;
import nfc.reader.DomainNfcReader;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class SettingsConfirmCallback implements DoneCallback {
  public final LampPage owner;
  public final int mode;
  public SettingsConfirmCallback(LampPage owner, int mode) {
    this.owner = owner;
    this.mode = mode;
  }
  @Override
  public final void onDone(boolean success) {
    switch (mode) {
      case 0:
        LampPage lampPage = this.owner;
        if (success) {
          if (lampPage.hasRemoteUnit()) {
            // Unpairing is refused by a dialog when the unit context's security options, or their
            // defaults, don't allow it.
            if (lampPage.unit.context.securityOptionsOrDefault().allowUnpair == false) {
              CasaSettingsPage.showUnpairDisabledDialog((Casa) lampPage.requireActivity());
              return;
            }
            // The confirm message depends only on whether the page has a virtualNodeGroup;
            // accepting hands off to DialogClickHandler kind 1 on the page, and cancelling does
            // nothing here.
            int dialogMessageId = (lampPage.virtualNodeGroup != null ? 2131820958: 2131821676);
            UiUtils.showConfirmDialog((Casa) lampPage.requireActivity(),"startUnpair", -1, dialogMessageId, 2131820677, new DialogClickHandler(1, lampPage), 2131820638,null);
            return;
          }
          // A unit that isn't remote only gets a short toast.
          Toast toast = Toast.makeText((Casa) lampPage.requireActivity(), 2131821675, Toast.LENGTH_SHORT);
          toast.show();
          return;
        }
        break;
      case 1:
          LampPage lampPage16 = this.owner;
          Unit unit = lampPage16.unit;
          Fixture fixture = unit.mode;
          boolean isScene = fixture.isSceneFixture();
          boolean isSensor = fixture.isGenericSensor();
          // Checked in this order, a fixture that reports both scene and sensor takes the sensor
          // branch, so only pure scene fixtures reach the switch page.
          if (!isScene && !isSensor) {
            NetworkPage nearbyPage = (NetworkPage)UI.openPage((Casa) lampPage16.requireActivity(), "NearbyDevicesPageV2", NetworkPage.class, true, true, lampPage16.parentScreen, null, null);
            Casa casa = (Casa) lampPage16.requireActivity();
            Unit target = lampPage16.unit;
            // The nearby-devices page gets the activity and the unit's context as its gateway and
            // the unit itself as mNetwork.
            nearbyPage.setGateway(casa, target.context);
            nearbyPage.mNetwork = target;
          } else if (isSensor) {
            NfcReaderPage2 sensorPage = (NfcReaderPage2)UI.openPage((Casa) lampPage16.requireActivity(), "EnOceanSensorPage", NfcReaderPage2.class, true, true, lampPage16.parentScreen, null, null);
            Casa casa = (Casa) lampPage16.requireActivity();
            Unit target = lampPage16.unit;
            // The sensor page's viewModel is built from the unit, its context and an NFC reader
            // over the activity's domain and NFC adapter.
            sensorPage.viewModel = new FloatBuilder(target.context, target, new DomainNfcReader(casa.domain, casa.nfcAdapter));
          } else {
            PagerFragment switchPage = (PagerFragment)UI.openPage((Casa) lampPage16.requireActivity(), "EnOceanSwitchPage", PagerFragment.class, true, true, lampPage16.parentScreen, null, null);
            Casa casa = (Casa) lampPage16.requireActivity();
            Unit target = lampPage16.unit;
            switchPage.initPages(casa, target.context, target, true);
          }

          return;
      default:
          LampPage lampPage14 = this.owner;
          if (success) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The output file is created and kept on the page before the intent is built, because
            // its URI goes into the intent's output extra.
            lampPage14.templateFile = UiUtils.createImageFile((Casa) lampPage14.requireActivity());
            // FileProvider needs the authority to match a provider declared for the app; here it
            // is the package name plus .fileprovider.
            intent.putExtra("output", FileProvider.getUriForFile((Casa) lampPage14.requireActivity(), ((Casa) lampPage14.requireActivity()).getPackageName() + ".fileprovider", lampPage14.templateFile));
            lampPage14.permissionLauncher.launch(intent);
          }
          return;
    }
  }
}
