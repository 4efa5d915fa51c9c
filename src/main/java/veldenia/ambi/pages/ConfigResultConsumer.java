/*
 * Receives a Network2 result and opens the next page for it on the host list page's activity. Mode
 * 0 treats the host as a DeviceSelectionPage and any other mode as a SwitchListPage. In each,
 * useBarcode chooses between a "DolphinBarcodePage" that gets a NameCallback for the network and
 * an EnOcean sensor or switch page that is set up with the network after it opens. A null result,
 * or a host that is no longer added, opens nothing.
 */
package veldenia.ambi.pages;


import model.Network2;
import app.actions.FloatBuilder;
import veldenia.ambi.ui.Casa;
import nfc.reader.DomainNfcReader;

import java.util.function.Consumer;

public final class ConfigResultConsumer implements Consumer {
	public final int mode;
	public final boolean useBarcode;
	public final CasaListPage host;

	public ConfigResultConsumer(CasaListPage casaListPage, boolean z, int i) {
		this.mode = i;
		this.host = casaListPage;
		this.useBarcode = z;
	}

	@Override
	public final void accept(Object obj) {
		boolean z = this.useBarcode;
		CasaListPage casaListPage = this.host;
		int mode = this.mode;
		Network2 network2 = (Network2) obj;
		switch (mode) {
			case 0:
			    DeviceSelectionPage deviceSelectionPage =
				(DeviceSelectionPage) casaListPage;
			    if (z) {
					// The isAdded check comes before requireActivity, which throws
					// IllegalStateException for a fragment that is not attached.
					if (network2 != null && deviceSelectionPage.isAdded()) {
						((TitledPage) UI.openPage(
							(Casa) deviceSelectionPage.requireActivity(), "DolphinBarcodePage", TitledPage.class, true, true,
							deviceSelectionPage.parentScreen, null, null)).callbacks =
						new NameCallback(network2, 0);
					}
				} else if (network2 != null && deviceSelectionPage.isAdded()) {
					NfcReaderPage2 sensorPage = (NfcReaderPage2) UI.
					openPage(
						(Casa) deviceSelectionPage.requireActivity(), "EnOceanSensorPage", NfcReaderPage2.class, true, true,
						deviceSelectionPage.parentScreen, null, null);
					// The view model is assigned after openPage returns, built from the activity's
					// domain and NFC adapter.
					Casa casa = (Casa) deviceSelectionPage.requireActivity();
					sensorPage.viewModel = new FloatBuilder(network2, null,
						new DomainNfcReader(casa.domain, casa.nfcAdapter));
				}
			    return;
			default:
			    SwitchListPage switchListPage = (SwitchListPage) casaListPage;
			    if (z) {
					if (network2 != null && switchListPage.isAdded()) {
						((TitledPage) UI.openPage(
							(Casa) switchListPage.requireActivity(), "DolphinBarcodePage", TitledPage.class, true, true,
							switchListPage.parentScreen, null, null)).callbacks = new NameCallback(network2, 1);
					}
				} else if (network2 != null && switchListPage.isAdded()) {
					PagerFragment enOceanSwitchPage = (PagerFragment) UI.
					openPage(
						(Casa) switchListPage.requireActivity(), "EnOceanSwitchPage", PagerFragment.class, true, true,
						switchListPage.parentScreen, null, null);
					// The switch page gets its content through initPages after opening, with the
					// activity, the network, null and true.
					enOceanSwitchPage.initPages((Casa) switchListPage.requireActivity(), network2, null, true);
				}
			    return;
		}
	}
}
