/*
 * Serves several unrelated roles chosen by the int mode given at construction. readFlag returns a
 * Boolean, Long, int or String value picked by mode, and createComponent builds a TaskComponent
 * for mode 2 or a DeviceItemFactoryHolder otherwise. Static helpers turn a Unit and its optional
 * Device into a DeviceItem row model, and compute tab indicator rectangles that
 * applyIndicatorBounds interpolates between two tabs. The only state is mode.
 */
package app.heartbeat;


import model.Network2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.animation.AnimationUtils;

import com.google.firebase.components.ComponentContainer;
import app.device.Device;
import app.devices.items.DeviceItemFactory;
import app.model.ControlAction;
import app.model.ControlActionType;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.FixtureType;
import app.model.Unit;
import app.task.TaskComponent;
import app.touch.IndicatorType;

import badges.BadgeState;

import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.gms.internal.measurement.A3_2;
import com.google.android.gms.internal.measurement.B4_2;
import com.google.android.gms.internal.measurement.C3_2;
import com.google.android.gms.internal.measurement.C4_2;
import com.google.android.gms.internal.measurement.E4_2;
import com.google.android.gms.internal.measurement.F3_2;
import com.google.android.gms.internal.measurement.G3_2;
import com.google.android.gms.internal.measurement.H3_2;
import com.google.android.gms.internal.measurement.I3_2;
import com.google.android.gms.internal.measurement.J3_2;
import com.google.android.gms.internal.measurement.K3;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.c3_2;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.l3_2;
import com.google.android.gms.internal.measurement.l4_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.n4_2;
import com.google.android.gms.internal.measurement.o4_2;
import com.google.android.gms.internal.measurement.p3_2;
import com.google.android.gms.internal.measurement.r3_2;
import com.google.android.gms.internal.measurement.r4_2;
import com.google.android.gms.internal.measurement.s3_2;
import com.google.android.gms.internal.measurement.t4;
import com.google.android.gms.internal.measurement.u4_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.x3_2;
import com.google.android.gms.internal.measurement.y3_2;
import com.google.android.gms.internal.measurement.z3_2;
import com.google.android.material.tabs.TabLayout;

import components.ComponentFactory;
import components.NameFallback;

import fading.FadeEvaluator;
import fading.FadeMath;
import fading.FadeResult;

import text.StringFormat;

import holders.DeviceItemFactoryHolder;

import java.util.Locale;

import tabview.TabContentView;

import text.StringFormat;

import tracking.Tracker;

import units.DisplayUnits;

public class DeviceItemHelper implements Tracker, FadeEvaluator, ComponentFactory, NameFallback {
  /**
   * readFlag has its own cases for 13 to 28 and sends every other value to its default branch,
   * while createComponent singles out only 2.
   */
  public final int mode;

  public DeviceItemHelper(int mode) {
    this.mode = mode;
  }

  /**
   * Returns edges in the view's parent coordinates; a null view yields an empty RectF with every
   * edge at 0.
   */
  public static RectF viewBounds(TabLayout tabLayout, View view) {
    if (view == null) {
      return new RectF();
    } else {
      // Only a TabContentView in a layout whose indicator is not full width gets a content-sized
      // box; any other view, or a full-width indicator, uses the view's own edges.
      if (!tabLayout.isTabIndicatorFullWidth() && view instanceof TabContentView) {
        TabContentView tabView = (TabContentView) view;
        int contentWidth = tabView.getContentWidth();
        int contentHeight = tabView.getContentHeight();
        // Sets a minimum width of 24 dp; height has no minimum.
        int Px = (int) DisplayUnits.dpToPx(tabView.getContext(), 24);
        if (contentWidth < Px) {
          contentWidth = Px;
        }

        int left = tabView.getLeft();
        // Despite their names, right and bottom hold the view's center x and y, and the box spans
        // half the content size to each side. Example: left 100, right 300 and content width 40
        // give center 200 and a box from 180 to 220; integer division drops odd pixels.
        int right = (tabView.getRight() + left) / 2;
        int top = tabView.getTop();
        int bottom = (tabView.getBottom() + top) / 2;
        contentWidth /= 2;
        contentHeight /= 2;
        return new RectF((float) (right - contentWidth), (float) (bottom - contentHeight), (float) (right + contentWidth), (float) (bottom + contentHeight));
      } else {
        return new RectF((float) view.getLeft(), (float) view.getTop(), (float) view.getRight(), (float) view.getBottom());
      }
    }
  }

  /**
   * Device may be null, in which case signal, presence, selection and level fields fall back to 0,
   * false or empty text, while the unit's own device from getDevice still drives showDimmable and
   * showAccessory.
   */
  public static DeviceItem createDeviceItem(
  Context context, Unit unit, Device device) {
    String number = Integer.toString(unit.deviceId);
    Bitmap bitmap = unit.getIcon();
    String label = unit.name();
    int attrColor = UiUtils.getAttrColor(context, 2131100555);
    String joinedOutputs;
    // Battery switches show their switch configuration text, empty when there is none; other
    // fixtures list the descriptions of their configured actions.
    if (unit.mode.type == FixtureType.FixtureTypeBatterySwitch) {
      joinedOutputs = unit.getSwitchConfigOrCreate() != null ? unit.getSwitchConfigOrCreate().toString() : "";
    } else {
      StringBuilder outputsBuilder = new StringBuilder();
      Fixture fixture = unit.mode;
      if (fixture.hasPushButton) {
        int pushButtonCount = fixture.pushButtonCount;
        // Unset slots and actions of type None are skipped, and ", " goes only before the second
        // and later entries, so two set buttons give "A, B"; the rotary-switch presence action
        // below follows the same rule and comes last.
        for (int output = 0; output < pushButtonCount; ++output) {
          ControlAction action = unit.getPushButton(output);
          if (action != null && action.getType() != ControlActionType.ControlActionTypeNone) {
            if (outputsBuilder.length() > 0)
              outputsBuilder.append(", ");
            outputsBuilder.append(action.getDescription(context));
          }
        }
      }
      if (unit.mode.hasRotarySwitch) {
        ControlAction action = unit.getPresenceSensor();
        if (action != null && action.getType() != ControlActionType.ControlActionTypeNone) {
          if (outputsBuilder.length() > 0)
            outputsBuilder.append(", ");
          outputsBuilder.append(action.getDescription(context));
        }
      }
      joinedOutputs = outputsBuilder.toString();
    }
    int attrColor2 = context.getResources().getColor(2131099820, null);
    float statusLevel2 = device != null && device.isDimmable() ? device.getLevel() : 0.0F;
    // Scene fixtures and fixtures with a level control never show the dimmable marker; otherwise
    // it follows the unit's attached device, not the device argument.
    boolean showDimmable = unit.mode.isSceneFixture() || unit.mode.levelControl != null
        ? false
        : unit.getDevice() != null && unit.getDevice().isDimmable();
    boolean isIndicatorVisible = device != null && device.isSelected();
    FixtureControl control = unit.mode.levelControl;
    int statusLevel;
    if (control == null) {
      statusLevel = 0;
    } else {
      // The float read from the unit's state is truncated toward zero.
      statusLevel = (int) control.readValue(unit.getState());
      if (statusLevel == 0) {
        Network2 network = unit.context;
        // Demo networks show a made-up level per device
        if (network != null && network.isDemo()) {
          // Gives 40, 60, 80 or 100 by deviceId mod 4, and only when the real reading is 0; for
          // example deviceId 7 gives 3 * 20 + 40 = 100.
          statusLevel = unit.deviceId % 4 * 20 + 40;
        }
      }
    }
    boolean showStatusLevel = unit.mode.isSceneFixture() ? false : unit.mode.levelControl != null;
    Bitmap bitmapSignalStrength = BitmapFactory.decodeResource(context.getResources(), 2131231078);
    int signalPercent;
    if (device != null) {
      signalPercent = device.getSignalPercent();
    } else {
      signalPercent = 0;
    }
    // A signal percent from 1 to 100 counts as a valid reading and selects the first icon; 0,
    // negatives and values above 100 select the other.
    Bitmap bitmap2 = signalPercent > 0 && signalPercent <= 100
        ? BitmapFactory.decodeResource(context.getResources(), 2131231124)
        : BitmapFactory.decodeResource(context.getResources(), 2131231128);

    boolean accessoryVisible;
    if (device == null) {
      accessoryVisible = false;
    } else {
      int percent = device.getSignalPercent();
      // A valid signal percent alone makes the accessory visible; without one it shows only while
      // the device is warning, in error or pending.
      accessoryVisible = percent > 0 && percent <= 100 ? true : device.isWarning() || device.isError() || device.isPending();
    }
    String accessory;
    if (device == null) {
      accessory = "";
    } else {
      // Picks one of three strings: active presence, inactive presence, or a device without
      // presence.
      int presenceText = device.hasPresence() ? device.isPresenceActive() ? 2131820677 : 2131820965 : 2131820964;
      Locale locale = Locale.US;
      accessory = StringFormat.concat(" ", UiUtils.getString(context, presenceText), " ");
    }

    // Strikes the accessory text for a dimmable device that has no presence or whose presence is
    // inactive.
    boolean isAccessoryStrike = device == null ? false : device.isDimmable() && (!device.hasPresence() || !device.isPresenceActive());

    IndicatorType indicator = IndicatorType.ARROW;
    boolean showAccessory;
    if (unit.mode.isSceneFixture()) {
      // For scene fixtures the lowest bit of state byte 0 decides whether the item looks active;
      // others use the attached device's active flag, false when none is attached.
      showAccessory = (unit.getState().getByte(0) & 1) != 0;
    } else {
      showAccessory = unit.getDevice() != null && unit.getDevice().isActive();
    }

    float deviceAlpha = 0.33F;
    if (showAccessory) {
      deviceAlpha = 1.0F;
    }

    // Unused DeviceItem slots get null, 0 or false; the order must match the constructor exactly,
    // since many neighbouring parameters share a type.
    return new DeviceItem(number, device, unit, bitmap, label, attrColor, joinedOutputs, attrColor2, null, 0, false, false, null, null, 0, accessory, isAccessoryStrike, null, bitmapSignalStrength, false, 1.0F, bitmap2, accessoryVisible, statusLevel2, showDimmable, isIndicatorVisible, statusLevel, showStatusLevel, indicator, null, false, deviceAlpha);
  }

  @Override
  public Object readFlag() {
    // Each case calls get on a static field of a helper class and casts the result, with getClass
    // throwing NullPointerException if it is null, then reads a value from a static holder.
    switch (this.mode) {
      case 13: {
        ((t4) (u4_2) r4_2.q.get()).getClass();
        Boolean flag = (Boolean) t4.a.a();
        // getClass on the Boolean makes a null value fail here with NullPointerException instead
        // of reaching the caller.
        flag.getClass();
        return flag;
      }
      case 14: {
        ((C3_2) (z3_2) A3_2.q.get()).getClass();
        Boolean flag = (Boolean) C3_2.a.a();
        flag.getClass();
        return flag;
      }
      case 15: {
        ((x3_2) (y3_2) v3_2.q.get()).getClass();
        Boolean flag = (Boolean) x3_2.a.a();
        flag.getClass();
        return flag;
      }
      case 16: {
        ((r3_2) (s3_2) p3_2.q.get()).getClass();
        Boolean flag = (Boolean) r3_2.a.a();
        flag.getClass();
        return flag;
      }
      case 17: {
        ((I3_2) (F3_2) G3_2.q.get()).getClass();
        Boolean flag = (Boolean) I3_2.c.a();
        flag.getClass();
        return flag;
      }
      case 18: {
        ((e3_2) (b3_2) c3_2.q.get()).getClass();
        // String cases skip the null check, so null can be returned.
        return (String) e3_2.l.a();
      }
      case 19: {
        ((e3_2) (b3_2) c3_2.q.get()).getClass();
        Long value = (Long) e3_2.z.a();
        value.getClass();
        return value;
      }
      case 20: {
        ((e3_2) (b3_2) c3_2.q.get()).getClass();
        Long value = (Long) e3_2.M.a();
        value.getClass();
        return value;
      }
      case 21: {
        ((e3_2) (b3_2) c3_2.q.get()).getClass();
        Long value = (Long) e3_2.k.a();
        value.getClass();
        return value;
      }
      case 22: {
        ((n4_2) (o4_2) l4_2.q.get()).getClass();
        Long value = (Long) n4_2.e.a();
        value.getClass();
        return value;
      }
      case 23: {
        ((e3_2) (b3_2) c3_2.q.get()).getClass();
        // The Long is narrowed to int by dropping its high bits; a null Long throws
        // NullPointerException while unboxing.
        return (int) ((Long) e3_2.q.a()).longValue();
      }
      case 24: {
        ((e3_2) (b3_2) c3_2.q.get()).getClass();
        return (int) ((Long) e3_2.t.a()).longValue();
      }
      case 25: {
        ((e3_2) (b3_2) c3_2.q.get()).getClass();
        return (String) e3_2.G.a();
      }
      case 26: {
        ((e3_2) (b3_2) c3_2.q.get()).getClass();
        Long value = (Long) e3_2.F.a();
        value.getClass();
        return value;
      }
      case 27: {
        ((J3_2) (K3) H3_2.q.get()).getClass();
        Boolean flag = (Boolean) J3_2.b.a();
        flag.getClass();
        return flag;
      }
      case 28: {
        ((l3_2) (m3_2) j3_2.q.get()).getClass();
        Boolean flag = (Boolean) l3_2.d.a();
        flag.getClass();
        return flag;
      }
      default: {
        ((E4_2) (B4_2) C4_2.q.get()).getClass();
        Boolean flag = (Boolean) E4_2.c.a();
        flag.getClass();
        return flag;
      }
    }
  }

  /**
   * Both badge accessors expect a BadgeState and throw ClassCastException for any other non-null
   * item.
   */
  public int getBadgeCount(Object item) {
    return ((BadgeState) item).count;
  }

  public boolean isBadgeVisible(Object item) {
    return ((BadgeState) item).visible;
  }

  @Override
  public String fallbackName(String str1, String str2) {
    return null;
  }

  /**
   * Moves only the indicator's left and right edges and keeps its current top and bottom. Float
   * bounds are truncated to int, then AnimationUtils.lerp moves each edge from the start tab's
   * value toward the end tab's by fraction; start left 0 and end left 200 at fraction 0.25 give
   * left 50.
   */
  public void applyIndicatorBounds(TabLayout tabLayout, View startTitle, View endTitle, float fraction, Drawable indicator) {
    RectF startBounds = viewBounds(tabLayout, startTitle);
    RectF endBounds = viewBounds(tabLayout, endTitle);
    int left = AnimationUtils.lerp((int)startBounds.left, (int)endBounds.left, fraction);
    int right = AnimationUtils.lerp((int)startBounds.right, (int)endBounds.right, fraction);
    indicator.setBounds(
    left, indicator.getBounds().top,
    right, indicator.getBounds().bottom);
  }

  @Override
  public Object createComponent(ComponentContainer floatBuilder) {
    // Mode 2 yields a TaskComponent without touching the container; every other mode looks up
    // DeviceItemFactory in the container and wraps it.
    switch (this.mode) {
      case 2:
        return new TaskComponent();

      default:
        return new DeviceItemFactoryHolder(floatBuilder.get(DeviceItemFactory.class));
    }
  }

  @Override
  public FadeResult interpolateColor(float p1, float p2, float p3) {
    // f is derived from p3 and p2 with the 0.35 factor; the two FadeMath.lerp calls pass 255 and 0
    // in opposite order, one over p2 to f and the other over f to p3, both with p1 as input, and
    // the result's flag is always false.
    float f = StringFormat.lerp(p3, p2, 0.35f, p2);
    int color1 = FadeMath.lerp(255, 0, p2, f, p1);
    int color2 = FadeMath.lerp(0, 255, f, p3, p1);
    return new FadeResult(color1, color2, false);
  }
}
