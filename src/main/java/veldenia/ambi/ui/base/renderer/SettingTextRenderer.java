/*
 * Renders an editable text setting, made of a TextInputLayout with its edit field, an optional
 * icon and a label, filled from a SettingTextItem. createView requires the four children and
 * stores them in a FormState. bind sets the text, input type, filters and password toggle, then
 * attaches the item's TextWatcher. attachedListener remembers that watcher so the next bind
 * removes it before changing the text.
 */
package veldenia.ambi.ui.base.renderer;

import app.messaging.FormState;

import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SettingTextItem;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SettingTextRenderer extends Renderer<SettingTextItem> {
	public FormState binding;
	/**
	 * Holds the watcher most recently added to the edit field by bind, or null if none was added.
	 * The next bind uses it to detach that watcher, so an earlier item's watcher does not see this
	 * item's text.
	 */
	private TextWatcher attachedListener;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		SettingTextItem item = (SettingTextItem) data;
		var drawable = item.icon;
		// The icon is hidden when the item has no icon or when it is read-only.
		if (drawable != null && !item.readOnly) {
			((ImageView) binding.third).setImageDrawable(drawable);
			((ImageView) binding.third).setColorFilter(item.colorFilter);
			((ImageView) binding.third).setVisibility(View.VISIBLE);
		}
		else {
			((ImageView) binding.third).setVisibility(View.GONE);
		}

		final var key = item.key;
		((TextView) binding.fourth).setText(TextUtils.isEmpty(key) ? "" : key);

		var title = item.title;
		((TextInputLayout) binding.first).setPlaceholderText(TextUtils.isEmpty(title) ? "" : title);

		// item.value becomes the field's actual text, not a hint. Null or empty gives an empty
		// field.
		if (attachedListener != null) {
			((TextInputEditText) binding.second).removeTextChangedListener(attachedListener);
			attachedListener = null;
		}
		var hint = item.value;
		((TextInputEditText) binding.second).setText(!TextUtils.isEmpty(hint) ? hint : "");

		// Codes 1 to 4 select plain text, number, email address and password input, and the
		// no-suggestions flag is added for codes 1 and 2. Any other code throws
		// NullPointerException after the earlier views are already updated and the old watcher
		// removed.
		int inputType = switch (item.inputType) {
			case 1 -> InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			case 2 -> InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			case 3 -> InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			case 4 -> InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			default -> throw new NullPointerException();
		};
		((TextInputEditText) binding.second).setInputType(inputType);

		var filters = item.filters;
		// Filters are replaced only when the item supplies them. Null leaves in place any filters
		// set by an earlier bind on the recycled field.
		if (filters != null) {
			((TextInputEditText) binding.second).setFilters(filters);
		}

		// Code 4 adds the password visibility toggle. Every other code sets END_ICON_NONE, so a
		// recycled field does not keep the toggle.
		if (item.inputType == 4) {
			((TextInputLayout) binding.first).setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
		}
		else {
			((TextInputLayout) binding.first).setEndIconMode(TextInputLayout.END_ICON_NONE);
		}

		var listener = item.listener;
		// The watcher is added after setText, so filling the field during bind does not trigger
		// it.
		if (listener != null) {
			((TextInputEditText) binding.second).addTextChangedListener(listener);
			attachedListener = listener;
		}
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		View view = layoutInflater.inflate(2131493106, container, false);
		int missingId = 2131297717;
		TextInputLayout layout = (TextInputLayout) ViewFinder.findChildViewById(view, 2131297717);
		if (layout != null) {
			missingId = 2131297718;
			TextInputEditText editText = (TextInputEditText) ViewFinder.findChildViewById(view, 2131297718);
			if (editText != null) {
				missingId = 2131297719;
				ImageView icon = (ImageView) ViewFinder.findChildViewById(view, 2131297719);
				if (icon != null) {
					missingId = 2131297725;
					TextView label = (TextView) ViewFinder.findChildViewById(view, 2131297725);
					if (label != null) {
						ConstraintLayout root = (ConstraintLayout) view;
						binding = new FormState(root, layout, editText, icon, label);
						return root;
					}
				}
			}
		}
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
	}
}
