/*
 * Runnable that finds a row in a UnitInfoPage's view by its tag array. Kind 0 removes the row from
 * its LinearLayout parent. Any other kind binds the row again, or schedules a page refresh when
 * the row is not found. findViewWithTag compares tags with equals, which for arrays is identity,
 * so only the same array instance matches.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;

public final class TaggedViewTask implements Runnable
{
	public final int kind;

	public final UnitInfoPage page;
	public final Object[] tag;

	public TaggedViewTask(UnitInfoPage page, Object[] tag, int kind)
	{
		this.kind = kind;
		this.page = page;
		this.tag = tag;
	}

	@Override
	public final void run()
	{
		View found;
		Object[] viewTag;
		View root;
		switch (this.kind)
		{
			case 0:
				root = this.page.getView();
				// With no view or no tag, nothing is removed.
				if (root != null && (viewTag = this.tag) != null)
				{
					found = root.findViewWithTag(viewTag);
				} else
				{
					found = null;
				}

				// Only rows whose parent is a LinearLayout are removed; others stay where they
				// are.
				if (found != null && found.getParent() instanceof LinearLayout)
				{
					((ViewManager) found.getParent()).removeView(found);
				}
				break;
			default:
				UnitInfoPage infoPage = this.page;
				viewTag = this.tag;
				// A null tag does nothing at all, not even a refresh.
				if (viewTag != null)
				{
					root = infoPage.getView();
					if (root != null)
					{
						found = root.findViewWithTag(viewTag);
					} else
					{
						found = null;
					}

					if (found != null)
					{
						infoPage.bindRowView(found, viewTag);
					} else
					{
						// A missing row, or a page that has no view, leads to a refresh instead of
						// a bind.
						infoPage.scheduleRefresh();
					}
				}
				break;
		}
	}
}
