/*
 * Renders a section footer that shows either a text with clickable spans or, when there is no
 * text, a separate view in its place. createView takes its binding from
 * GenericItemBinding.inflateFooter and returns the ConstraintLayout held in first. bind fills
 * second and toggles third.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SectionFooterItem;

import java.util.ArrayList;

import spans.TextSpan;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SectionFooterRenderer extends Renderer<SectionFooterItem> {

	public GenericItemBinding binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		SectionFooterItem item = (SectionFooterItem) data;
		var text = item.description;
		var children = item.items;

		// Exactly one of the two views is visible. With text, second shows and third is gone. With
		// null or empty text it is the reverse, and second keeps its old text.
		var visibility = !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE;
		if (visibility == View.VISIBLE) {
			var spannable = new SpannableString(text);
			// item.items is cast to an ArrayList of TextSpan. Each span is applied from start to
			// end, and LinkMovementMethod lets clickable spans respond to taps.
			for (TextSpan span : (ArrayList<TextSpan>) children) {
				spannable.setSpan(span.what, span.start, span.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			((TextView) binding.second).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) binding.second).setText(spannable, TextView.BufferType.SPANNABLE);
		}
		((TextView) binding.second).setVisibility(visibility);
		((View) binding.third).setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup parent) {
		binding = GenericItemBinding.inflateFooter(inflater, parent);
		return (ConstraintLayout) binding.first;
	}
}
