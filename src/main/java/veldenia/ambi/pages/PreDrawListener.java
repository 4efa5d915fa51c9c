/*
 * One-shot pre-draw listener that starts a postponed fragment enter transition once the group is
 * about to draw. The kind chooses the fragment type the target is cast to: 0 is PhotoGalleryPage,
 * 1 is EditPage and any other value is RecyclerPage. A target that does not match its kind throws
 * ClassCastException.
 */
package veldenia.ambi.pages;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	public final int kind;
	public final BaseScreenFragment target;
	public final ViewGroup group;

	public PreDrawListener(BaseScreenFragment screenFragment, ViewGroup group, int kind)
	{
		this.kind = kind;
		this.target = screenFragment;
		this.group = group;
	}

	/**
	 * The listener removes itself before starting the transition, so later frames do not start it
	 * again. It returns true so the current frame is still drawn.
	 */
	@Override
	public final boolean onPreDraw()
	{
		switch (kind)
		{
			case 0:
				this.group.getViewTreeObserver().removeOnPreDrawListener(this);
				((PhotoGalleryPage) this.target).startPostponedEnterTransition();
				return true;
			case 1:
				this.group.getViewTreeObserver().removeOnPreDrawListener(this);
				((EditPage) this.target).startPostponedEnterTransition();
				return true;
			default:
				this.group.getViewTreeObserver().removeOnPreDrawListener(this);
				((RecyclerPage) this.target).startPostponedEnterTransition();
				return true;
		}
	}
}
