/*
 * Builds a form for creating or editing a key entry: a name field, a password field with a live
 * strength indicator, and a single-choice list of roles, then checks the input and stores it.
 * createChildView inflates the layout, onPrepareStart fills the fields from entry (or leaves them
 * blank when entry is null) and builds one row per role, and updateRoleChecks shows the check mark
 * only on the row whose tag equals role. The fragment itself is the text, editor-action and click
 * listener for all these views, so onClick dispatches on the tapped view's tag: "back" pops the
 * screen, "done" validates and saves through keyStore, and a KeyRole tag changes the selection.
 * keyStore must be assigned before "done" is tapped, and entry and requirePassword before the
 * screen is prepared.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.KeyEntry;
import app.model.KeyRole;
import app.model.KeyStore;
import app.log.DeviceLog;
import app.log.KeyboardLayoutListener;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

public class AccountFormFragment extends BaseScreenFragment {
    /**
     * Receives the saved entry in onClick; nothing in this class assigns it.
     */
    public KeyStore keyStore;
    /**
     * Entry being edited, or null for a new one; it supplies the initial name, password and role
     * and is handed to addEntry together with the new values.
     */
    public KeyEntry entry;
    public TextInputEditText nameEdit;
    public TextInputEditText passwordEdit;
    public PasswordStrengthView strengthView;
    /**
     * Selected role; it starts as entry's role (or RoleUser) and is replaced when a role row is
     * tapped.
     */
    public KeyRole role;
    /**
     * When true, the password field gets a hint and the done handler rejects an empty, invalid or
     * weak password; when false, any password including an empty one is accepted.
     */
    public boolean requirePassword;

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");

        View view = inflater.inflate(2131492981, container, false);
        Casa casa = (Casa) this.requireActivity();
        // Every layout change of this screen's root view is reported to KeyboardLayoutListener
        // together with the activity and this fragment.
        view.addOnLayoutChangeListener(new KeyboardLayoutListener(casa, this));

        return view;
    }

    @Override
    public final void onPrepareStart() {
        View view = this.getView();
        // Nothing to fill before the view exists; every lookup below goes through it.
        if (view == null) {
            return;
        }

        this.nameEdit = (TextInputEditText) view.findViewById(2131296878);
        this.nameEdit.setText(this.entry == null ? "" : this.entry.name);
        this.nameEdit.setHint(2131821976);
        // Both fields report to this fragment, but afterTextChanged only reacts to the password
        // field.
        this.nameEdit.addTextChangedListener(this);
        this.nameEdit.setOnEditorActionListener(this);
        this.passwordEdit = (TextInputEditText) view.findViewById(2131296880);
        this.passwordEdit.setText(this.entry == null ? "" : this.entry.password);
        // With requirePassword false the hint is empty, so the field carries no prompt.
        this.passwordEdit.setHint(this.requirePassword ? UiUtils.getString(((Casa) this.requireActivity()), 2131821976) : "");
        this.passwordEdit.addTextChangedListener(this);
        this.passwordEdit.setOnEditorActionListener(this);
        this.strengthView = (PasswordStrengthView) view.findViewById(2131296882);
        // Seeds the strength indicator with the initial password so it is right before any typing.
        this.strengthView.update(((Casa) this.requireActivity()), UiUtils.textOf(this.passwordEdit));
        KeyEntry current = this.entry;
        this.role = current == null ? KeyRole.RoleUser : current.role;
        ViewGroup group = (ViewGroup) view.findViewById(2131296883);
        // Cleared first so that preparing the screen again does not duplicate the role rows.
        group.removeAllViews();

        KeyRole[] roles = KeyRole.values();
        int count = roles.length;
        int index = 0;
        while (index < count) {
            KeyRole value = roles[index];
            View row = null;
            // RoleDenied gets no row; if the edited entry already has that role, it stays selected
            // with no row showing a check.
            if (value != KeyRole.RoleDenied) {
                row = ((Casa) this.requireActivity()).getLayoutInflater().inflate(2131493049, null);
                row.findViewById(2131297174).setVisibility(View.GONE);
                // The role itself is the tag, so onClick and updateRoleChecks can match a row
                // against role by reference.
                row.setTag(value);
                row.setOnClickListener(this);
                ImageView icon = (ImageView) row.findViewById(2131297177);
                icon.setImageResource(2131231083);
                ((Casa) this.requireActivity()).ui.updateViewTint(icon, true, false);

                ((TextView) row.findViewById(2131297178)).setText(KeyRole.label(((Casa) this.requireActivity()), value));
                ((TextView) row.findViewById(2131297176)).setVisibility(View.GONE);

                // Check mark that updateRoleChecks shows only on the selected row.
                ImageView check = (ImageView) row.findViewById(2131297175);
                check.setImageResource(2131231010);
                check.setColorFilter(UiUtils.accentColor);
            }

            if (row != null) {
                group.addView(row);
            }

            ++index;
        }

        // Marks the initial role once all rows exist.
        this.updateRoleChecks();
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = this.obtainToolbarController();
        // Without a toolbar controller no title or button is set.
        if (actionBar == null) {
            return;
        }

        actionBar.setTitleRes(2131821840);
        // The trailing button carries the tag "done" and this fragment as its listener, so tapping
        // it reaches the done branch of onClick.
        actionBar.showTrailingText(UiUtils.getString(((Casa) this.requireActivity()), 2131820659), "done", null, this, Boolean.valueOf(true));
    }

    public final void updateRoleChecks() {
        View view = this.getView();
        if (view == null) {
            return;
        }

        ViewGroup group = (ViewGroup) view.findViewById(2131296883);
        int childCount = group.getChildCount();
        int index = 0;
        while (index < childCount) {
            View child = group.getChildAt(index);
            // Enum constants are single instances, so comparing the tag with role by reference is
            // exact.
            boolean selected = child.getTag() == this.role;
            // 4 and 0 are View.INVISIBLE and View.VISIBLE; INVISIBLE keeps the check's space, so
            // the row text does not shift when the selection moves.
            int visibility = 4;
            if (selected) {
                visibility = 0;
            }

            child.findViewById(2131297175).setVisibility(visibility);
            ++index;
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Compared by reference with the password field's Editable, so typing a name does not
        // recompute the strength.
        if (editable == this.passwordEdit.getText()) {
            this.strengthView.update(((Casa) this.requireActivity()), UiUtils.textOf(this.passwordEdit));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Hides the soft keyboard when the screen is no longer visible.
        UiUtils.hideKeyboard(this.getView(), ((Casa) this.requireActivity()), this.parentScreen);
    }

    @Override
    public final void onClick(View view) {
        UiUtils.hideKeyboard(this.getView(), ((Casa) this.requireActivity()), this.parentScreen);
        if (view.getTag() == "back") {
            ((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }

        if (view.getTag() == "done") {
            // A null nameEdit means onPrepareStart never ran; then "done" does nothing.
            if (this.nameEdit != null) {
                String name = UiUtils.textOf(this.nameEdit);
                String password = UiUtils.textOf(this.passwordEdit);
                // The name is checked first, then up to three password checks apply only when
                // requirePassword is set; the first failure sets an error, focuses that field and
                // aborts, so with requirePassword false and an empty password the entry is still
                // saved.
                if (!UiUtils.hasText(name)) {
                    this.nameEdit.setError(UiUtils.getString(((Casa) this.requireActivity()), 2131821976));
                    this.nameEdit.requestFocus();
                    return;
                }

                this.nameEdit.setError(null);
                if (!UiUtils.hasText(password) && this.requirePassword) {
                    this.passwordEdit.setError(UiUtils.getString(((Casa) this.requireActivity()), 2131821978));
                    this.passwordEdit.requestFocus();
                    return;
                }

                if (UiUtils.isInvalidPassword(password) && this.requirePassword) {
                    this.passwordEdit.setError(UiUtils.getString(((Casa) this.requireActivity()), 2131821010));
                    this.passwordEdit.requestFocus();
                    return;
                }

                if (this.strengthView.isInvalid() && this.requirePassword) {
                    this.passwordEdit.setError(UiUtils.getString(((Casa) this.requireActivity()), 2131821665));
                    this.passwordEdit.requestFocus();
                    return;
                }

                this.passwordEdit.setError(null);
                // A fresh 16-byte random value goes to addEntry on every save, including when an
                // existing entry is edited.
                byte[] bytes = UiUtils.randomBytes(16);
                this.keyStore.addEntry(bytes, password, this.role, name, this.entry);
                ((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
            }

            return;
        }

        // A role row was tapped: select its role and move the check mark.
        if ((view.getTag() instanceof KeyRole)) {
            this.role = (KeyRole) view.getTag();
            this.updateRoleChecks();
        }
    }
}
