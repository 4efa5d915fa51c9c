/*
 * Renders a WiFi credentials form with SSID and password inputs and a submit button. createView
 * requires six views but keeps only the button and the two inputs in a GenericItemBinding. bind
 * fills the fields from the item, swaps in a new TextFieldWatcher built from this renderer and the
 * item, shows the password error, and sets the button's click handler. updateButtonState then
 * enables the button only when both fields hold text.
 */
package veldenia.ambi.ui.main.gateway.renderer;


import app.ui.listeners2.ItemClickListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;
import app.core.CacheHelper;
import app.messaging.GenericItemBinding;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.ui.listeners.TextFieldWatcher;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.gateway.items.WiFiItem;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class WiFiRenderer extends Renderer<WiFiItem> {

    /**
     * Slots used throughout: view1 is the button, view2 the password input and view3 the SSID
     * input.
     */
    public GenericItemBinding binding;

    /**
     * The single watcher attached to both inputs by the latest bind; it is kept so the next bind
     * can detach it.
     */
    private TextFieldWatcher currentWatcher;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.view_wifi_item, parent, false);
        int id = 2131296436;
        Button button = (Button) ViewFinder.findChildView(root, 2131296436);
        if (button != null) {
            id = 2131296438;
            if ((FrameLayout) ViewFinder.findChildView(root, 2131296438) != null) {
                id = 2131297313;
                TextInputEditText passwordInput = (TextInputEditText) ViewFinder.findChildView(root, 2131297313);
                if (passwordInput != null) {
                    id = 2131297314;
                    if ((TextInputLayout) ViewFinder.findChildView(root, 2131297314) != null) {
                        id = 2131297628;
                        TextInputEditText ssidInput = (TextInputEditText) ViewFinder.findChildView(root, 2131297628);
                        if (ssidInput != null) {
                            id = 2131297629;
                            if ((TextInputLayout) ViewFinder.findChildView(root, 2131297629) != null) {
                                ConstraintLayout layout = (ConstraintLayout) root;
                                // The FrameLayout and both TextInputLayouts are only checked for
                                // presence and are not stored.
                                binding = new GenericItemBinding(layout, button, passwordInput, ssidInput, 20);
                                return layout;
                            }
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    @Override
    public final void bind(ViewHolder viewHolder, Object object) {
        WiFiItem item = (WiFiItem) object;
        // Null on the first bind; afterwards the old watcher, tied to an earlier item, is detached
        // so it does not receive edits meant for this item and watchers do not pile up on reused
        // fields.
        if (currentWatcher != null) {
            ((TextInputEditText)binding.view3).removeTextChangedListener(currentWatcher);
            ((TextInputEditText)binding.view2).removeTextChangedListener(currentWatcher);
        }
        TextFieldWatcher watcher = new TextFieldWatcher(this, item);
        currentWatcher = watcher;
        String ssid = item.ssid;
        // Only a non-empty SSID overwrites the field; a null or empty value leaves the field's
        // current text as it is.
        if (!TextUtils.isEmpty(ssid)) {
            ((TextInputEditText)binding.view3).setText(ssid);
        }
        ((TextInputEditText)binding.view3).addTextChangedListener(watcher);
        String password = item.password;
        if (!TextUtils.isEmpty(password)) {
            ((TextInputEditText)binding.view2).setText(password);
        }
        String error = item.passwordError;
        // A null or empty error clears any error shown earlier on the password field.
        if (!TextUtils.isEmpty(error)) {
            ((TextInputEditText)binding.view2).setError(error);
        } else {
            ((TextInputEditText)binding.view2).setError(null);
        }
        ((TextInputEditText)binding.view2).addTextChangedListener(watcher);
        CacheHelper action = item.action;
        // Without an action, this bind clears the button's click listener.
        if (action != null) {
            ((Button)binding.view1).setOnClickListener(new ItemClickListener(this, 1, action));
        } else {
            ((Button)binding.view1).setOnClickListener(null);
        }
        // Runs after both fields are filled, so the button state matches the text just loaded.
        updateButtonState();
    }

    /**
     * getText can return null, in which case an empty string is returned so callers can test
     * length safely.
     */
    public static String getTextOrEmpty(TextInputEditText editText) {
        return editText.getText() != null ? editText.getText().toString() : "";
    }

    // The button is usable only when both fields hold text
    public final void updateButtonState() {
        // Both inputs must be non-empty: an SSID of "Home" with an empty password leaves the
        // button disabled and not clickable.
        boolean isEnabled = !TextUtils.isEmpty(getTextOrEmpty((TextInputEditText)binding.view3)) &&
                !TextUtils.isEmpty(getTextOrEmpty((TextInputEditText)binding.view2));
        ((Button)binding.view1).setEnabled(isEnabled);
        ((Button)binding.view1).setClickable(isEnabled);
    }

}
