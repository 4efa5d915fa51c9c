/*
 * Screen for creating a site or editing an existing site's name and address. The view is inflated
 * once and reused, and onPrepareStart binds the two text fields the first time it runs for that
 * view. Fields are editable only when creating or when the user's role includes manager. Each text
 * change marks the form changed and rebuilds the toolbar save text, which is enabled only for a
 * changed, non-empty, emoji-free form. onClick handles back, save through the cloud connector,
 * focusing a field, and a delete confirmation dialog.
 */
package veldenia.ambi.pages;


import app.model.SiteGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import veldenia.ambi.R;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.cloud.network.SiteCallback;
import app.ui.dialog.ShapedDialogBuilder;
import app.model.KeyRole;
import app.model.UserAccount;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.log.KeyboardLayoutListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SiteEditFragment extends BaseScreenFragment implements Refreshable {

    public UserAccount user;
    public SiteGroup site;

    public View view;
    /**
     * Set by any text change and cleared when save is pressed, so the save text turns disabled
     * while a request is in flight.
     */
    public boolean changed;
    /**
     * When true, site may be null; a new SiteGroup is built when saving.
     */
    public boolean creating;
    public TextInputEditText nameField;
    public TextInputEditText descriptionField;

    @Override
    public final void onPrepareStart() {
        final View view = getView();
        if (view == null) {
            return;
        }
        // The null check makes binding run once per view; onDestroy nulls the field so a new view
        // gets bound again.
        if (nameField == null) {
            nameField = (TextInputEditText) view.findViewById(R.id.site_name);
            nameField.setText(site != null ? site.siteName : "");
            nameField.setHint(R.string.site_setup_title);
            descriptionField = (TextInputEditText) view.findViewById(R.id.site_description);
            descriptionField.setText(site != null ? site.address : "");
            descriptionField.setHint(R.string.site_setup_description);

            // When not creating and site is null, this takes the else branch and the fields stay
            // read-only.
            if (creating || (site != null && site.getRole().includes(KeyRole.RoleManager))) {
                nameField.addTextChangedListener(this);
                nameField.setOnEditorActionListener(this);
                descriptionField.addTextChangedListener(this);
                descriptionField.setOnEditorActionListener(this);
            } else {
                nameField.setEnabled(false);
                descriptionField.setEnabled(false);
            }

            final int[] buttons = new int[]{R.id.action_delete, R.id.action_name, R.id.action_description};
            for (int id: buttons) {
                final TextView button = (TextView)view.findViewById(id);
                button.setOnClickListener(this);
                ((Casa)requireActivity()).ui.updateViewTint(button, true, false);
                if (id == R.id.action_delete) {
                    // Delete is shown only for an existing site whose role includes admin.
                    final int visible = creating || site == null
                            || !site.getRole().includes(KeyRole.RoleAdmin) ? View.GONE : View.VISIBLE;
                    // the siblings on both sides follow the delete button's visibility
                    final ViewGroup vg = (ViewGroup) button.getParent();
                    final int idx = vg.indexOfChild(button);
                    button.setVisibility(visible);
                    // Requires the delete button to have a sibling on each side; for the first or
                    // last child, getChildAt returns null here.
                    vg.getChildAt(idx + 1).setVisibility(visible);
                    vg.getChildAt(idx - 1).setVisibility(visible);
                }
            }
        }
    }

    @Override
    public final View createChildView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        DeviceLog.info(this + "onCreateView");
        // A cached view is reused only while detached; a view that still has a parent cannot be
        // added to another container, so a new one is inflated.
        if (view == null || view.getParent() != null) {
            view = inflater.inflate(R.layout.fragment_edit_site, container, false);
            final Casa app = (Casa) requireActivity();
            final byte[] table = UiUtils.byteTable;
            view.addOnLayoutChangeListener(new KeyboardLayoutListener(app, this));
        }
        return view;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();

        final PageActionBar tc = obtainToolbarController();
        if (tc != null) {
            tc.setTitleRes(creating ? R.string.site_page_title_add : R.string.site_page_title_edit);
        }
        updateSaveButton();
    }

    /**
     * Returns false and shows an alert when the text contains emoji. Because updateSaveButton
     * calls it, the alert can come up again on each later update while emoji remain.
     */
    public final boolean validateText(final EditText field) {
        final String text = field.getText().toString();
        if (UiUtils.containsEmoji(text)) {
            UiUtils.showAlert(
                    (Casa) requireActivity(),
                    "EmojiAlert",
                    R.string.site_setup_inavlid_characters_title,
                    R.string.site_setup_inavlid_characters_message,
                    R.string.dialog_button_ok,
                    new DialogClickListener(field, 18, text), -1, null);
            return false;
        }
        return true;
    }

    public final void updateSaveButton() {
        if (((Casa)requireActivity()).isFinishingOrDestroyed()) {
            return;
        }

        // Read-only users get no save text. When not creating, site must be set here, because its
        // role is read without a null check.
        if (!creating && !site.getRole().includes(KeyRole.RoleManager)) {
            return;
        }

        final int id = creating ? R.string.toolbar_title_add_site : R.string.toolbar_title_edit_site;
        // Example: after typing "A", changed is true and the length is 1, so the text goes on to
        // the emoji checks.
        boolean enabled = changed && nameField.length() > 0;
        // Validation runs only when the button would otherwise be enabled, so no alert appears for
        // an unchanged or empty form.
        if (enabled && (!validateText(nameField) || !validateText(descriptionField))) {
            enabled = false;
        }
        final PageActionBar tc = obtainToolbarController();
        if (tc != null) {
            tc.showTrailingText(UiUtils.getString((Casa) requireActivity(), id), "save", null, this, enabled);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing view makes the next createChildView inflate a new layout, and clearing
        // nameField makes onPrepareStart bind it again.
        user = null;
        view = null;
        changed = false;
        creating = false;
        nameField = null;
        descriptionField = null;
    }

    @Override
    public final void onTextValue(final String value) {
        changed = true;
        updateSaveButton();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Hides the keyboard whenever the page stops, so it does not remain over the next screen.
        UiUtils.hideKeyboard(getView(), (Casa)requireActivity(), parentScreen);
    }

    @Override
    public final void onClick(final View v) {
        UiUtils.hideKeyboard(getView(), (Casa)requireActivity(), parentScreen);
        // Tags are compared by reference; the "save" tag passed to showTrailingText is the same
        // literal, so it matches.
        if (v.getTag() == "back") {
            ((Casa)requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }

        if (v.getTag() == "save") {
            // Clearing changed before the update disables the save text, which blocks a second
            // submit while the request runs.
            changed = false;
            updateSaveButton();

            final String name = UiUtils.getTrimmedText(nameField);
            final String address = UiUtils.getTrimmedText(descriptionField);
            // A name that is empty after trimming does nothing, and the save text stays disabled.
            if (UiUtils.isNotEmpty(name)) {
                final Casa activity = (Casa)requireActivity();
                // Creating always builds a fresh SiteGroup for the current domain, and so does a
                // missing site, so site is set from here on.
                if (site == null || creating) {
                    site = new SiteGroup(activity.domain);
                }
                site.siteName = name;
                site.address = address;

                final IndexedCallback callback = new IndexedCallback(this, 0);

                final CloudConnector connector = activity.cloudConnector;
                if (creating) {
                    if (site == null) {
                        callback.onResult(1, null);
                    } else {
                        connector.executeWhenConnected(new SiteCallback(connector, callback, site));
                    }
                    return;
                }

                // Updates are sent only when the connector's domain has a user with a session;
                // otherwise the callback gets status 1 at once.
                if (site != null && connector.domain.user != null && connector.domain.user.session != null) {
                    connector.executeWhenConnected(new SiteCallback(connector, site, callback, 1));
                    return;
                }
                callback.onResult(1, null);
                return;
            }
            return;
        }

        if (v.getId() == R.id.action_name) {
            nameField.requestFocus();
            final Context context = (Casa) requireActivity();
            final TextInputEditText editView = nameField;
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editView, 0);
            return;
        }

        if (v.getId() == R.id.action_description) {
            descriptionField.requestFocus();
            final Context context = (Casa) requireActivity();
            final TextInputEditText editView = descriptionField;
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editView, 0);
            return;
        }

        // Builds the delete confirmation from the name-edit layout; the OK listener receives this
        // fragment, the dialog's text field and code 17.
        if (v.getId() == R.id.action_delete) {
            final LayoutInflater inflater = ((Casa)requireActivity()).getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_edit_name, null);
            final TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.parent_edit_text_name);
            layout.setHint(R.string.add_device_item);
            final TextInputEditText editText = (TextInputEditText) view.findViewById(R.id.edit_text_name);

            final ShapedDialogBuilder builder = UiUtils.createDialog(
                    (Casa) requireActivity(), -1,
                    UiUtils.formatString((Casa) requireActivity(), R.string.dialog_delete_site_title, site.siteName),
                    R.string.dialog_delete_site_message, null,
                    R.string.dialog_button_ok, new DialogClickListener(this, editText, 17),
                    R.string.dialog_button_cancel, null);
            builder.setView(view);
            UiUtils.showDialog((Casa) requireActivity(), "DeleteSite", builder, true);
        }
    }

    /**
     * Ends editing once the cloud has answered: the page leaves the back stack.
     */
    public final void finishEditing() {
        ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Returning false lets the default editor action run after the save text is refreshed.
        updateSaveButton();
        return false;
    }

    @Override
    public final void refresh2() {
        // Builds the help dialog. The first row depends on the mode, and the delete row appears
        // only when the delete button is visible on screen.
        final GridHelpDialog dialog = GridHelpDialog.create((Casa) requireActivity(), parentScreen);
        if (creating) {
            dialog.addTextRow(R.string.toolbar_title_add_site, R.string.help_setup_new_site);
        } else if (site.getRole().includes(KeyRole.RoleManager)) {
            dialog.addTextRow(R.string.toolbar_title_edit_site, R.string.help_setup_edit_site);
        }

        // The name and address rows are always added, whether or not the fields are editable.
        dialog.addIconRow(R.drawable.ic_edit, R.string.help_setup_site_name, UiUtils.tintFilter);
        dialog.addIconRow(R.drawable.ic_edit, R.string.help_setup_site_organization, UiUtils.tintFilter);
        if (getView() != null && getView().findViewById(R.id.action_delete).getVisibility() == View.VISIBLE) {
            dialog.addIconRow(R.drawable.ic_trash, R.string.help_setup_site_delete, UiUtils.tintFilter);
        }
        dialog.show(((Casa) requireActivity()).getSupportFragmentManager(), "SitePageHelp");
    }

    @Override
    public final String toString() {
        return super.toString() + "{user=" + user + ", site=" + site + "} ";
    }
}
