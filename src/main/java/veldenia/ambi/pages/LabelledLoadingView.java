/*
 * Overlay view that shows a progress bar and a text label, inflated from a layout whose three
 * required children are checked when it is built. It consumes every touch, so views beneath it get
 * none while it is attached. setLabelText fills the label only while it is empty, so the first
 * text stays until hide clears it. hide also removes the insets listener from the window's decor
 * view, detaches the view and calls the callback with true.
 */
package veldenia.ambi.pages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bluetooth.gatt.DoneCallback;
import app.core.CacheHelper;
import app.check.ViewFinder;
import app.window.InsetsHelper;
import app.window.ViewCompatHelper;
import app.task.TaskQueue;
import veldenia.ambi.ui.Casa;

import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class LabelledLoadingView extends FrameLayout implements View.OnTouchListener {
	public final CacheHelper binding;
	public Supplier disableCondition;
	public final TaskQueue viewPool = new TaskQueue(5);
	public final TaskQueue holderPool = new TaskQueue(5);

	public LabelledLoadingView(Context context) {
		super(context);
		View viewInflate =
			LayoutInflater.from(context).inflate(2131493120, this, false);
		addView(viewInflate);
		// i tracks the ID being checked, so the error below names the first missing child. For
		// example, a layout with the progress bar but no text view reports the name of 2131297689.
		int i = 2131297688;
		if (((ProgressBar) ViewFinder.findChildViewById(viewInflate, 2131297688)) != null) {
			i = 2131297689;
			TextView textView = (TextView) ViewFinder.findChildViewById(viewInflate, 2131297689);
			if (textView != null) {
				i = 2131297687;
				if (((LinearLayout) ViewFinder.findChildViewById(viewInflate, 2131297687)) != null) {
					RelativeLayout relativeLayout = (RelativeLayout) viewInflate;
					// hide and setLabelText cast binding.value to TextView, so it must hold this
					// label.
					this.binding = new CacheHelper(12, textView);
					textView.setText((CharSequence) null);
					setOnTouchListener(this);
					return;
				}
			}
		}
		String str = "Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i));
		// A missing child fails construction with NullPointerException.
		throw new NullPointerException(str);
	}

	public final void hide(Casa casa, DoneCallback doneCallback) {
		((TextView) this.binding.value).setText((CharSequence) null);
		View decorView = casa.getWindow().getDecorView();
		WeakHashMap weakHashMap = ViewCompatHelper.tagMap;
		// Clears the insets listener on the decor view of the window that hosts the overlay.
		InsetsHelper.setListener(decorView, null);
		// Detaching only happens when there is a ViewGroup parent; otherwise the view is left as
		// it is.
		if (getParent() != null && (getParent() instanceof ViewGroup)) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (doneCallback != null) {
			// A null callback is skipped; otherwise it always receives true.
			doneCallback.onDone(true);
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes every touch event.
		return true;
	}

	public void setDisableCondition(Supplier<Boolean> supplier) {
		this.disableCondition = supplier;
	}

	public void setLabelText(String str) {
		// Example: setLabelText("A") then setLabelText("B") still shows "A", until hide clears the
		// text.
		if (TextUtils.isEmpty(((TextView) this.binding.value).getText())) {
			((TextView) this.binding.value).setText(str);
		}
	}
}
