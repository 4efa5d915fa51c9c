/*
 * Applies a compound button's checked state to one of two pages: as a flag on a reboot schedule
 * entry, or as the faceplate rotation setting of a lamp page's unit.
 */
package veldenia.ambi.pages;

import android.widget.CompoundButton;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener
{
  public final int mode;
  public final BaseScreenFragment owner;

  public CheckedChangeHandler(BaseScreenFragment owner, int mode)
  {
    this.mode = mode;
    this.owner = owner;
  }

  @Override public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    // Mode picks the owner type: 0 expects a RebootSchedulePage and any other value a LampPage, so
    // a mismatched owner fails the cast.
    switch (mode)
    {
    case 0:
    {
      RebootSchedulePage page = (RebootSchedulePage)owner;

      com.google.android.gms.internal.measurement.H1_2 entry = page.schedule.appSettings;
      // With no entry, the list is only refreshed.
      if (entry != null)
      {
        entry.a = checked;
      }

      page.refreshIfVisible();
      break;
    }

    default:
    {
      LampPage page = (LampPage)owner;

      // Without a switch image the change is not stored at all.
      if (page.switchImage != null)
      {
        page.unit.putSetting(checked, "enocean.faceplate.rotated");
        page.unit.markChanged(true, true);
      }
      break;
    }
    }
  }
}
