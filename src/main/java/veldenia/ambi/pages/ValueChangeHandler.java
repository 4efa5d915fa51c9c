package veldenia.ambi.pages;

import app.model.Bits128;
import app.model.Controllable;
import app.model.FixtureControl;
import veldenia.ambi.util.UiUtils;

/**
 * Holds one control of a list page and applies raw values from it, either as device state or to a
 * fallback controllable.
 */
public final class ValueChangeHandler
{
  public final int mode;
  public final ControlListFragment owner;
  public final FixtureControl source;
  public final Controllable fallback;

  public ValueChangeHandler(ControlListFragment owner, FixtureControl sender, Controllable fallback, int mode)
  {
    this.mode = mode;
    this.owner = owner;

    source = sender;
    this.fallback = fallback;
  }

  /**
   * Both mode branches perform the same steps: the raw value becomes a fraction through the
   * control's toFraction, then a float via UiUtils.toFloat.
   */
  public final void applyValue(int value)
  {
    switch (mode)
    {
    case 0:
    {
      ControlListFragment page = owner;

      FixtureControl control = source;
      float percent = UiUtils.toFloat(control.toFraction(value));

      // The device path takes precedence: when page.device is set the fallback is not touched, and
      // with neither set the value is dropped.
      if (page.device != null)
      {
        // updateControlState builds the device state from this control's new level, and setState
        // receives it with a null second argument.
        Bits128 state = page.updateControlState(control, percent);
        page.device.setState(state, null);
      }
      else if (fallback != null)
      {
        fallback.setLevelValue(percent);
      }
      break;
    }

    default:
    {
      ControlListFragment page = owner;

      FixtureControl control = source;
      float percent = UiUtils.toFloat(control.toFraction(value));

      if (page.device != null)
      {
        Bits128 state = page.updateControlState(control, percent);
        page.device.setState(state, null);
      }
      else if (fallback != null)
      {
        fallback.setLevelValue(percent);
      }
      break;
    }
    }
  }
}
