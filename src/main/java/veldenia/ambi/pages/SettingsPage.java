/*
 * Settings screen backed by the activity's Domain. onPrepareStart binds the layout from
 * createChildView: it shows or hides rows by vendor, app mode and admin state, sets most toggles
 * from a Domain field and registers this page as click and check listener. User actions come back
 * through three entry points: onCheckedChanged writes a toggle into Domain and saves it, sometimes
 * restarting a connector or the app; onClick flips toggles from their rows and opens option pages
 * and dialogs; bindView applies the language picked on the option page. versionChecked, cleared on
 * create and stop, gates the cloud version request.
 */
package veldenia.ambi.pages;


import app.ui.listeners2.ItemClickListener;
import app.recyclerview.ViewBinder;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import veldenia.ambi.R;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.constants.ServerConfig;
import app.core.CacheHelper;
import app.ui.dialog.ShapedDialogBuilder;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.model.KeyRole;
import app.model.Vendor;
import app.model.DomainEntry;
import app.model.VendorRegistry;
import net.VersionCheckCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class SettingsPage extends BaseScreenFragment implements CompoundButton.OnCheckedChangeListener, ViewBinder {

  /**
   * Gates the version request in onPrepareStart, which runs only while this is false; onCreate and
   * onStop reset it, so a page that stops and starts again checks once more.
   */
  public boolean versionChecked;
  public LinearLayout themeRow;
  /**
   * Assigned only when the server selector is shown, so it stays null otherwise and onClick tests
   * it before comparing.
   */
  public LinearLayout serverRow;
  public LinearLayout languageRow;
  public ToggleButton bluetoothToggle;
  public ToggleButton lockToggle;
  public ToggleButton stateQToggle;
  public ToggleButton meshToggle;
  public ToggleButton syncToggle;
  public ToggleButton occhioToggle;
  public ToggleButton notifyToggle;
  public ToggleButton stateNToggle;
  public ToggleButton flosToggle;

  @Override
  public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    DeviceLog.info(this + "onCreateView ");
    return inflater.inflate(R.layout.settings_page, container, false);
  }

  @Override
  public final void onPrepareStart() {
    // Read once up front: the version check further down runs only when device logging is enabled.
    boolean logEnabled = DeviceLog.logEnabled;
    View view = getView();
    // Without a view there is nothing to bind, and every findViewById below would fail.
    if (view == null) {
      return;
    }
    view.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(R.color.screen_background, null));
    themeRow = view.findViewById(R.id.themeSelectContainer);
    if (((Casa) requireActivity()).appMode.vendorInfo.allowThemes) {
      themeRow.setOnClickListener(this);
    }
    else {
      themeRow.setVisibility(View.GONE);
      // Hiding the theme option also hides the two views before its row and the one after it in
      // the parent, so the row must sit in a LinearLayout with at least two siblings ahead of it
      // and one behind.
      LinearLayout row = (LinearLayout)themeRow.getParent();
      int index = row.indexOfChild(themeRow);
      row.getChildAt(index - 2).setVisibility(View.GONE);
      row.getChildAt(index - 1).setVisibility(View.GONE);
      row.getChildAt(index + 1).setVisibility(View.GONE);
    }

    TextView textView = view.findViewById(R.id.vendorText);
    int vendorId = ((Casa) requireActivity()).domain.getVendorId();
    VendorRegistry registry = ((Casa) requireActivity()).configStore;
    // falls back to the default entry when no vendor matches the domain's vendor id
    DomainEntry vendorInfo = registry.defaultVendorInfo;
    // Linear scan over the registry's vendor entries; the first one whose Vendor code equals the
    // domain's vendor id wins.
    Iterator iterator = registry.vendorInfos.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      if (((Vendor) entry.getKey()).code == vendorId) {
        vendorInfo = (DomainEntry) entry.getValue();
        break;
      }
    }
    textView.setText(vendorInfo.label);
    languageRow = view.findViewById(R.id.languageSelectContainer);
    languageRow.setOnClickListener(this);
    TextView language = view.findViewById(R.id.languageText);
    String currentLang = ((Casa) requireActivity()).domain.preferredUiLanguage;
    if (currentLang != null) {
      // A stored tag like de-AT becomes Locale(de, AT) and is shown by its own display name in
      // that locale, for example in German for de; a tag without a dash gets an empty country.
      String[] parts = currentLang.split("-");
      String lang = parts.length > 0 ? parts[0] : currentLang;
      String country = parts.length > 1 ? parts[1] : "";
      Locale l = new Locale(lang, country);
      language.setText(UiUtils.formatLocaleName(l.getDisplayName(l), l));
    }
    else {
      language.setText(R.string.language_select_default);
    }
    
    bluetoothToggle = view.findViewById(R.id.btToggle);
    // The Bluetooth row is hidden here, and its toggle is neither set nor given a listener.
    MorePage.setSiblingsVisible(0, (View) bluetoothToggle.getParent(), false);
    lockToggle = view.findViewById(R.id.lockToggle);
    // The lock toggle shows the inverse of deviceNotificationDisabled; onCheckedChanged stores the
    // inverse back, keeping the two in step.
    bindToggle(lockToggle, !((Casa) requireActivity()).domain.deviceNotificationDisabled);
    stateQToggle = view.findViewById(R.id.stateQToggle);
    bindToggle(stateQToggle, ((Casa) requireActivity()).domain.preferPreviousNetwork);
    meshToggle = view.findViewById(R.id.meshToggle);
    // The mesh row is bound only when the Hue connector supports discovery; otherwise it is hidden
    // and never fires a change.
    if (((Casa) requireActivity()).hueConnector.supportsDiscovery()) {
      bindToggle(meshToggle, ((Casa) requireActivity()).domain.isHueAvailable());
    }
    else {
      MorePage.setSiblingsVisible(0, (View) meshToggle.getParent(), false);
    }

    syncToggle = view.findViewById(R.id.syncToggle);
    // This toggle is checked when help is not available, while its change handler writes
    // helpDisabled as the inverse of the new state.
    bindToggle(syncToggle, !((Casa) requireActivity()).domain.isHelpAvailable());
    occhioToggle = view.findViewById(R.id.occhioToggle);
    // For an Occhio domain this row is hidden instead of bound; onCheckedChanged repeats the
    // vendor check before writing dimmerDisabled.
    if (((Casa) requireActivity()).domain.matchesVendor(Vendor.Occhio)) {
      MorePage.setSiblingsVisible(0, (View) occhioToggle.getParent(), false);
    }
    else {
      bindToggle(occhioToggle, !((Casa) requireActivity()).domain.dimmerDisabled);
    }
    
    notifyToggle = view.findViewById(R.id.phoneNotifyToggle);
    bindToggle(notifyToggle, ((Casa) requireActivity()).domain.siteEnabled);
    stateNToggle = view.findViewById(R.id.stateNToggle);
    bindToggle(stateNToggle, ((Casa) requireActivity()).domain.showFWUpdateEnabled);
    flosToggle = view.findViewById(R.id.flosToggle);
    // Unlike the Occhio toggle, this one is shown only for Occhio or Flos domains and hidden for
    // all others.
    if (((Casa) requireActivity()).domain.matchesVendor(Vendor.Occhio, Vendor.Flos)) {
      bindToggle(flosToggle, ((Casa) requireActivity()).domain.helpLinkEnabled);
    }
    else {
      MorePage.setSiblingsVisible(0, (View) flosToggle.getParent(), false);
    }

    // Show admin settings
    LinearLayout adminSettings = view.findViewById(R.id.adminSettings);
    boolean adminAllowed = ((Casa) requireActivity()).domain.adminAllowed;
    boolean adminLogged = ((Casa) requireActivity()).domain.adminSession != null;
    String adminUser = adminLogged ? ((Casa) requireActivity()).domain.adminUsername : "";
    // The server selector needs all three: admin allowed, a live admin session and a username
    // starting with veldenia-. With no session adminUser is the empty string, so the prefix test
    // is false.
    boolean showServerSelector = adminAllowed && adminLogged && adminUser.startsWith("veldenia-");
    if (adminAllowed) {
      adminSettings.setVisibility(View.VISIBLE);
      View adminUserRow = view.findViewById(R.id.adminUserRow);
      View adminLoginRow = view.findViewById(R.id.adminLoginRow);
      View adminLogoutBtn = view.findViewById(R.id.adminLogoutBtn);
      View diagnosticsBtn = view.findViewById(R.id.diagnosticsBtn);
      // Logged in, the user row and its logout and diagnostics buttons become active while the
      // login row is hidden with its listener removed; logged out is the mirror image, so hidden
      // rows never keep a click handler.
      if (adminLogged) {
        MorePage.setSiblingsVisible(4, adminUserRow, true);
        MorePage.setSiblingsVisible(1, adminLoginRow, false);
        adminLoginRow.setOnClickListener(null);
        adminLogoutBtn.setOnClickListener(this);
        diagnosticsBtn.setOnClickListener(this);
        // show username
        TextView username = adminUserRow.findViewById(R.id.adminUserName);
        username.setText(adminUser);
      }
      else {
        MorePage.setSiblingsVisible(4, adminUserRow, false);
        MorePage.setSiblingsVisible(1, adminLoginRow, true);
        adminLoginRow.setOnClickListener(this);
        adminLogoutBtn.setOnClickListener(null);
        diagnosticsBtn.setOnClickListener(null);
      }
    }
    else {
      adminSettings.setVisibility(View.GONE);
    }

    TextView logoutBtn = view.findViewById(R.id.logoutBtn);
    logoutBtn.setOnClickListener(this);
    TextView resetBtn = view.findViewById(R.id.resetBtn);
    resetBtn.setOnClickListener(this);
    View removeBtn = view.findViewById(R.id.removeBtn);

    // Removing access is offered only when a network is selected and that network grants the admin
    // role; onClick relies on this when it reads selectedNetwork.
    if (((Casa) requireActivity()).domain.selectedNetwork != null && ((Casa) requireActivity()).domain.selectedNetwork.hasRole(KeyRole.RoleAdmin)) {
      MorePage.setSiblingsVisible(2, removeBtn, true);
      removeBtn.setOnClickListener(this);
    }
    else {
      MorePage.setSiblingsVisible(2, removeBtn, false);
    }

    // Show about info
    LinearLayout aboutInfo = view.findViewById(R.id.aboutInfo);
    // When the vendor has no pplink, the whole about block is hidden and its three rows get no
    // listener.
    if (((Casa) requireActivity()).appMode.vendorInfo.pplink) {
      view.findViewById(R.id.apiInfo).setOnClickListener(this);
      view.findViewById(R.id.catalogInfo).setOnClickListener(this);
      view.findViewById(R.id.licenses).setOnClickListener(this);
    }
    else {
      aboutInfo.setVisibility(View.GONE);
    }

    TextView appVersion = view.findViewById(R.id.appVersion);
    // The version line shows a fixed string passed through UiUtils.formatDate, not a value read at
    // runtime.
    appVersion.setText(UiUtils.formatDate("20241007"));

    TextView updateAvail = view.findViewById(R.id.updateAvail);
    // The update and check views start hidden with the progress bar showing; the callback is
    // handed all three views and this page.
    updateAvail.setVisibility(View.INVISIBLE);
    TextView checkVersion = view.findViewById(R.id.checkVersion);
    checkVersion.setVisibility(View.INVISIBLE);
    ProgressBar updateProgress = view.findViewById(R.id.updateProgress);
    updateProgress.setVisibility(View.VISIBLE);
    if (logEnabled && !versionChecked ){
      CloudConnector connector = ((Casa) requireActivity()).cloudConnector;
      VersionCheckCallback callback = new VersionCheckCallback();
      callback.page = this;
      callback.progressBar = updateProgress;
      callback.updateView = updateAvail;
      callback.checkView = checkVersion;
      // requestInFlight is set on the connector before the GET to version/android is issued with
      // the callback.
      connector.requestInFlight = true;
      connector.request("version/android", "checkAppVersion "+ "version/android: ",null, false, "GET", null, 4, callback);
    }

    if (showServerSelector) {
      serverRow = view.findViewById(R.id.serverSelectContainer);
      serverRow.setOnClickListener(this);
      TextView cloudUri = view.findViewById(R.id.serverUri);
      // serverIndex is checked against the server name array before use; for example, index 1
      // shows the second name followed by baseUrls[1]. An out-of-range index leaves the text
      // empty.
      int i = ((Casa) requireActivity()).cloudConnector.serverIndex;
      String[] servers = ((Casa) requireActivity()).getResources().getStringArray(R.array.serverNames);
      if (servers != null && (i >= 0) && (i < servers.length)) {
        String name = servers[i];
        cloudUri.setText(name + ": " + ((Casa) requireActivity()).cloudConnector.baseUrls[((Casa) requireActivity()).cloudConnector.serverIndex]);
      }
      else {
        cloudUri.setText("");
      }
    }
    else {
      view.findViewById(R.id.serverSelectWrapper).setVisibility(View.GONE);
    }

    TextView copyright = view.findViewById(R.id.copyrightText);
    Casa casa = (Casa) requireActivity();
    copyright.setText(UiUtils.formatString(casa, R.string.app_copyright, new Object[] {casa.getAppVersion(), UiUtils.getDeviceModel()}));

    // After lookup, every id here is tinted in one call to ui.applyTintToAll.
    int[] destinations = new int[] {R.id.themeLabel, R.id.languageLabel, R.id.btLabel, R.id.lockLabel, R.id.phoneNotifyLabel,
                                    R.id.stateQLabel, R.id.meshLabel, R.id.syncLabel, R.id.occhioLabel,
                                    R.id.logoutBtn, R.id.resetBtn,
                                    R.id.removeBtn, R.id.apiInfo, R.id.catalogInfo, R.id.licenses, R.id.adminTitle,
                                    R.id.versionTitle, R.id.updateTitle, R.id.diagnosticsBtn, R.id.languageTitle,
                                    R.id.showServerName, R.id.adminLoginRow, R.id.adminLogoutBtn, R.id.adminUserLabel};
    // Sized to match the 24 ids above; adding an id without growing this array throws
    // ArrayIndexOutOfBoundsException in the loop.
    View[] views = new View[24];
    int len = destinations.length;
    int j = 0; for (int i = 0; i < len; i++) { views[j++] = view.findViewById(destinations[i]);}
    ((Casa) requireActivity()).ui.applyTintToAll(views, true, false);
  }
  
  @Override
  public final void setupToolbarButtons() {
    super.setupToolbarButtons();
    // The toolbar controller may be absent, in which case no title is set.
    PageActionBar toolbar = obtainToolbarController();
    if (toolbar != null) {
      toolbar.setTitleRes(R.string.more_page_settings);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Passes null rather than savedInstanceState, so the superclass gets no restored state.
    super.onCreate(null);
    versionChecked = false;
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Clearing here means the next onPrepareStart after a restart can query the version again.
    versionChecked = false;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // Each toggle is matched by identity against the fields set in onPrepareStart. Every branch
    // writes and saves only when the stored value actually differs, so a repeated event causes no
    // extra save or restart.
    if (button == bluetoothToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      boolean disabled = !isChecked;
      if (domain.bluetoothDisabled != disabled) {
        domain.bluetoothDisabled = disabled;
        domain.saveSettings();
        Casa casa = domain.casa;
        BluetoothConnector connector = casa.bluetoothConnector;
        // The Bluetooth connector may be absent; when present it is stopped, its device list
        // cleared, and it is started again so the new flag applies from a clean state.
        if (connector != null) {
          connector.onStop(casa);
          casa.bluetoothConnector.clearDevices();
          casa.bluetoothConnector.onStart(casa);
        }
      }
    }
    else if (button == meshToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      boolean disabled = !isChecked;
      if (domain.hueDisabled != disabled) {
        domain.hueDisabled = disabled;
        domain.saveSettings();
        Casa casa = domain.casa;
        // The Hue connector is stopped and started with the new flag already saved.
        casa.hueConnector.onStop(casa);
        casa.hueConnector.onStart(casa);
      }
    }
    else if (button == syncToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      boolean disabled = !isChecked;
      if (domain.helpDisabled != disabled) {
        domain.helpDisabled = disabled;
        domain.saveSettings();
        domain.postEvent(39, domain);
      }
    }
    else if (button == occhioToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      boolean disabled = !isChecked;
      // Occhio domains never change dimmerDisabled, matching the hidden row in onPrepareStart.
      if (!domain.matchesVendor(Vendor.Occhio) && domain.dimmerDisabled != disabled) {
        domain.dimmerDisabled = disabled;
        domain.saveSettings();
      }
    }
    else if (button == notifyToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      if (domain.siteEnabled != isChecked) {
        domain.siteEnabled = isChecked;
        domain.saveSettings();
        // Saving happens before restartApp, so the new value is persisted when the app comes back.
        domain.casa.restartApp();
      }
    }
    else if (button == stateNToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      if (domain.showFWUpdateEnabled != isChecked) {
        domain.showFWUpdateEnabled = isChecked;
        domain.saveSettings();
      }
    }
    else if (button == flosToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      if (domain.helpLinkEnabled != isChecked) {
        domain.helpLinkEnabled = isChecked;
        domain.saveSettings();
        domain.casa.restartApp();
      }
    }
    else if (button == lockToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      boolean disabled = !isChecked;
      if (domain.deviceNotificationDisabled != disabled) {
        domain.deviceNotificationDisabled = disabled;
        domain.saveSettings();
      }
    }
    else if (button == stateQToggle) {
      Domain domain = ((Casa) requireActivity()).domain;
      if (domain.preferPreviousNetwork != isChecked) {
        domain.preferPreviousNetwork = isChecked;
        domain.saveSettings();
      }
    }
  }

  /**
   * A row of the language list (ItemClickListener kind 11, item the language tags): its tag is the
   * option's index, 0 being the default option. The choice is stored and the app restarts in it.
   */
  @Override
  public final void bindView(View view, Object item) {
    Casa casa = (Casa) requireActivity();
    // The option page is popped first, so the back stack returns to this page whether or not the
    // language changed.
    casa.getSupportFragmentManager().popBackStack();
    int index = ((Integer) view.getTag()).intValue();
    List<String> tags = (List<String>) item;
    // Tag 0 is the default option and maps to null; tag n picks tags[n-1]. With tags [en, de], tag
    // 2 gives de, and an out-of-range tag also falls back to null.
    String language = index > 0 && index <= tags.size() ? tags.get(index - 1) : null;
    Domain domain = casa.domain;
    // Objects.equals copes with null on either side; only a real change is saved and restarts the
    // app.
    if (!Objects.equals(domain.preferredUiLanguage, language)) {
      domain.preferredUiLanguage = language;
      domain.saveSettings();
      casa.restartApp();
    }
  }

  public final void bindToggle(ToggleButton toggleButton, boolean state) {
    // The checked state is set before the listener is attached, so binding does not trigger
    // onCheckedChanged; the parent row gets onClick so it can flip the toggle.
    toggleButton.setChecked(state);
    toggleButton.setOnCheckedChangeListener(this);
    ((View)toggleButton.getParent()).setOnClickListener(this);
  }

  @Override
  public final void onClick(View view) {
    // Rows bound by bindToggle land here: a LinearLayout with exactly two children and a
    // ToggleButton second. Flipping it fires onCheckedChanged, which does the saving.
    if ((view instanceof LinearLayout) && ((LinearLayout)view).getChildCount() == 2 && ((LinearLayout)view).getChildAt(1) instanceof ToggleButton) {
      ToggleButton toggle = (ToggleButton)((LinearLayout)view).getChildAt(1);
      toggle.setChecked(!toggle.isChecked());
      return;
    }
    if (view.getTag() == "back") {
      ((Casa)requireActivity()).getSupportFragmentManager().popBackStack();
      return;
    }
    if (view == themeRow) {
      UI.openPage((Casa)requireActivity(), "ThemeSelectPage", OptionListPage.class, true, true, this, null, null);
      return;
    }
    if (view == languageRow) {
      List<String> tags = Arrays.asList(ServerConfig.localeTags);
      // Index 0 is the default option; a stored tag found in localeTags at position k selects k+1,
      // so de at position 1 selects 2. An unknown stored tag falls back to 0.
      int i = 0;
      if (((Casa) requireActivity()).domain.preferredUiLanguage != null){
        int idx = tags.indexOf(((Casa) requireActivity()).domain.preferredUiLanguage);
        if (idx != -1) {
          i = idx + 1;// +1 for the leading "default" option
        }
      }
      // Option names follow the same order as the indices: the default label first, then each
      // tag's own-language display name.
      ArrayList<String> optionNames = new ArrayList<>();
      optionNames.add(UiUtils.getStringRes((Casa) requireActivity(), R.string.language_select_default));
      for (String tag : tags) {
        String[] parts = tag.split("-");
        String lang = parts.length > 0 ? parts[0] : tag;
        String country = parts.length > 1 ? parts[1] : "";
        Locale l = new Locale(lang, country);
        optionNames.add(UiUtils.formatLocaleName(l.getDisplayName(l), l));
      }
      OptionListPage page = (OptionListPage) UI.openPage((Casa) requireActivity(), "LanguageSelectPage", OptionListPage.class, true, true, this, null, null);
      // Kind 11 with the tag list routes the chosen row to bindView, which maps the row's index
      // back to a tag.
      ItemClickListener listener = new ItemClickListener(this, 11, tags);
      page.titleResId = R.string.language_select_title;
      page.options = optionNames;
      page.selectedIndex = i;
      page.itemClickListener = listener;
    }
    // serverRow is null unless the selector was shown, so this branch can't match otherwise; the
    // page lists names from the same server array used for the label.
    if (serverRow != null && view == serverRow) {
      OptionListPage page = (OptionListPage) UI.openPage((Casa) requireActivity(), "ServerSelectPage", OptionListPage.class, true, true, this, null, null);
      ClickDispatcher dispatcher = new ClickDispatcher(16, this);
      page.titleResId = R.string.server_prompt;
      page.optionsResId = R.array.serverNames;
      page.itemClickListener = dispatcher;
    }
    // Logout is deferred until the cloud connector is connected, through CacheHelper kind 19 on
    // this page.
    if (view.getId() == R.id.logoutBtn) {
      ((Casa) requireActivity()).cloudConnector.executeWhenConnected(new CacheHelper(19, this));
      return;
    }
    // With an admin session the diagnostics dialog opens with its default message; without one the
    // login dialog is shown instead, with no error text.
    if (view.getId() == R.id.diagnosticsBtn) {
      if (((Casa) requireActivity()).domain.adminSession != null) {
        showDiagnosticDialog(null);
      }
      else {
        showAdminLoginDialog(null);
      }
      return;
    }
    if (view.getId() == R.id.adminLoginRow) {
      showAdminLoginDialog("");
      return;
    }
    if (view.getId() == R.id.adminLogoutBtn) {
      Domain domain = ((Casa) requireActivity()).domain;
      String session = domain.adminSession;
      // The session is cleared and saved only when one exists; reattach runs either way.
      if (!Objects.isNull(session)) {
        domain.adminSession = null;
        domain.saveSettings();
      }
      reattach();
      return;
    }
    if (view.getId() == R.id.resetBtn) {
      DeviceLog.info(this + "reset");
      UiUtils.showConfirmDialog((Casa)requireActivity(), "resetCache",-1, R.string.reset_prompt, R.string.common_ACCEPT, new DialogActionListener(11, this), R.string.common_CANCEL,null);
    }
    if (view.getId() == R.id.removeBtn) {
      // The button only gets this listener when selectedNetwork is non-null with the admin role,
      // so its email is read without a null check, shown in the prompt and passed to the listener.
      String key = ((Casa) requireActivity()).domain.selectedNetwork.email;
      ShapedDialogBuilder b = UiUtils.createDialog((Casa) requireActivity(), R.string.remove_network_title, null, -1,
              UiUtils.formatString((Casa) requireActivity(), R.string.remove_prompt, new Object[] {key}),
              R.string.common_REMOVE, new DialogClickListener(this, 15, key), R.string.common_CANCEL, null);
      UiUtils.showDialog((Casa) requireActivity(), "removeAccess", b,true);
      return;
    }
    // All three about rows open AboutPage under parentScreen; pageName holds a resource string for
    // the first two and a fixed URL for licenses.
    if (view.getId() == R.id.apiInfo){
      AboutPage page = (AboutPage)UI.openPage((Casa) requireActivity(), "AboutPage", AboutPage.class, true, true, parentScreen, null, null);
      page.pageName = UiUtils.getStringRes((Casa) requireActivity(), R.string.api_info);
    }
    else if (view.getId() == R.id.catalogInfo){
      AboutPage page = (AboutPage)UI.openPage((Casa) requireActivity(), "AboutPage", AboutPage.class, true, true, parentScreen, null, null);
      page.pageName = UiUtils.getStringRes((Casa) requireActivity(), R.string.catalog_info);
    }
    else if (view.getId() == R.id.licenses){
      AboutPage page = (AboutPage)UI.openPage((Casa) requireActivity(), "AboutPage", AboutPage.class, true, true, parentScreen, null, null);
      page.pageName = "https://apps.download.example/license/third-party-licenses-android.html";
    }
  }

  /**
   * A non-null argument replaces the default message text. The identifier field accepts digits
   * only and starts empty; accept sits on the neutral button, with the field passed to
   * DialogClickListener kind 16, and there is no positive button.
   */
  public final void showDiagnosticDialog(String width) {
    View content = ((Casa)requireActivity()).getLayoutInflater().inflate(R.layout.diagnostics_page, null);
    TextInputLayout diagnosticIdLabel = content.findViewById(R.id.diagnosticIdLabel);
    diagnosticIdLabel.setHint("Identifier");
    TextInputEditText diagnosticId = content.findViewById(R.id.diagnosticId);
    diagnosticId.setInputType(InputType.TYPE_CLASS_NUMBER);
    diagnosticId.setText("");
    DialogClickListener diagnosticAction = new DialogClickListener(this, diagnosticId, 16);
    ShapedDialogBuilder b = UiUtils.createDialog((Casa)requireActivity(), -1, "Enter diagnostic identifier", -1,
            Objects.isNull(width) ? "After the diagnostics has been opened, force quit application to restore normal operation." : width,
            -1, null,
            R.string.common_CANCEL, null);
    b.setNeutralButton(R.string.common_ACCEPT, diagnosticAction);
    b.setView(content);
    UiUtils.showDialog((Casa)requireActivity(), "enterDiagnosticId", b,true);
  }

  /**
   * The username field is prefilled from domain.adminUsername and error becomes the dialog
   * message; accept hands both fields to DialogClickListener4 kind 5.
   */
  public final void showAdminLoginDialog(String error) {
    View adminContent = ((Casa)requireActivity()).getLayoutInflater().inflate(R.layout.admin_login_page, null);
    TextInputLayout userLabel = (TextInputLayout)adminContent.findViewById(R.id.adminLoginUserLabel);
    userLabel.setHint("Username or email");
    TextInputEditText user = (TextInputEditText)adminContent.findViewById(R.id.adminLoginUser);
    user.setText(((Casa)requireActivity()).domain.adminUsername);
    TextInputEditText pass = (TextInputEditText)adminContent.findViewById(R.id.adminLoginPass);

    ShapedDialogBuilder b = UiUtils.createDialog((Casa)requireActivity(), -1, "Login to admin", -1,
            error, R.string.common_ACCEPT, new DialogClickListener4(this, user, pass, 5),
            R.string.common_CANCEL, null);

    b.setView(adminContent);
    UiUtils.showDialog((Casa)requireActivity(), "adminLogin", b,true);
  }

}
