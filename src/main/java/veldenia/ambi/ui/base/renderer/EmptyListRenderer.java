/*
 * Renders the placeholder row shown for an empty list, with an image, a text with clickable spans
 * and an optional button. createView inflates the layout, checks that the button, image and text
 * children exist, and stores them in binding. bind then fills those views from an EmptyListItem.
 * bind reads binding, so createView must have run on the same renderer instance first. The image
 * is drawn at 30% opacity, and the button shows only when the item has both a label and a click
 * listener.
 */
package veldenia.ambi.ui.base.renderer;

import app.messaging.GenericItemBinding;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.EmptyListItem;

import java.util.List;

import app.check.ViewFinder;

import spans.TextSpan;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class EmptyListRenderer extends Renderer<EmptyListItem> {

	public GenericItemBinding binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		EmptyListItem item = (EmptyListItem) data;
		var icon = item.drawable;
		((ImageView) binding.second).setImageDrawable(icon);
		// A value of -1 in item.message means no tint, and any other value is used as the color
		// filter. Clearing the filter in the else branch removes a tint left over from an earlier
		// bind of a recycled view.
		if (item.message != -1) {
			((ImageView) binding.second).setColorFilter(item.message);
		}
		else {
			((ImageView) binding.second).clearColorFilter();
		}
		((ImageView) binding.second).setAlpha(0.3f);

		var spannable = new SpannableString(item.text);
		// Each span covers start to end with INCLUSIVE_EXCLUSIVE flags. LinkMovementMethod is set
		// so clickable spans react to taps. A start or end outside the text makes setSpan throw.
		for (TextSpan span : (List<TextSpan>) item.list) {
			spannable.setSpan(span.what, span.start, span.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		((TextView) binding.third).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) binding.third).setText(spannable, TextView.BufferType.SPANNABLE);

		var subtitle = item.subtext;
		// The early return leaves the button gone. Its earlier text and listener stay on it but
		// can't be reached while it is hidden.
		if (TextUtils.isEmpty(subtitle) || item.onClickListener == null) {
			((Button) binding.first).setVisibility(View.GONE);
			return;
		}
		((Button) binding.first).setText(subtitle);
		((Button) binding.first).setOnClickListener(item.onClickListener);
		((Button) binding.first).setVisibility(View.VISIBLE);
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(2131492985, parent, false);
		// missingId is set before each lookup, so the exception names the first child that was not
		// found. Every child must be present before the root is cast and bound.
		int missingId = 2131296638;
		Button button = (Button) ViewFinder.findChildViewById(view, 2131296638);
		if (button != null) {
			missingId = 2131296639;
			ImageView icon = (ImageView) ViewFinder.findChildViewById(view, 2131296639);
			if (icon != null) {
				missingId = 2131296640;
				TextView message = (TextView) ViewFinder.findChildViewById(view, 2131296640);
				if (message != null) {
					ConstraintLayout root = (ConstraintLayout) view;
					binding = new GenericItemBinding(root, button, icon, message, 9);
					return root;
				}
			}
		}
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
	}
}
