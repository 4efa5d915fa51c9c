package app.ui.listeners2;


import app.model.Scene;
import app.recyclerview.ViewBinder;
import android.view.View;

import app.core.CacheHelper;
import app.messaging.GenericItemBinding;
import com.google.android.material.textfield.TextInputEditText;
import veldenia.ambi.pages.WifiSettingsPage;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.gateway.renderer.WiFiRenderer;


/**
 * Forwards clicks on a list row or menu option. Built with a {@link SceneItemActionHandler}, it
 * hands the handler its scene. Built with a target and a kind, it hands the target the view and
 * the item fixed at construction: a {@link ViewBinder} target gets them through bindView (rows of
 * the settings, radio, simple, faceplate, device, gateway, history and virtual node lists); the
 * Wi-Fi item's renderer hands its action the SSID and password typed; the Wi-Fi page's Forget
 * hands the page the SSID of its row.
 */
public final class ItemClickListener implements View.OnClickListener
{
	public final int mode;

	public final Scene item;
	public final SceneItemActionHandler handler;

	public final Object target;
	public final Object payload;

	public ItemClickListener(SceneItemActionHandler handler, Scene item, int mode)
	{
		this.mode = mode;
		this.handler = handler;
		this.item = item;
		this.target = null;
		this.payload = null;
	}

	public ItemClickListener(Object target, int kind, Object payload)
	{
		this.mode = kind;
		this.handler = null;
		this.item = null;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public void onClick(View view)
	{
		// In every mode the click goes to the handler, along with the item fixed at construction.
		if (handler != null)
		{
			handler.handleItem(item);
			return;
		}
		if (target instanceof ViewBinder)
		{
			((ViewBinder) target).bindView(view, payload);
			return;
		}
		if (target instanceof WiFiRenderer)
		{
			// The Wi-Fi item's button hands its action the SSID and the password typed.
			GenericItemBinding fields = ((WiFiRenderer) target).binding;
			((CacheHelper) payload).accept(WiFiRenderer.getTextOrEmpty((TextInputEditText) fields.view3), WiFiRenderer.getTextOrEmpty((TextInputEditText) fields.view2));
			return;
		}
		if (target instanceof WifiSettingsPage)
		{
			// The saved Wi-Fi network's Forget: the gateway's connection to the row's SSID is dropped.
			((WifiSettingsPage) target).reportError(((SettingItem) payload).key);
			return;
		}
		throw new IllegalStateException("no click action of kind " + mode + " for " + target);
	}
}
