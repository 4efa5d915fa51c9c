/*
 * Shows a help or release-notes page in a WebView. onPrepareStart picks either a remote page on
 * the current cloud server or bundled HTML read from a raw resource. Bundled HTML first goes
 * through resolveTemplate, which expands ${...} placeholders via replaceTemplateVar. Then each %s
 * is filled in turn from formatArgs, and the result is loaded against the asset folder. The fields
 * json, firmwareVersion and pageName are read in onPrepareStart, so they must be set before it
 * runs; json also governs the back button. The WebView is published on the activity's ui while the
 * page is shown and cleared again in onStop.
 */
package veldenia.ambi.pages;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.DeviceLog;
import veldenia.ambi.gateway.cloud.CloudConnector;

import org.json.JSONObject;

public class AboutPage extends BaseScreenFragment {

	/**
	 * Holds one of three things: a camel-case name of a bundled page, a page name on the server,
	 * or, when it starts with "http", a full URL loaded unchanged; null shows the server's about
	 * index.
	 */
	public String pageName;
	/**
	 * When non-null the page shows app release notes. Back is blocked if its "forced" flag is
	 * true, and leaving the page reopens the update dialog with it.
	 */
	public JSONObject json;
	/**
	 * A positive value shows firmware release notes; it is only consulted when json is null.
	 */
	public int firmwareVersion;

	public WebView webView;

	/**
	 * Strings that replace the %s markers of bundled HTML, in order; markers past the end of the
	 * list stay in the page as literal %s.
	 */
	public final ArrayList formatArgs = new ArrayList();

	@Override
	public final void onPrepareStart() {
		if (getView() == null)
			return;

		{
			Casa activity = (Casa) requireActivity();
	        getView().setBackgroundColor(activity.getResources().getColor(2131099826, null));
		}

        webView = (WebView)getView().findViewById(R.id.helpWebView);

        String firl = null;
        String url = null;
        // The vendor id sets the theme and fills the vendor parameter of every URL built here.
        int vendor = ((Casa) requireActivity()).domain.getVendorId();
        ((Casa) requireActivity()).ui.changeTheme(vendor);

        // Language code of the first configured locale, falling back to "en" when the list is
        // empty; a German locale gives "de".
        String lang = "en";
        Configuration config = ((Casa) requireActivity()).getResources().getConfiguration();
        if (config != null) {
	        LocaleList lang2 = config.getLocales();
	        if (!lang2.isEmpty())
	        	lang = lang2.get(0).getLanguage();
        }
        CloudConnector cloud = ((Casa) requireActivity()).cloudConnector;
        // Base address of the currently selected cloud server.
        String base = cloud.baseUrls[cloud.serverIndex];
        // Priority is json, then firmwareVersion, then pageName; after any branch exactly one of
        // url and firl is non-null, and that decides remote versus bundled loading.
        if (json != null) {
    		firl = null;
    		url = String.format(Locale.UK, "%s/about/releasenotes.html?l=%s&platform=android&version=%s&vendor=%d", base, lang, ((Casa) requireActivity()).getAppVersion(), vendor);
        } else if (firmwareVersion > 0) {
    		firl = null;
    		// Firmware notes pass firmwareVersion minus one to formatVersion.
    		url = String.format(Locale.UK, "%s/about/releasenotes.html?l=%s&platform=firmware&version=%s&vendor=%d", base, lang, UiUtils.formatVersion(firmwareVersion - 1), vendor);
        } else {
			if (pageName != null) {
				if (!pageName.startsWith("http")) {
					firl = null;
					// camel case page names map to snake case raw resources
					String id = pageName != null ? pageName.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.US) : null;
					if (null != id) {
						Resources res = ((Casa) requireActivity()).getResources();
						// For example "licenseInfo" becomes "license_info" and "OpenSource"
						// becomes "_open_source". getIdentifier returns 0 when no raw resource has
						// that name, so the check below then skips the read.
						int rid = res.getIdentifier(id, "raw", "veldenia.occhio");
						if (rid > 0) {
							try {
								// A read failure is swallowed and leaves firl null, so the page
								// falls back to the remote page of the same name.
								firl = new String(UiUtils.readBytes(res.openRawResource(rid)), StandardCharsets.UTF_8);
							} catch (Exception e) {
							}
						}
					}
					// The remote fallback uses pageName unchanged, not the snake-case id.
					if (null == firl)
						url = String.format(Locale.UK, "%s/about/%s.html?l=%s&platform=android&version=%s&vendor=%d", base, pageName, lang, ((Casa) requireActivity()).getAppVersion(), vendor);
				} else {
					url = pageName;
				}
			} else {
	    		url = String.format(Locale.UK, "%s/about/?l=%s&platform=android&vendor=%d", base, lang, vendor);
			}
        }
        
        WebSettings settings = webView.getSettings();
        // Enable javascript
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
        // Remote pages load directly; only bundled HTML is templated.
        if (null != url) {
            DeviceLog.info(this + "url=" + url);
    		webView.loadUrl(url);
		} else {
            // Placeholders are expanded before %s markers are filled, so a %s inside text produced
            // by a placeholder also gets filled.
            firl = resolveTemplate(firl);
			// A copy, so polling does not consume formatArgs and a later onPrepareStart fills the
			// same values again.
			LinkedList<Object> args = new LinkedList(formatArgs);

	      	Pattern p = Pattern.compile("%s");
	      	Matcher m = p.matcher(firl);
	      	StringBuffer sb = new StringBuffer();
	      	while (m.find()) {
				try {
		      		// A null from poll means the arguments are used up; skipping appendReplacement
		      		// leaves that %s in the text copied by the next append. A non-String element
		      		// throws, and the error is logged.
		      		String newStr = (String) args.poll();
		      		if (newStr != null)
		      			m.appendReplacement(sb, newStr);
				} catch (Exception e) {
					DeviceLog.error(this + " replace: " + e, e);
				}
	      	}
	      	m.appendTail(sb);

	      	firl = sb.toString();

			// The asset base URL lets relative references, such as the quoted png names from
			// replaceTemplateVar, load from the app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", firl, "text/html", "utf-8", null);
    	}
        // The client receives the remote URL, or null when bundled HTML was loaded.
        webView.setWebViewClient(new BackWebViewClient(this, url));
        webView.setTag(this);
        ((Casa) requireActivity()).ui.helpWebView = webView;
	}

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DeviceLog.debug(this + "onCreateView ");
		return inflater.inflate(R.layout.about_screen, container, false);
	}

	@Override
	public final void setupToolbarButtons() {
		super.setupToolbarButtons();

	    PageActionBar bar = obtainToolbarController();
		if (bar != null) {
			// Uses the title of the loaded page once the WebView exists, otherwise the localized
			// about title.
			bar.setTitle(webView != null ? webView.getTitle() : UiUtils.localizedString((Casa) requireActivity(), R.string.about_isc_title));
			bar.hideTextSlot();
		}
	}

    /**
     * Back is allowed unless release notes are shown with "forced" set to true; a missing flag
     * counts as false.
     */
    public final boolean isBackAllowed() {
    	if (json != null) {
			return !json.optBoolean("forced", false);
    	}
    	return true;
    }
    
	/**
	 * Matches ${name}, where the name may use letters, digits, @, dot, underscore or hyphen, and
	 * replaces each match with the result of replaceTemplateVar. A replacement that throws is
	 * logged, and scanning continues.
	 */
	public final String resolveTemplate(String firl) {
    	Pattern p = Pattern.compile("[$][{][a-zA-Z0-9@._-]+[}]");
    	Matcher m = p.matcher(firl);
    	StringBuffer sb = new StringBuffer();
    	while (m.find()) {
			try {
				m.appendReplacement(sb, replaceTemplateVar(m));
			} catch (Exception e) {
				DeviceLog.error(this + " replace: " + e, e);
			}
    	}
    	m.appendTail(sb);
    	return sb.toString();
	}
	
	/**
	 * Resolves one placeholder by its name. Names ending in .png become a quoted asset file name,
	 * names starting with url_ become a server page URL, and any other name is looked up as a
	 * string resource and expanded again. For example, ${logo-dark.png} with vendor 7 gives
	 * "07_logo_dark.png" if that asset opens, else "logo_dark.png".
	 */
	public final String replaceTemplateVar(Matcher m) {
		String group = m.group();
		if (group.startsWith("${") && !group.isEmpty() && group.charAt(group.length() - 1) == '}') {
			group = group.substring(2, group.length() - 1);
			if (group.endsWith(".png")) {
				group = group.replaceAll("-", "_");
				int vendor = ((Casa) requireActivity()).domain.getVendorId();
				if (vendor > 0) {
					// prefer a vendor specific asset if one exists
					String id = String.format(Locale.US, "%02d_%s", vendor, group);
					try {
						((Casa) requireActivity()).getAssets().open(id).close();
						group = id;
					} catch (IOException e) {
					}
				}
				return "\"" + group + "\"";
			} else if (group.startsWith("url_")) {
				CloudConnector cloud = ((Casa) requireActivity()).cloudConnector;
				String base = cloud.baseUrls[cloud.serverIndex];
				// ${url_privacy} gives base/about/privacy.html with the same query parameters as
				// remote pages.
				String pageName = group.substring(4);

		        String lang = "en";
		        Configuration config = ((Casa) requireActivity()).getResources().getConfiguration();
		        if (config != null) {
			        LocaleList lang2 = config.getLocales();
			        if (!lang2.isEmpty())
			        	lang = lang2.get(0).getLanguage();
		        }

				int vendor = ((Casa) requireActivity()).domain.getVendorId();
				return String.format(Locale.UK, "%s/about/%s.html?l=%s&platform=android&version=%s&vendor=%d", base, pageName, lang, ((Casa) requireActivity()).getAppVersion(), vendor);
			}
			// Placeholders inside the string resource are expanded by recursing into
			// resolveTemplate.
			return resolveTemplate(UiUtils.localizedString((Casa) requireActivity(), ((Casa) requireActivity()).getResources().getIdentifier(group, "string", "veldenia.occhio")));
		}
		return group;
	}

	@Override
	public final void onStop() {
		// Drops the activity's reference to the WebView that onPrepareStart set.
		super.onStop();
		((Casa) requireActivity()).ui.helpWebView = null;
	}
	
	@Override
	public final void onClick(View v) {
	    Object tag = v.getTag();
	    // Only the toolbar back button is handled; any other click does nothing.
	    if (tag == "back") {
	    	if (!isBackAllowed())
	    		return;
	    	// Release notes leave by popping this page and reopening the update dialog. Other
	    	// pages step back through WebView history before popping.
	    	if (json != null) {
				Casa activity = (Casa) requireActivity();
		        activity.getSupportFragmentManager().popBackStack();
	    		((Casa) requireActivity()).ui.showUpdateDialog(json);
	    	} else if (webView.canGoBack()) {
	    		webView.goBack();
	    	} else {
				Casa activity = (Casa) requireActivity();
		        activity.getSupportFragmentManager().popBackStack();
	    	}
	    }
	}

	@Override
	public final String toString() {
		return super.toString() + "{activity=" + getActivity() + "} ";
	}
}
