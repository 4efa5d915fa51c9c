/*
 * Account screen with three modes chosen by user and newUser: no user means login, newUser means
 * registering the bound UserAccount, and otherwise the domain's current account is edited.
 * createChildView binds the user and inflates a layout, then onPrepareStart looks up and fills the
 * six text fields once per binding and toggles the mode-specific sections on every call. Each edit
 * sets changed and calls updateSaveButton, which validates the fields and enables the toolbar
 * "save" action. onClick sends save as a CloudConnector create, update or login request answered
 * by a ResultHandler, and routes the other action labels to registration, clearing the domain's
 * user, deletion, a request by name or the privileges page.
 */
package veldenia.ambi.pages;

import app.ui.dialog.ShapedDialogBuilder;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cloud.network.LoginTask;
import app.cloud.network.UserCallback;
import app.cloud.network.UserNetworkRequest;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.log.KeyboardLayoutListener;
import app.model.UserAccount;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class UserEditPage extends BaseScreenFragment implements Refreshable {

    /**
     * Account being shown, where null selects login mode; a save copies the field texts into this
     * object before the request is sent.
     */
    public UserAccount user;
    /**
     * True when registering; every field then becomes required and the strength meter is shown.
     */
    public boolean newUser;

    /**
     * Cached inflated layout, cleared by bindUser, reattach and onDestroy.
     */
    public View rootView;

    public TextInputEditText nameInput;
    public TextInputEditText passwordInput;
    public PasswordStrengthView passwordStrength;

    public TextInputEditText lastNameInput;
    public TextInputEditText emailInput;
    public TextInputEditText phoneInput;
    public TextInputEditText addressInput;

    /**
     * Set by any text change and cleared on save or rebind; save stays disabled while it is false.
     */
    public boolean changed;

    @Override
    public final void onPrepareStart() {
        View layout = getView();
        if (layout == null) {
            return;
        }

        // nameInput doubles as the marker that this binding's views are wired, and bindUser nulls
        // it, so the lookups below run once per binding.
        if (nameInput == null) {
            Casa PActivity = (Casa)requireActivity();
            nameInput = layout.findViewById(2131297816);
            // Fields are filled from differently named properties: nameInput from email,
            // lastNameInput from firstName, emailInput from lastName, phoneInput from company and
            // addressInput from mobile; the save branch writes them back the same way.
            nameInput.setText(user != null ? user.email : "");
            nameInput.setHint(2131821976);
            nameInput.addTextChangedListener(this);
            nameInput.setOnEditorActionListener(this);

            passwordInput = layout.findViewById(2131297828);
            // The password is never prefilled; only its hint changes with the mode.
            passwordInput.setHint(user != null && !newUser ? 2131821975 : 2131821976);
            passwordInput.addTextChangedListener(this);
            passwordInput.setOnEditorActionListener(this);

            lastNameInput = layout.findViewById(2131297819);
            lastNameInput.setText(user != null ? user.firstName : "");
            lastNameInput.setHint(2131821975);
            lastNameInput.addTextChangedListener(this);
            lastNameInput.setOnEditorActionListener(this);

            emailInput = layout.findViewById(2131297823);
            emailInput.setText(user != null ? user.lastName : "");
            emailInput.setHint(2131821975);
            emailInput.addTextChangedListener(this);
            emailInput.setOnEditorActionListener(this);

            phoneInput = layout.findViewById(2131297812);
            phoneInput.setText(user != null ? user.company : "");
            phoneInput.setHint(2131821975);
            phoneInput.addTextChangedListener(this);
            phoneInput.setOnEditorActionListener(this);

            addressInput = layout.findViewById(2131297826);
            addressInput.setText(user != null ? user.mobile : "");
            addressInput.setHint(2131821975);
            addressInput.addTextChangedListener(this);
            addressInput.setOnEditorActionListener(this);

            passwordStrength = layout.findViewById(2131297830);
            // The meter is seeded from the current password text and only shown when registering.
            passwordStrength.update(PActivity, UiUtils.textOf(passwordInput));
            ((ProgressBar) passwordStrength.binding.progress).setVisibility(newUser ? View.VISIBLE : View.GONE);

            layout.findViewById(2131297829).setVisibility(newUser ? View.VISIBLE : View.GONE);

            // Each action label sends taps to onClick, which tells them apart by view id, and gets
            // the activity's tint.
            for (int id : new int[]{2131297831, 2131297815, 2131297825, 2131297821, 2131297814}) {
                TextView view = layout.findViewById(id);
                view.setOnClickListener(this);
                PActivity.ui.updateViewTint(view, true, false);
            }
        }

        // These run on every call: the sections show when an account is bound, when an existing
        // one is edited, and in login mode, respectively.
        layout.findViewById(2131297822).setVisibility(user != null ? View.VISIBLE : View.GONE);
        layout.findViewById(2131297811).setVisibility(user != null && !newUser ? View.VISIBLE : View.GONE);
        layout.findViewById(2131297818).setVisibility(user == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");
        // Outside registration the domain's current user is bound, which may be null and so gives
        // login mode; registration keeps the UserAccount set by the new-user action.
        bindUser(newUser ? user : ((Casa)requireActivity()).domain.user, newUser);
        // bindUser has just cleared rootView, so a new layout is inflated on each call and gets
        // its own KeyboardLayoutListener.
        if (rootView == null || rootView.getParent() != null) {
            rootView = inflater.inflate(2131493139, container, false);
            View v = rootView;
            Casa activity = (Casa)requireActivity();
            v.addOnLayoutChangeListener(new KeyboardLayoutListener(activity, this));
        }
        return rootView;
    }

    @Override
    public final void reattach() {
        rootView = null;
        super.reattach();
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();

        PageActionBar toolbar = obtainToolbarController();
        if (toolbar != null) {
            toolbar.setTitleRes(newUser ? 2131822372 : 2131822305);
        }
        updateSaveButton();
    }

    /**
     * Returns whether one field passes the mode rules, and a failing field may get an error text
     * and take focus. When registering, any blank field fails with 2131821010 before the id
     * checks, so a blank password gets that message rather than the strength one. Otherwise the
     * name field must pass isValidUserName without an error text, the password must be non-empty
     * and, when registering, strong enough, and all other fields pass. For example, editing an
     * account while the password field is empty keeps save disabled.
     */
    public final boolean validateField(TextInputEditText view) {
        boolean valid = true;
        Casa PActivity = (Casa)requireActivity();
        String value = UiUtils.textOf(view);
        int id = view.getId();
        if (newUser && UiUtils.isBlank(value)) {
            view.setError(UiUtils.getString(PActivity, 2131821010));
            view.requestFocus();
            valid = false;
        }
        else if (2131297816 == id) {
            if (!UiUtils.isValidUserName(value)) {
                valid = false;
            }
        }
        else if (2131297828 == id) {
            if (TextUtils.isEmpty(value)) {
                valid = false;
            }
            else if (newUser && passwordStrength.isInvalid()) {
                view.setError(UiUtils.getString(PActivity, 2131821665));
                view.requestFocus();
                valid = false;
            }
            else {
                // A non-empty, acceptable password clears any earlier error on the field.
                view.setError(null);
            }
        }
        return valid;
    }

    public final void updateSaveButton() {
        // Until onPrepareStart has wired the fields, validation would dereference null views, so
        // nothing is shown.
        if (nameInput == null) {
            return;
        }
        // Label by mode: new user, existing user, login.
        int button_text = newUser ? 2131820651 : user != null ? 2131820697 : 2131820674;
        // && short-circuits: with changed false no field is validated, so no error text or focus
        // change appears, and after the first failing field the rest are skipped, so at most one
        // field gets a new error per pass.
        boolean enabled = changed && validateField(nameInput) && validateField(passwordInput) && validateField(lastNameInput) && validateField(emailInput) && validateField(phoneInput) && validateField(addressInput);
        PageActionBar toolbar = obtainToolbarController();
        if (toolbar != null) {
            Casa PActivity = (Casa)requireActivity();
            // The "save" tag makes this button land in onClick's save branch.
            toolbar.showTrailingText(UiUtils.getString(PActivity, button_text), "save", null, this, enabled);
        }
    }

    public final void bindUser(UserAccount user, boolean newUser) {
        // Clearing every view reference makes the next onPrepareStart rebuild the fields and
        // refill them from the new user, and resetting changed makes save start disabled.
        rootView = null;
        nameInput = null;
        passwordInput = null;
        passwordStrength = null;
        lastNameInput = null;
        emailInput = null;
        phoneInput = null;
        addressInput = null;
        changed = false;

        this.user = user;
        this.newUser = newUser;
    }

    public final void showErrorAlert(int message) {
        UiUtils.suppressAlerts = false;
        Casa PActivity = (Casa)requireActivity();
        UiUtils.showAlert(PActivity, "UserPageAlert", -1, message, 2131820677, null, -1, null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        user = null;
        rootView = null;
        nameInput = null;
        passwordInput = null;
        passwordStrength = null;
        lastNameInput = null;
        emailInput = null;
        phoneInput = null;
        addressInput = null;
        changed = false;
        newUser = false;
    }

    @Override
    public final void onTextValue(String value) {
        changed = true;

        String password = UiUtils.textOf(passwordInput);
        // The reported text is compared with the password field's text rather than checked by
        // source, so the meter refreshes whenever the new text equals the current password.
        if (TextUtils.equals(value, password)) {
            passwordStrength.update((Casa) requireActivity(), password);
        }
        updateSaveButton();
    }

    @Override
    public final void onStop() {
        super.onStop();
        Casa activity = (Casa)requireActivity();
        UiUtils.hideKeyboard(getView(), activity, this.parentScreen);
    }

    @Override
    public final void onClick(View view) {
        Casa activity = (Casa)requireActivity();
        UiUtils.hideKeyboard(getView(), activity, this.parentScreen);

        if (view.getTag() == "back") {
            activity.getSupportFragmentManager().popBackStack();
        }
        else if (view.getTag() == "save") {
            // Clearing changed before sending disables save, so a second tap cannot resend while
            // the request runs; if the email check below fails, save stays disabled until the next
            // edit.
            changed = false;
            updateSaveButton();
            if (user != null) {
                if (nameInput != null) {
                    String name = UiUtils.textOf(nameInput);
                    String password = UiUtils.textOf(passwordInput);
                    String lastName = UiUtils.textOf(lastNameInput);
                    String email = UiUtils.textOf(emailInput);
                    String phone = UiUtils.textOf(phoneInput);
                    String address = UiUtils.textOf(addressInput);

                    // Saving an account needs the name field to hold a valid email, or nothing is
                    // sent.
                    if (UiUtils.isValidEmail(name)) {
                        ResultHandler operation;
                        user.email = name;
                        user.password = password;
                        user.lastName = email;
                        user.firstName = lastName;
                        user.company = phone;
                        user.mobile = address;

                        // Registration sends UserCallback kind 2 answered by ResultHandler kind 0,
                        // while an existing account sends kind 0 answered by ResultHandler kind 1.
                        if (newUser) {
                            CloudConnector connector = activity.cloudConnector;
                            operation = new ResultHandler(this, 0);
                            connector.getClass();
                            if (user == null) {
                                operation.onResult(1, null);
                            } else {
                                connector.executeWhenConnected(new UserCallback(connector, user, operation, 2));
                            }
                        } else {
                            CloudConnector connector = activity.cloudConnector;
                            operation = new ResultHandler(this, 1);
                            connector.getClass();
                            if (user == null) {
                                operation.onResult(1, null);
                            } else {
                                connector.executeWhenConnected(new UserCallback(connector, user, operation, 0));
                            }
                        }
                    }
                }
            }
            else if (nameInput != null) {
                // Login needs a valid email and a non-empty password, then sends a LoginTask
                // answered by ResultHandler kind 3.
                String name = UiUtils.textOf(nameInput);
                String password = UiUtils.textOf(passwordInput);
                if (UiUtils.isValidEmail(name) && !TextUtils.isEmpty(password)) {
                    CloudConnector connector = activity.cloudConnector;
                    ResultHandler response = new ResultHandler(this, 3);
                    connector.getClass();
                    if (name == null || password == null) {
                        response.onResult(1, null);
                    } else {
                        connector.executeWhenConnected(new LoginTask(connector, password, name, response, 0));
                    }
                }
            }
        }
        else if (view.getId() == 2131297814) {
            // Starts registration with a fresh UserAccount for the domain, then reattaches the
            // page around it.
            Domain domain = activity.domain;
            domain.getClass();
            bindUser(new UserAccount(domain), true);
            reattach();
        }
        else if (view.getId() == 2131297825) {
            // Unbinds the page, clears the domain's user, then returns to the splash screen.
            bindUser(null, false);
            activity.domain.setUser(null);
            activity.ui.returnToSplash(null);
        }
        else if (view.getId() == 2131297815) {
            // Deletion needs a bound account; the dialog names its email and passes its text field
            // to DialogClickListener with 26.
            if (user != null) {
                View dialog_view = activity.getLayoutInflater().inflate(2131492941, null);
                ((TextInputLayout) dialog_view.findViewById(2131297314)).setHint(2131821978);

                TextInputEditText edittext = dialog_view.findViewById(2131297313);

                ShapedDialogBuilder builder = UiUtils.createDialog(activity, -1,
                        UiUtils.formatString(activity, 2131821642, user.email),
                    2131821651, null, 2131820677, new DialogClickListener(this, edittext, 26), 2131820638, null);
                builder.setView(dialog_view);
                UiUtils.showDialog(activity, "DeleteUser", builder, true);
            }
        }
        else if (view.getId() == 2131297821) {
            // Sends UserNetworkRequest kind 2 for the name field's email, answered by
            // ResultHandler kind 2; an invalid email shows alert 2131822381 instead.
            if (nameInput != null) {
                String name = UiUtils.textOf(nameInput);
                if (UiUtils.isValidEmail(name)) {
                    CloudConnector connector = activity.cloudConnector;
                    ResultHandler response = new ResultHandler(this, 2);
                    connector.getClass();
                    if (name == null) {
                        response.onResult(1, null);
                    } else {
                        connector.executeWhenConnected(new UserNetworkRequest(connector, name, response, 2));
                    }
                }
                else {
                    showErrorAlert(2131822381);
                }
            }
        }
        else if (view.getId() == 2131297831) {
            UI.openPage(activity, "UserPrivilegesPage", UserPrivilegesPage.class, true, true, this.parentScreen, null, null);
        }
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false keeps the IME action's default handling.
        updateSaveButton();
        return false;
    }

    @Override
    public final void refresh2() {
        Casa activity = (Casa)requireActivity();

        // The first help row follows the same three modes and labels as the save button.
        GridHelpDialog dialog = GridHelpDialog.create(activity, this.parentScreen);
        if (newUser) {
            dialog.addTextRow(2131820651, 2131821415);
        } else if (user != null) {
            dialog.addTextRow(2131820697, 2131821427);
        } else {
            dialog.addTextRow(2131820674, 2131821419);
        }

        LightingColorFilter icon_filter = UiUtils.iconFilter;
        dialog.addIconRow(2131231031, 2131821417, icon_filter);
        dialog.addIconRow(2131231069, 2131821421, icon_filter);
        // Registration adds nothing beyond the two common rows, editing adds three and login adds
        // two.
        if (user != null) {
            if (!newUser) {
                dialog.addIconRow(2131231083, 2131821422, icon_filter);
                dialog.addIconRow(2131231023, 2131821416, icon_filter);
                dialog.addIconRow(2131231022, 2131821420, icon_filter);
            }
        } else {
            dialog.addIconRow(2131231069, 2131821418, icon_filter);
            dialog.addIconRow(2131231073, 2131821415, icon_filter);
        }
        dialog.show(activity.getSupportFragmentManager(), "UserPageHelp");
    }

    @Override
    public final String toString() {
        return super.toString() + "{user=" + user + "} ";
    }
}
