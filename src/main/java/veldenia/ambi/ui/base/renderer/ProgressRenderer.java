/*
 * Renders a progress row that shows either a Lottie animation or a circular indicator, plus an
 * optional message. createView inflates the layout, requires two guidelines and three content
 * views, and keeps only the content views in binding. bind, which depends on that binding, toggles
 * the views from a ProgressItem.
 */
package veldenia.ambi.ui.base.renderer;

import app.messaging.GenericItemBinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.ProgressItem;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class ProgressRenderer extends Renderer<ProgressItem> {
	public GenericItemBinding binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		ProgressItem item = (ProgressItem) data;
		// When item.visible is true the animation shows and the indicator is hidden; when it is
		// false, the reverse. INVISIBLE rather than GONE keeps the hidden view's space in the
		// layout.
		var indeterminate = item.visible;
		((LottieAnimationView) binding.first).setVisibility(indeterminate ? View.VISIBLE : View.INVISIBLE);
		((CircularProgressIndicator) binding.second).setVisibility(!indeterminate ? View.VISIBLE : View.INVISIBLE);
		var message = item.text;
		var hasMessage = !TextUtils.isEmpty(message);
		// Text is replaced only when the message is non-empty. A null or empty message hides the
		// view but leaves its previous text in place.
		if (hasMessage) {
			((TextView) binding.third).setText(message);
		}
		((TextView) binding.third).setVisibility(hasMessage ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		View view = layoutInflater.inflate(2131492986, container, false);
		int missingId = 2131296653;
		// The two guidelines are only checked for presence. They are not passed into the binding.
		if ((Guideline) ViewFinder.findChildViewById(view, 2131296653) != null) {
			missingId = 2131297343;
			LottieAnimationView animation = (LottieAnimationView) ViewFinder.findChildViewById(view, 2131297343);
			if (animation != null) {
				missingId = 2131297344;
				CircularProgressIndicator indicator = (CircularProgressIndicator) ViewFinder.findChildViewById(view, 2131297344);
				if (indicator != null) {
					missingId = 2131297345;
					TextView message = (TextView) ViewFinder.findChildViewById(view, 2131297345);
					if (message != null) {
						missingId = 2131297635;
						if ((Guideline) ViewFinder.findChildViewById(view, 2131297635) != null) {
							ConstraintLayout root = (ConstraintLayout) view;
							binding = new GenericItemBinding(root, animation, indicator, message, 10);
							return root;
						}
					}
				}
			}
		}
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
	}
}
