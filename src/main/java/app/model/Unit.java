/*
 * Models one device of a Network2 network: its configuration fields, its control bindings (smart
 * switch, eight push-button slots, rotary switch, presence sensor, switch configuration, beacon)
 * and its runtime state, a Bits128 read and written through the controls of its current Fixture
 * mode. importJson fills the fields from stored JSON, and resolveAllReferences must follow it to
 * turn stored scene, unit and group ids into objects of the network; importFixtureTemplate runs
 * import, initDefaults, resolution and registration in that order. Control methods copy the
 * normalized state, write values through FixtureControl objects and pass the copy to setState,
 * which stores it and hands it to the network controller when the unit is online. setStateFromAir
 * takes reported states the other way and refreshes hueValues. Configuration edits end in
 * markChanged, which bumps the revisions and tells the network unless the unit is locked.
 */
package app.model;

import model.Network2;


import app.log.DeviceLog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;

import app.ui.ButtonSlot;
import app.bluetooth.gatt.AdvertisementFlag;
import app.bluetooth.gatt.CpuType;
import app.check.DeviceRegistry;
import app.dali.DaliBus;
import app.dali.DaliGateway;
import app.device.AbstractDevice;
import app.device.CompositeController;
import app.device.Device;
import app.faceplate.Faceplate;
import app.faceplate.FaceplateIdFilter;
import app.faceplate.FaceplatePicture;
import app.function.FlatMapFunction;
import app.ui.handlers.ItemMapper;
import app.bluetooth.gatt.InputType;
import app.vnode.NodeController;
import app.vnode.NodeState;
import app.vnode.VNodeType;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import net.torranor.NetworkSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Unit implements Controllable, IndexedItem, Displayable {
   /**
    * Sort position of the unit; getIndex returns it and setIndex changes it without a revision
    * bump.
    */
   public int position;
   /**
    * Incremented together with revision by markChanged; importJson turns a stored 0 or a missing
    * value into 1.
    */
   public int configRevision;
   public int firmware;
   /**
    * Advertisement bits from the last air report; hasAdvancedStatus masks them. A report passing
    * 256 leaves them unchanged.
    */
   public int connectionFlags;
   /**
    * While true, markChanged returns at once: no revision bump, no listener dispatch and no
    * network change notice.
    */
   public boolean locked;
   public boolean online;
   public boolean on;
   public boolean hidden;
   /**
    * Control priority; 1 and 2 make isControllable false. setState sets 3 after a local change,
    * and setStateFromAir overwrites it with the reported value.
    */
   public int priority;
   /**
    * Raw stored state; readers go through getState, which normalizes it with the mode, while
    * getFaultCode and getTemperatureStatus read the field directly.
    */
   public Bits128 state;
   /**
    * Copy of the last state whose average level was above zero; setLastOnLevel keeps it up to
    * date.
    */
   public Bits128 lastOnState;
   /**
    * Average level fraction (0..1) when the unit was last lit; turnOn restores it, and only
    * positive values are ever stored.
    */
   public float lastOnLevel;
   public int sceneId;
   public String customName;
   public RoomPhoto profile;
   public Device device;
   public int startupScene;
   public float startupMinLevel;
   public float minLevel;
   public SmartSwitchControl smartSwitch;
   public boolean pushButtonToggleDisabled;
   public UnitBinding2 rotarySwitch;
   public SwitchConfig switchConfig;
   public UnitBinding presenceSensor;
   public SensorSettings daylightSensor;
   /**
    * Device id of another unit in the same network; getLinkedSensor looks it up only when it is
    * positive.
    */
   public int linkedSensor;
   public Beacon beacon;
   public String securityKey;
   public UnitDetails unitDetails;
   public int timeout;
   public String uuid;
   public int deviceId;
   public int minKelvins;
   public int hueId;
   public int maxKelvins;
   public int groupId;
   public TemperatureControl colorTemperatureRange;
   public MacAddress address;
   /**
    * Fixture id of mode; setMode and promoteTemplate keep it in step with the mode.
    */
   public int type;
   /**
    * Fixture id of the appearance template, 0 for none; a positive value clears the room photo in
    * setTemplateMode.
    */
   public int appearance;
   /**
    * Appearance fixture; when set, name(), getIcon, faceplateType and getModes prefer it over the
    * mode.
    */
   public Fixture template;
   public UnitStartupMode startupMode = UnitStartupMode.UnitStartupModeDefault;
   public ManualControlBehaviour behaviour = ManualControlBehaviour.ManualControlBehaviourDefault;
   /**
    * True outside importFixtureTemplate. That method clears it for its own import, so importJson
    * then takes fixtures from the domain even in a demo network.
    */
   public boolean importing = true;
   /** Set while the unit is being paired; pending units are not exported. */
   public boolean pending;
   /** Runtime error count, cleared with the runtime state. */
   public int errorCount;
   /** 0 for a base unit; a unit that is a further part of another unit's device counts from 1. Nothing sets parts yet. */
   public int partIndex;
   public final Network2 context;
   /**
    * UnitTitle entries; importJson rebuilds them from "modes", and initDefaults replaces them with
    * four.
    */
   public final ArrayList modes;
   /**
    * Starts as fixture 0 of the domain's casa, so methods that dereference mode work before any
    * import.
    */
   public Fixture mode;
   /**
    * Incremented by markChanged for configuration changes; once it reaches 2000, each further bump
    * also calls network.bumpGeneration.
    */
   public int revision;
   /**
    * Defaults to 100; importJson keeps the current value when "gain" is absent.
    */
   public float gain;
   public float maxLevel;
   public CpuType cpuType;
   /**
    * Filled by setStateFromAir with doubles keyed by control key or sensor tag; getHueValue
    * answers NaN for a missing key.
    */
   public final HashMap hueValues;
   public final ArrayList parameters;
   /**
    * Slots for stored push buttons "pushButton" to "pushButton8"; a null slot has no stored
    * binding, and getPushButton builds a default one for it.
    */
   public final IndexedSlot[] pushButtons;
   /**
    * Label texts keyed by a control's bit offset plus an offset; keys from 256 up are written to
    * JSON with a "B" prefix, lower keys with "N".
    */
   public final SparseArray labels;
   /**
    * Free-form settings; null until putSetting or a merge creates it, and getTyped-based readers
    * then return their defaults.
    */
   public JSONObject settings;
   /**
    * Controller for virtual nodes hosted by this unit; built lazily by getNodeController and
    * walked by delete.
    */
   public NodeController vnodeHost;
   /** hueValues under the name duplicateUnit records the spread control values by: the same map. */
   public final HashMap savedValues;
   /** Given by the role manager who creates the unit from a fixture template (CellListFragment.duplicateUnit). */
   public controllers.UnitController controller;
   /** Nothing sets this yet. */
   public boolean submitted;
   /** Nothing sets this yet. */
   public boolean unknown;
   /** Nothing sets this yet. */
   public boolean userLocked;

   public Unit(Network2 context) {
      this.context = context;
      this.modes = new ArrayList<>();
      this.mode = new Fixture(0, context.domain.casa);
      this.revision = 1;
      this.gain = 100.0F;
      this.maxLevel = 1.0F;
      this.cpuType = CpuType.CPU_unknown;
      this.hueValues = new HashMap<>();
      this.savedValues = this.hueValues;
      // -1: no limit of the unit's own, the mode's control gives it (as the import takes an absent one)
      this.minKelvins = -1;
      this.maxKelvins = -1;
      this.parameters = new ArrayList<>();
      this.pushButtons = new IndexedSlot[8];
      this.labels = new SparseArray<>();
      this.settings = null;
      this.vnodeHost = null;
   }

   /**
    * Uses the control's name as the fallback and offset 0; with a null control the fallback is "",
    * which formatLabelAt then returns.
    */
   public static String formatLabel(FixtureControl control, List units) {
      return formatLabelAt(control, units, 0, control != null ? control.getName() : "");
   }

   // Returns the common label of all units, or the fallback when they differ
   public static String formatLabelAt(FixtureControl control, List units, int offset, String fallback) {
      // A null or empty unit list, or a null control, yields the fallback without reading any
      // label.
      if (units != null && !units.isEmpty() && control != null) {
         String first = ((Unit) units.get(0)).labelFor(control, offset, fallback);
         // The loop compares every unit, the first included, with the first label; labels "A",
         // "A", "B" return the fallback, while a single unit skips the loop.
         if (units.size() > 1) {
            for (Unit unit : (List<Unit>) units) {
               String label = unit.labelFor(control, offset, fallback);
               if (!Objects.equals(first, label)) {
                  return fallback;
               }
            }
         }
         return first;
      }
      return fallback;
   }

   /**
    * Formats a level reading that carries an offset of one (0 means no reading) for display; an
    * empty string is returned for 0, negative values or a unit without a mode.
    */
   public static String formatLevel(int value, Unit unit) {
      Fixture fixture;
      if (unit != null) {
         fixture = unit.mode;
      } else {
         fixture = null;
      }
      String text;
      if (value > 0 && fixture != null) {
         int range = fixture.maxLux;
         int format;
         // The mode's maxLux picks the format: 255 gives a percentage with the raw value, 1001 or
         // a daylight control a plain percentage, anything else lux.
         if (range == 255) {
            format = 1;
         } else if (range != 1001 && !fixture.hasDaylightControl) {
            format = 0;
         } else {
            format = 2;
         }
         if (format == 1) {
            int raw;
            // Raw value is the reading less one, capped at 254; value 129 gives raw 128 and 128 *
            // 100 / 256 + 1 = 51, shown as "51% [128]", while 1 gives "0% [0]".
            if (value > 255) {
               raw = 254;
            } else {
               raw = value - 1;
            }
            int percent = raw * 100 / 256 + (raw > 0 ? 1 : 0);
            text = percent + "% [" + raw + "]";
         } else if (format == 2) {
            // Scales against range - 1; with range 1001 a value of 501 gives 500 * 100 / 1000 =
            // 50%, and any value at or above the range shows 100%.
            int percent = value >= range ? 100 : Math.round((value - 1) * 100.0F / (range - 1));
            text = percent + "%";
         } else {
            // Lux format shows the reading less one: 301 becomes "300 lux".
            text = value - 1 + " lux";
         }
      } else {
         text = "";
      }
      return text;
   }

   /**
    * Serializes each ChangeEvent as {"tag", "value"} with a null value written as "", the form
    * importJson reads back. An object whose put fails is logged and still appended as far as it
    * got.
    */
   public final JSONArray exportParameters() {
      JSONArray array = new JSONArray();
      for (ChangeEvent parameter : (ArrayList<ChangeEvent>) parameters) {
         JSONObject object = new JSONObject();
         try {
            object.put("tag", parameter.tag);
            String value = parameter.value;
            if (value == null) {
               value = "";
            }
            object.put("value", value);
         } catch (JSONException e) {
            DeviceLog.error(parameter + "export failed " + e, e);
         }
         array.put(object);
      }
      return array;
   }

   @Override
   public final float getAverageLevel() {
      Fixture fixture = mode;
      Bits128 current = getState();
      float sum = 0.0F;
      float count = 0.0F;
      Iterator iterator = (fixture.stateMode == 24 ? fixture.getLevelControls() : fixture.getDimmerControls()).iterator();
      while (iterator.hasNext()) {
         FixtureControl control = (FixtureControl) iterator.next();
         sum += control.toFraction(control.readValue(current));
         count += 1.0F;
      }
      return count > 0.0F ? sum / count : 0.0F;
   }

   /**
    * The appearance template, when set, decides the faceplate type; otherwise the mode does.
    */
   public final int faceplateType() {
      Fixture template = this.template;
      if (template != null) {
         return template.getFaceplateType();
      }
      return mode.getFaceplateType();
   }

   public final void notifyStateChanged() {
      // Broadcasts listener event 13 with this unit; state, online and device changes all end
      // here.
      context.dispatchToListeners(13, this);
   }

   /**
    * Null when the unit has no mode or the mode has no string for the key.
    */
   public final String getProperty(String key) {
      Fixture fixture = mode;
      String value = null;
      if (fixture != null) {
         value = fixture.resolveStringOrNull(key);
      }
      return value;
   }

   /**
    * The mode's motionControl, when present, gives the fault code as its step value read from the
    * raw state field. Without it the advertisement flags decide: short circuit 3, current limit 2,
    * open circuit 4, and 1 when none matches.
    */
   public final int getFaultCode() {
      BallastFailureSensor faultControl = mode.motionControl;
      if (faultControl != null) {
         return faultControl.stepValue(state);
      }
      if (hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_SHORT_CIRCUIT)) {
         return 3;
      }
      if (hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_CURRENT_LIMIT)) {
         return 2;
      }
      if (hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_OPEN_CIRCUIT)) {
         return 4;
      }
      return 1;
   }

   @Override
   public final boolean isActive() {
      // True exactly when the mode has a presenceControl, the control getLevelStep reads and
      // setVolume writes.
      return mode.presenceControl != null;
   }

   /**
    * Creates and keeps a binding with no action on first use, so later calls and
    * resolveAllReferences see the same object.
    */
   public final UnitBinding getPresenceSensor() {
      if (presenceSensor == null) {
         (presenceSensor = new UnitBinding(this)).setType(ControlActionType.ControlActionTypeNone);
      }
      return presenceSensor;
   }

   @Override
   public final float getLevelStep() {
      FixtureControl control = mode.presenceControl;
      if (control != null) {
         return control.toFraction(control.readValue(getState()));
      }
      return 0.0F;
   }

   public final IndexedSlot getPushButton(int index) {
      // Indexes outside 0..7 give null. An empty slot gets a new default binding, controlling the
      // unit when it is dimmable, that is not stored in pushButtons.
      if (index >= 0) {
         IndexedSlot[] slots = pushButtons;
         if (index < slots.length) {
            IndexedSlot slot = slots[index];
            if (slot != null) {
               return slot;
            }
            return new IndexedSlot(this, isDimmable() ? ControlActionType.ControlActionTypeControlUnit : ControlActionType.ControlActionTypeNone);
         }
      }
      return null;
   }

   @Override
   public final boolean isOn() {
      // True exactly when the mode has a white balance control, the one getOpacity reads and
      // setAlpha writes; it does not read the on field.
      return mode.whiteBalanceControl != null;
   }

   /**
    * Deletes the room photo and drops the device reference before removing units from the network.
    */
   public final void delete() {
      RoomPhoto photo = profile;
      if (photo != null) {
         photo.delete2();
      }
      device = null;
      NodeController host = vnodeHost;
      Network2 network = context;
      if (host != null) {
         Network2 hostNetwork = host.unit.context;
         // Units behind the hosted virtual nodes, taken in the host's sorted order, are removed
         // from this unit's network before the unit itself.
         for (Unit unit : (List<Unit>) (List) host.getSortedNodes().stream().map(new ItemMapper(3, hostNetwork)).collect(Collectors.toList())) {
            network.removeUnit(unit);
         }
      }
      network.removeUnit(this);
   }

   /**
    * True when the mode has extra controls or more than one level control.
    */
   public final boolean hasMultipleChannels() {
      return !mode.getExtraControls().isEmpty() || mode.getLevelControls().size() > 1;
   }

   public final UnitBinding2 getRotarySwitch() {
      // Created once with a control-unit action for dimmable units and none otherwise, then
      // reused.
      if (rotarySwitch == null) {
         rotarySwitch = new UnitBinding2(this, isDimmable() ? ControlActionType.ControlActionTypeControlUnit : ControlActionType.ControlActionTypeNone);
      }
      return rotarySwitch;
   }

   /**
    * Links stored ids to live objects of the network and must run after importJson or
    * initDefaults: smartSwitch is used without a null check, and importJson assigns it on every
    * path.
    */
   public final void resolveAllReferences() {
      smartSwitch.resolveReferences();
      IndexedSlot[] slots = pushButtons;
      int length = slots.length;
      for (int i = 0; i < length; i++) {
         ControlAction slot = slots[i];
         if (slot != null) {
            slot.resolveReferences();
         }
      }
      ControlAction rotary = rotarySwitch;
      if (rotary != null) {
         rotary.resolveReferences();
      }
      ControlAction presence = presenceSensor;
      if (presence != null) {
         presence.resolveReferences();
      }
      SwitchConfig config = switchConfig;
      if (config != null) {
         Unit owner = config.scene;
         // Extended firmware stores ListenedControl switches that resolve themselves; other grades
         // keep ButtonConfig entries holding raw target ids.
         if (owner.context.grade == FirmwareGrade.FirmwareGradeExtended) {
            Iterator iterator = config.switches.iterator();
            while (iterator.hasNext()) {
               ((ListenedControl) iterator.next()).resolveReferences();
            }
         } else {
            for (ButtonConfig button : (ArrayList<ButtonConfig>) config.buttons) {
               // Each target is cleared first, so actions outside the listed ordinals end with no
               // target rather than a stale one.
               button.actionTarget = null;
               int ordinal = ((ButtonAction) button.action.value).ordinal();
               Network2 network = owner.context;
               // the action ordinal decides whether the target is a scene, a unit or a group
               switch (ordinal) {
                  case 1:
                     button.actionTarget = network.findScene(button.target);
                     break;
                  case 2:
                  case 5:
                     button.actionTarget = network.findUnit(button.target);
                     break;
                  case 3:
                  case 6:
                  case 7:
                     button.actionTarget = network.findGroupById(button.target);
                     break;
                  default:
                     break;
               }
            }
         }
      }
      Beacon beacon = this.beacon;
      Network2 network = context;
      if (beacon != null) {
         // Only a positive beacon scene id is looked up; otherwise beacon.scene keeps whatever it
         // held.
         int beaconScene = beacon.sceneId;
         if (beaconScene > 0 && network != null) {
            beacon.scene = network.findScene(beaconScene);
         }
      }
      // With any settings present, the stored "startupScene" replaces the field, and a missing key
      // gives 0.
      if (settings != null) {
         startupScene = getIntSetting("startupScene", 0);
      }
      int scene = startupScene;
      // A startup scene the network no longer has is reset to 0 and written back as the "[null]"
      // setting. A valid scene on non-regular firmware turns the default startup mode into scene
      // startup.
      if (scene != 0 && network.findScene(scene) == null) {
         startupScene = 0;
         putSetting("[null]", "startupScene");
      } else if (startupScene != 0 && startupMode == UnitStartupMode.UnitStartupModeDefault && network.grade != FirmwareGrade.FirmwareGradeRegular) {
         startupMode = UnitStartupMode.UnitStartupModeScene;
      }
   }

   /**
    * Example: with hueValues holding 3 -> 21.5, id 3 gives 21.5 and id 4 gives NaN.
    */
   public final double getHueValue(int id) {
      HashMap values = hueValues;
      if (values.containsKey(id)) {
         return (Double) values.get(id);
      }
      return Double.NaN;
   }

   @Override
   public final int getIndex() {
      return position;
   }

   /**
    * An equal address changes nothing; a new one notifies the network without a revision bump or
    * listener event.
    */
   public final void setAddress(MacAddress address) {
      MacAddress current = this.address;
      if (!Objects.equals(address, current)) {
         this.address = address;
         markChanged(false, false);
      }
   }

   @Override
   public final int getKind() {
      return 0;
   }

   /**
    * Setting a template also sets appearance to its fixture id, and clearing it sets 0. A positive
    * appearance removes the room photo, so a photo and an appearance never coexist.
    */
   public final void setTemplateMode(Fixture template) {
      if (this.template != template) {
         this.template = template;
         int appearance;
         if (template != null) {
            appearance = template.fixtureId;
         } else {
            appearance = 0;
         }
         this.appearance = appearance;
         if (appearance > 0) {
            setProfile(null);
         }
         // For a switch mode with a template, buttons beyond the template's button count are
         // dropped from the switch config, and the change counts as a configuration change.
         if (mode.isSwitch() && template != null) {
            getSwitchConfigOrCreate().removeButtonsFrom(template.getButtons().size());
            markChanged(true, true);
         } else {
            markChanged(false, true);
         }
      }
   }

   /**
    * The buttons of the chosen appearance; empty without one, so callers fall back to the mode's.
    */
   public final ArrayList switchButtons() {
      return template != null ? template.getButtons() : new ArrayList();
   }

   public final Fixture getMode() {
      return mode;
   }

   /**
    * A changed beacon bumps the revision and also dispatches listener event 11 with this unit.
    */
   public final void setBeacon(Beacon beacon) {
      Beacon current = this.beacon;
      if (!Objects.equals(beacon, current)) {
         this.beacon = beacon;
         markChanged(true, false);
         context.dispatchToListeners(11, this);
      }
   }

   public final Integer getIntSetting(String key, Integer defaultValue) {
      // Read through UiUtils.getTyped from settings; a null settings object gives the default.
      return (Integer) UiUtils.getTyped(settings, key, defaultValue, Integer.class);
   }

   /**
    * Merges a defaults section of the fixture into the settings. A null section changes nothing.
    */
   public final void applyDefaults(JSONObject defaults) {
      if (defaults != null) {
         settings = UiUtils.mergeJson(settings, defaults);
         markChanged(true, false);
      }
   }

   public final void putSetting(Object value, String key) {
      // Creates the settings object on first write; note the value comes before the key in the
      // arguments.
      if (settings == null) {
         settings = new JSONObject();
      }
      UiUtils.putValue(settings, key, value);
   }

   public final boolean getBooleanSetting(String key) {
      // Reads the key as an integer with default 0 and converts it, so a missing key reads false.
      return UiUtils.toBoolean(getIntSetting(key, 0));
   }

   public final void setDaylightSensor(SensorSettings sensor) {
      // A changed daylight sensor counts as a configuration change and notifies listeners.
      SensorSettings current = daylightSensor;
      if (!Objects.equals(sensor, current)) {
         daylightSensor = sensor;
         markChanged(true, true);
      }
   }

   @Override
   public final void setLevelValue(float level) {
      // A null normalized state leaves the unit unchanged.
      Bits128 current = getState();
      if (current == null) {
         return;
      }
      // Edits a copy so the stored state stays as it was until setState compares it with the new
      // one.
      Bits128 next = current.copy();
      for (FixtureControl control : (ArrayList<FixtureControl>) mode.getDimmerControls()) {
         if (control.getDataType() != 2) {
            long max = control.getMask();
            long value = 1L;
            // on/off channels only take 0 or 1
            if (max == 1L) {
               if (!(level > 0.0F)) {
                  value = 0L;
               }
               control.writeValue(value, next);
               continue;
            }
         }
         // Other dimmer controls take the level scaled to their mask, truncated: mask 255 at level
         // 0.5 writes 127.
         control.writeValue((int) (control.getMask() * level), next);
      }
      // Passing no scene makes setState clear the unit's scene id.
      setState(next, null);
   }

   public final void setDevice(Device device) {
      // Only a different device object is taken; every such change, including one to null,
      // notifies listeners.
      if (device != this.device) {
         this.device = device;
         CpuType current = this.cpuType;
         CpuType nrf52 = CpuType.CPU_nRF52;
         // Once the CPU type is CPU_nRF52, no device lowers it. Otherwise the reported type is
         // taken. An nRF51 or unknown report is raised to nRF52 when the firmware version is above
         // 7680, or when it is at most 7680 and the firmware grade is not regular. Example: 8192
         // raises it on any firmware; 7680 raises it only off regular firmware.
         if (current != nrf52 && device != null) {
            CpuType reported = device.getCpu();
            this.cpuType = reported;
            if (reported == CpuType.CPU_nRF51 || reported == CpuType.CPU_unknown) {
               if (device.getFirmwareVersion() <= 7680) {
                  Network2 network = this.context;
                  if (network != null && network.grade != FirmwareGrade.FirmwareGradeRegular) {
                     this.cpuType = nrf52;
                  }
               } else {
                  this.cpuType = nrf52;
               }
            }
         }
         notifyStateChanged();
      }
   }

   @Override
   public final boolean isSwitchable() {
      // Switchable with any button control, a level control or a slider control.
      if (!mode.getButtonControls().isEmpty()) {
         return true;
      }
      Fixture fixture = mode;
      return fixture.levelControl != null || !fixture.getSliderControls().isEmpty();
   }

   public final void setMode(Fixture fixture) {
      // A null fixture is ignored. Otherwise type follows the fixture id, and a switch config is
      // created if missing and trimmed to the fixture's button count.
      if (fixture != null) {
         mode = fixture;
         type = fixture.fixtureId;
         SwitchConfig config = getSwitchConfigOrCreate();
         if (config != null) {
            config.removeButtonsFrom(fixture.getButtons().size());
         }
      }
   }

   public final Faceplate getFaceplate() {
      Faceplate fallback = Faceplate.Faceplate_4P_4PB_Columns;
      // Looks up the faceplate id from "enocean.faceplate.id" (default 103) and takes the first
      // Faceplate value the filter accepts, else NotSet.
      int id = getIntSetting("enocean.faceplate.id", 103);
      Faceplate faceplate = (Faceplate) Arrays.stream(Faceplate.VALUES).filter(new FaceplateIdFilter(id, 0)).findFirst().orElse(Faceplate.NotSet);
      // ordinals beyond 20 fall back to the default faceplate
      if (faceplate.ordinal() <= 20) {
         return faceplate;
      }
      return fallback;
   }

   public final void setGroupId(int groupId, boolean notify) {
      // Nothing happens when the group is unchanged.
      int current = this.groupId;
      if (current != groupId) {
         Network2 network = this.context;
         // Moving from one positive group to another rewrites, in every unit of the network,
         // group-type parameters that held the old id; this runs while this.groupId still holds
         // the old value. Example: 4 -> 7 turns a stored "4" into "7".
         if (current > 0 && groupId > 0) {
            for (Unit unit : (ArrayList<Unit>) network.getUnits()) {
               unit.setParameterValue(ParameterValueType.ParameterValueTypeGroup, this.groupId, Integer.toString(groupId));
            }
         }
         this.groupId = groupId;
         // Only a network with the manager role records the change, as a configuration change with
         // no listener event.
         if (notify) {
            if (network.hasRole(KeyRole.RoleManager)) {
               markChanged(true, false);
            }
         }
      }
   }

   public final boolean isFaceplateRotated() {
      // Reads "enocean.faceplate.rotated", false when absent.
      return (Boolean) UiUtils.getTyped(settings, "enocean.faceplate.rotated", Boolean.FALSE, Boolean.class);
   }

   public final void setProfile(RoomPhoto photo) {
      // Passing the same photo object changes nothing.
      RoomPhoto current = profile;
      if (photo != current) {
         if (current != null) {
            // The replaced photo is deleted.
            current.delete2();
         }
         profile = photo;
         if (photo != null) {
            // A new photo clears the appearance template, keeping photo and appearance exclusive.
            setTemplateMode(null);
         }
         RoomPhoto updated = profile;
         if (updated != null) {
            updated.place = context;
         }
         markChanged(false, true);
      }
   }

   public final boolean hasRequiredControls() {
      // True when the mode has a presence sensor, a lux control or a light sensor.
      if (!mode.hasPresenceSensor) {
         Fixture fixture = mode;
         if (fixture.luxControl == null && !fixture.hasLightSensor) {
            return false;
         }
      }
      return true;
   }

   /**
    * Labels are keyed by the control's bit offset plus offset, and blank text removes the label.
    * Changes mark the network dirty without a revision bump.
    */
   public final void setLabel(String label, FixtureControl control, int offset) {
      if (control != null) {
         int key = control.bitOffset + offset;
         boolean hasText = UiUtils.hasText(label);
         SparseArray labels = this.labels;
         if (hasText) {
            labels.put(key, label);
            markChanged(false, false);
         } else if (labels.get(key) != null) {
            labels.remove(key);
            markChanged(false, false);
         }
      }
   }

   @Override
   public final boolean isPushButton() {
      // True when the mode's "$control_temperature" entry has a "style" string containing
      // "hidden-kelvins"; no style gives false.
      String style = mode.getStringFrom("$control_temperature", "style");
      return style != null && style.contains("hidden-kelvins");
   }

   public final void setName(String name) {
      // A name equal to the template's model, or to the mode's without a template, is stored as
      // null so name() falls back to the model.
      if (name != null) {
         Fixture template = this.template;
         if (name.equals(template != null ? template.model : mode.model)) {
            name = null;
         }
      }
      // An empty name on a gateway mode is replaced by NodeController.describeUnit.
      if (TextUtils.isEmpty(name)) {
         Fixture fixture = mode;
         if (fixture != null && fixture.isGateway()) {
            name = NodeController.describeUnit(this);
         }
      }
      String current = customName;
      // A changed name notifies listeners without a revision bump.
      if (!Objects.equals(name, current)) {
         customName = name;
         markChanged(false, true);
      }
   }

   /** Stores the name as given, as a unit read from JSON keeps it; setName then applies its rules. */
   public final void setCustomName(String name) {
      customName = name;
   }

   public final Bitmap getIcon() {
      // A room photo's placeholder takes precedence over any fixture icon.
      RoomPhoto photo = profile;
      if (photo != null) {
         return photo.getPlaceholder();
      }
      Fixture template;
      // Switch modes with no appearance, or with a switch appearance, show the faceplate picture
      // from the registry, or the fallback picture when none matches; a failed decode falls
      // through to the fixture icons.
      if (mode.isSwitch() && (appearance <= 0 || (template = this.template) == null || template.isSwitch())) {
         Resources resources = getCasa().getResources();
         FaceplatePicture fallback = new FaceplatePicture(Faceplate.Faceplate_4P_4PB_Columns, 2131230930, 1);
         Faceplate faceplate = getFaceplate();
         Bitmap bitmap = BitmapFactory.decodeResource(resources,
                 ((FaceplatePicture) DeviceRegistry.all().stream().flatMap(new FlatMapFunction(22)).filter(new FaceplateMatcher(faceplate, 0)).findFirst().orElse(fallback)).resourceId);
         if (bitmap != null) {
            return bitmap;
         }
      }
      Fixture appearanceFixture = this.template;
      // The template's icon is created lazily on first use; if it still cannot be made, the mode's
      // icon is used.
      if (appearanceFixture != null) {
         if (appearanceFixture.icon == null) {
            appearanceFixture.createIcon();
         }
         if (appearanceFixture.icon != null) {
            Fixture current = this.template;
            if (current.icon == null) {
               current.createIcon();
            }
            return current.icon;
         }
      }
      return mode.getIcon();
   }

   public final void setOnline(boolean online) {
      // Only a real change is logged and notified.
      if (this.online != online) {
         DeviceLog.debug("Set unit ONLINE=" + online + " " + this);
         this.online = online;
         notifyStateChanged();
      }
      // Going offline always clears the scene id, even when the unit was already offline.
      if (!online) {
         setSceneId(0);
      }
   }

   @Override
   public final void setColorMode(int argb) {
      // Units whose mode has no primary color control ignore the color.
      if (mode.getPrimaryColorControl() != null) {
         setState(mode.applyColor(argb, this, getState()), null);
      }
   }

   public final void setPresenceDisabled(boolean disabled) {
      // An existing presence binding gets its own "disabled" parameter updated when it differs.
      ControlAction sensor = presenceSensor;
      if (sensor != null && disabled != sensor.isDisabled()) {
         presenceSensor.putParameter(disabled ? 1 : 0, "disabled");
      }
      // The setting "presence.disabled" is tracked apart from the binding; only a change there
      // bumps the revision and notifies.
      if (disabled != getBooleanSetting("presence.disabled")) {
         putSetting(disabled ? 1 : 0, "presence.disabled");
         markChanged(true, true);
      }
   }

   @Override
   public final boolean isDimmable() {
      // Dimmable exactly when the mode has a level control.
      return mode.levelControl != null;
   }

   /** A unit with push-button inputs that dims a load of its own. */
   public final boolean isDimmableSwitch() {
      // Example: a push-button fixture type with a level control qualifies; a push-button fixture
      // without one does not.
      return (mode.hasPushButton || mode.type == FixtureType.FixtureTypePushButton) && mode.levelControl != null;
   }

   /** One input per push button of the fixture, in button order. */
   public final ArrayList getInputs() {
      ArrayList inputs = new ArrayList();
      for (Object button : mode.getButtons()) {
         // Buttons for which UnitInput.pushButtonInput yields null get no input.
         InputType input = UnitInput.pushButtonInput(((ButtonConfig2) button).index);
         if (input != null) {
            inputs.add(new UnitInput(this, input));
         }
      }
      return inputs;
   }

   /** Whether the unit has the given control; null asks for any control of its own. */
   public final boolean canControl(FixtureControl control) {
      return control == null ? !mode.getControlsSorted().isEmpty() : mode.getControls().contains(control);
   }

   public final void setSceneId(int sceneId) {
      // The field is updated before the scenes refresh, so both the old and the new scene see the
      // new value.
      int current = this.sceneId;
      if (current != sceneId) {
         Network2 network = this.context;
         Scene previous = network.findScene(current);
         Scene next = network.findScene(sceneId);
         this.sceneId = sceneId;
         if (previous != null) {
            previous.refreshMembership();
         }
         if (next != null) {
            next.refreshMembership();
         }
      }
   }

   /**
    * Builds a new unit from a fixture: the device id is kept if positive, otherwise allocated from
    * the network; an allocation of 0 means no free id and returns false.
    */
   public final boolean importFixtureTemplate(Fixture fixture) {
      int id = deviceId;
      Network2 network = this.context;
      if (id <= 0) {
         id = network.allocateUnitId();
      }
      if (id != 0) {
         // Cleared so importJson takes the fixture from the domain even in a demo network; it is
         // set back after the unit is added.
         importing = false;
         JSONObject object = new JSONObject();
         try {
            object.put("deviceID", id);
            // The address ends in the id as two uppercase hex digits; id 10 ends in "0A".
            object.put("address", String.format("CA5A000000%02X", Integer.valueOf(id)));
            object.put("type", fixture.fixtureId);
         } catch (JSONException e) {
            DeviceLog.error(this + " importAsFixtureTemplate: " + e, e);
            return false;
         }
         // Order matters: import sets mode and bindings, initDefaults then replaces modes and
         // startup values, references are resolved, and only then is the unit added to the
         // network.
         importJson(object);
         initDefaults();
         resolveAllReferences();
         network.addUnit(this);
         importing = true;
         return true;
      }
      return false;
   }

   public final void setSmartSwitchConfig(SmartSwitchControl control) {
      // A changed smart switch is logged and counts as a configuration change without a listener
      // event.
      SmartSwitchControl current = smartSwitch;
      if (!Objects.equals(current, control)) {
         smartSwitch = control;
         DeviceLog.debug(getUnitLabel() + " setSmartSwitch " + smartSwitch);
         markChanged(true, false);
      }
   }

   @Override
   public final PointF getXY() {
      // Without a color source control the point (0.375, 0.375) is returned.
      RgbControl2 control = mode.colorSourceControl;
      if (control != null) {
         return control.unpackXY((int) control.readValue(getState()));
      }
      return new PointF(0.375F, 0.375F);
   }

   public final void setStartupMode(UnitStartupMode startupMode) {
      // Last-level startup is refused for gateways, leaving the current mode.
      if (startupMode != this.startupMode) {
         if (startupMode == UnitStartupMode.UnitStartupModeLast && mode.isGateway()) {
            return;
         }
         this.startupMode = startupMode;
         markChanged(true, false);
      }
   }

   @Override
   public final boolean isTunable() {
      // True when the mode has a color temperature control that is not fixed.
      return getKelvinRange(null);
   }

   public final void setStartupScene(int sceneId) {
      // Kept in both the field and the "startupScene" setting, since resolveAllReferences reloads
      // the field from settings.
      if (startupScene != sceneId) {
         startupScene = sceneId;
         putSetting(sceneId, "startupScene");
         markChanged(true, false);
      }
   }

   @Override
   public final boolean isEnabled() {
      return mode.driverControl != null;
   }

   public final void setState(Bits128 newState, Scene scene) {
      // Units that are offline or held at priority 1 or 2 ignore the call, as does a null state.
      if (isControllable() && newState != null) {
         int sceneId;
         if (scene != null) {
            sceneId = scene.sceneId;
         } else {
            sceneId = 0;
         }
         Bits128 current = state;
         // Nothing happens when both the state and the scene id are unchanged; a new scene with
         // the same state still goes through.
         if (!Objects.equals(current, newState) || sceneId != this.sceneId) {
            // The state sent is the one set here: a state report from the link's thread may
            // replace the field meanwhile (the report of the previous change).
            Bits128 normalized = state = mode.ensureState(newState);
            String name = name();
            int id = deviceId;
            String values = mode.describeState(normalized);
            DeviceLog.debug("Unit.setState " + name + "[" + id + "] => sid=" + sceneId + ", state=" + normalized + ", stvalues={" + values + "}");
            // Records the new average as the last-on level, which setLastOnLevel ignores when the
            // level is 0.
            setLastOnLevel(getAverageLevel());
            // The scene id is kept only for an online unit; otherwise it is cleared.
            setSceneId(online && scene != null ? scene.sceneId : 0);
            priority = 3;
            notifyStateChanged();
            // Only online units send the change to the network controller; offline ones keep it
            // locally.
            if (online) {
               context.controller.onValueChanged(this, normalized, scene);
            }
         }
      }
   }

   @Override
   public final String getTitle() {
      return null;
   }

   @Override
   public final float getOpacity() {
      // Without a white balance control the balance reads as 0.5, the midpoint.
      FixtureControl control = mode.whiteBalanceControl;
      if (control != null) {
         return control.toFraction(control.readValue(getState()));
      }
      return 0.5F;
   }

   /**
    * Takes a state reported by the device and overwrites state, priority, online and on directly,
    * with no controllability check; a state the mode cannot normalize is dropped.
    */
   public final void setStateFromAir(Bits128 newState, int sceneId, boolean online, boolean on, int priority, int connection) {
      Bits128 normalized = mode.ensureState(newState);
      if (normalized == null) {
         return;
      }
      String name = name();
      int id = deviceId;
      String values = mode.describeState(normalized);
      DeviceLog.debug("Unit.setStateFromAir " + name + "[" + id + "] => sid=" + sceneId + ", on=" + on + ", online=" + online + ", pri="
              + priority + ", con=" + connection + ", state=" + normalized + ", stvalues={" + values + "}");
      state = normalized;
      this.priority = priority;
      this.online = online;
      this.on = on;
      // 256 means the connection flags were not reported
      if (connection != 256) {
         connectionFlags = connection;
      }
      // An offline report clears the scene id.
      setSceneId(!online ? 0 : sceneId);
      setLastOnLevel(getAverageLevel());
      for (FixtureControl control : (ArrayList<FixtureControl>) mode.getControls()) {
         // The data type less one sorts the controls: 6, 7, 9, 20 and 21 store their raw value
         // under the control key; 13 resolves a sensor index; 14 stores a scaled sensor value when
         // the sensor is shown in the UI; all others are skipped.
         int kind = control.getDataType() - 1;
         HashMap values2 = hueValues;
         if (kind != 6 && kind != 7 && kind != 9) {
            if (kind == 13) {
               // a sensor index selects which of the following sensor controls holds the value
               FixtureControl indexControl = (SensorGroupValue) control;
               SensorControl[] target = new SensorControl[1];
               ArrayList controls = indexControl.getSettings().getControls();
               int endIndex = controls.indexOf(indexControl);
               double value;
               found: {
                  notFound: {
                     // Walks back from the value control to the nearest earlier control of data
                     // type 13, whose reading is a 1-based index into the sensor controls between
                     // the two.
                     if (endIndex > 0) {
                        int start = endIndex;
                        do {
                           if (start <= 0) {
                              break notFound;
                           }
                           start--;
                        } while (((FixtureControl) controls.get(start)).getDataType() != 13);
                        int sensorIndex = (int) ((FixtureControl) controls.get(start)).readValue(normalized);
                        int count = endIndex - start - 1;
                        // Example: controls [index, s1, s2, value] give endIndex 3, start 0 and
                        // count 2; an index of 2 stores s2.toValue(raw) under s2's tag, and 0 or 3
                        // store nothing.
                        if (sensorIndex > 0 && sensorIndex <= count) {
                           long raw = indexControl.readValue(normalized);
                           DeviceLog.debug(indexControl + " sensorindex=" + sensorIndex + " count=" + count + " endIndex=" + endIndex
                                   + " value=" + raw);
                           value = (target[0] = (SensorControl) controls.get(start + sensorIndex)).toValue(raw);
                           break found;
                        }
                     }
                  }
                  target[0] = null;
                  value = 0.0;
               }
               SensorControl sensor = target[0];
               if (sensor != null) {
                  values2.put(sensor.tag, value);
               }
               continue;
            }
            if (kind == 14) {
               SensorControl sensor = (SensorControl) control;
               if (sensor.ui) {
                  values2.put(sensor.tag, sensor.toValue(sensor.readValue(normalized)));
               }
               continue;
            }
            if (kind != 20 && kind != 21) {
               continue;
            }
         }
         values2.put(control.getKey(), (double) control.readValue(normalized));
      }
      notifyStateChanged();
   }

   /**
    * The DALI bus object is created lazily, only when the mode of the details' owner has a model
    * containing "DALI", and then kept on the details node.
    */
   public final DaliBus getDaliBus() {
      UnitDetails details = getDetails();
      if (details != null) {
         UnitDataNode node = details.details;
         if (node != null) {
            if (node.dali == null) {
               UnitDetails owner = node.owner;
               Fixture fixture = owner.unit.mode;
               if (fixture != null) {
                  String model = fixture.model;
                  if (model != null && model.contains("DALI")) {
                     node.dali = new DaliBus(owner);
                  }
               }
            }
            return node.dali;
         }
      }
      return null;
   }

   public final void importJson(JSONObject object) {
      // A null object leaves the unit unchanged.
      if (object == null) {
         return;
      }
      String image = object.optString("image", null);
      deviceId = object.optInt("deviceID");
      String uuid = object.optString("uuid", null);
      // A missing uuid keeps the current one; the other ids fall back to 0.
      if (uuid != null) {
         this.uuid = uuid;
      }
      hueId = object.optInt("hueID");
      groupId = object.optInt("groupID");
      Network2 network = this.context;
      // The image name is turned into a RoomPhoto by the network, which is then linked back to the
      // network.
      RoomPhoto photo = network.findOrCreateImage(image);
      profile = photo;
      if (photo != null) {
         photo.place = network;
      }
      address = MacAddress.parse(object.optString("address", null));
      // Missing cpu defaults to index 2 of CpuType.ALL; an out-of-range index gives unknown, and
      // nRF51 is raised to nRF52 on non-regular firmware.
      int cpu = object.optInt("cpu", 2);
      CpuType cpuType;
      if (cpu >= 0 && cpu < CpuType.ALL.length) {
         cpuType = CpuType.ALL[cpu];
      } else {
         cpuType = CpuType.CPU_unknown;
      }
      this.cpuType = cpuType;
      if (cpuType == CpuType.CPU_nRF51 && network.grade != FirmwareGrade.FirmwareGradeRegular) {
         this.cpuType = CpuType.CPU_nRF52;
      }
      type = object.optInt("type");
      appearance = object.optInt("appearance");
      position = object.optInt("position");
      // A missing or zero revision becomes 1, so a fresh unit starts at revision 1.
      if ((configRevision = object.optInt("configRevision")) == 0) {
         configRevision = 1;
      }
      if ((revision = object.optInt("revision")) == 0) {
         revision = 1;
      }
      firmware = UiUtils.toInt(object.opt("firmware"));
      String name = object.optString("name", null);
      customName = name;
      // An empty stored name is treated as no name.
      if (name != null && name.isEmpty()) {
         customName = null;
      }
      securityKey = object.optString("securityKey", null);
      boolean templateMode = network.isDemo();
      Domain domain = network.domain;
      // While importing a demo network, fixtures come from FixtureCache's demo devices. Otherwise
      // they come from the domain, where promoteTemplate folds a switch appearance into the mode.
      if (templateMode && importing) {
         setMode(FixtureCache.getFixture(type, domain.casa));
         if (appearance > 0) {
            template = FixtureCache.getFixture(appearance, domain.casa);
         }
      } else {
         setMode(domain.getFixture(type));
         if (appearance > 0) {
            template = domain.getFixture(appearance);
            promoteTemplate();
         }
      }
      // lastOnState starts from the mode's current state until a lit state is seen.
      lastOnState = mode.getCurrentState();
      Fixture current = this.template;
      // A stored name equal to the model name is dropped, as in setName.
      if (Objects.equals(customName, current != null ? current.model : mode.model)) {
         customName = null;
      }
      JSONArray modesArray = object.optJSONArray("modes");
      // Stored modes replace the list. Each gets its list position as sort order, a stored name or else the
      // title key unit_mode<index + 1>, and the one at index 0 is always enabled ("cycle" is enabled).
      if (modesArray != null) {
         this.modes.clear();
         int length = modesArray.length();
         for (int i = 0; i < length; i++) {
            UnitTitle unitMode = new UnitTitle();
            ArrayList modes = this.modes;
            unitMode.sortOrder = modes.size();
            JSONObject modeObject = modesArray.optJSONObject(i);
            if (modeObject != null) {
               unitMode.resourceName = modeObject.optString("name", null);
               unitMode.enabled = modeObject.optBoolean("cycle");
               unitMode.fallback = Bits128.fromHex(modeObject.optString("state", null));
            }
            if (unitMode.sortOrder == 0) {
               unitMode.setEnabled(true);
            }
            modes.add(unitMode);
            if (unitMode.resourceName == null) unitMode.setResourceName("unit_mode" + (unitMode.sortOrder + 1));
            unitMode.unit = this;
         }
      }
      // Current format: the stored type's ordinal is read as an index into
      // SmartSwitchType.ALL_TYPES and converted to an action type; an ordinal outside the list
      // passes null to the conversion.
      JSONObject smartObject = object.optJSONObject("smartSwitch");
      SmartSwitchControl smart;
      if (smartObject != null) {
         smart = new SmartSwitchControl(this);
         smart.fromJson(smartObject);
         int ordinal = smart.type.ordinal();
         SmartSwitchType switchType;
         if (ordinal >= 0 && ordinal < SmartSwitchType.ALL_TYPES.length) {
            switchType = SmartSwitchType.ALL_TYPES[ordinal];
         } else {
            switchType = null;
         }
         smart.type = SmartSwitchControl.toControlActionType(switchType);
      } else {
         // Older format: an integer "actionConfig" picks the type, and "actions" are kept as
         // pending scenes.
         int actionConfig = object.optInt("actionConfig", -1);
         SmartSwitchType switchType;
         if (actionConfig >= 0 && actionConfig < SmartSwitchType.ALL_TYPES.length) {
            switchType = SmartSwitchType.ALL_TYPES[actionConfig];
         } else {
            switchType = null;
         }
         if (switchType != null) {
            ControlActionType actionType = SmartSwitchControl.toControlActionType(switchType);
            smart = new SmartSwitchControl(this, actionType);
            smart.pendingScenes = object.optJSONArray("actions");
         } else {
            // With neither format, dimmable units get dim-and-save and the others no action.
            ControlActionType actionType = mode.levelControl != null ? SmartSwitchControl.toControlActionType(SmartSwitchType.SmartSwitchDimAndSave) : ControlActionType.ControlActionTypeNone;
            smart = new SmartSwitchControl(this, actionType);
         }
      }
      smartSwitch = smart;
      IndexedSlot[] slots = pushButtons;
      for (int i = 0; i < slots.length; i++) {
         // the first button is stored as "pushButton", the others as "pushButton2" and so on
         Object suffix = "";
         if (i > 0) {
            suffix = i + 1;
         }
         JSONObject buttonObject = object.optJSONObject("pushButton" + suffix);
         IndexedSlot slot;
         // An empty button object counts as absent, and every slot is overwritten, so no earlier
         // slot survives the import.
         if (buttonObject != null && buttonObject.length() > 0) {
            slot = new IndexedSlot(this);
            slot.fromJson(buttonObject);
         } else {
            slot = null;
         }
         slots[i] = slot;
      }
      pushButtonToggleDisabled = object.optBoolean("pushButtonToggleDisabled");
      JSONObject rotaryObject = object.optJSONObject("rotarySwitch");
      UnitBinding2 rotary;
      if (rotaryObject != null) {
         rotary = new UnitBinding2(this);
         rotary.fromJson(rotaryObject);
      } else {
         rotary = null;
      }
      // An absent binding stays null here; getRotarySwitch and getPresenceSensor create one on
      // demand.
      rotarySwitch = rotary;
      JSONObject presenceObject = object.optJSONObject("presenceSensor");
      UnitBinding presence;
      if (presenceObject != null) {
         presence = new UnitBinding(this);
         presence.fromJson(presenceObject);
      } else {
         presence = null;
      }
      presenceSensor = presence;
      Casa casa = domain.casa;
      JSONObject switchObject = object.optJSONObject("switchConfig");
      SwitchConfig config;
      if (switchObject != null) {
         config = new SwitchConfig(casa, this);
         // The network's firmware grade decides the format: extended reads "switches" as
         // ListenedControl entries, other grades read "buttons" with raw actions and targets.
         if (network.grade == FirmwareGrade.FirmwareGradeExtended) {
            JSONArray switches = switchObject.optJSONArray("switches");
            if (switches != null) {
               int length = switches.length();
               if (length > 0) {
                  for (int i = 0; i < length; i++) {
                     ControlAction slot = new ListenedControl(this);
                     slot.fromJson(switches.optJSONObject(i));
                     config.switches.add(slot);
                  }
               }
            }
         } else {
            JSONArray buttons = switchObject.optJSONArray("buttons");
            if (buttons != null) {
               int length = buttons.length();
               if (length > 0) {
                  for (int i = 0; i < length; i++) {
                     JSONObject buttonObject = buttons.optJSONObject(i);
                     ButtonConfig button;
                     if (buttonObject != null) {
                        button = new ButtonConfig(casa, config);
                        button.actionType = buttonObject.optInt("type", 0);
                        int action = buttonObject.optInt("action", 0);
                        ButtonSlot value;
                        // actions from 64 on address a firmware element
                        if (action >= 64) {
                           // Example: action 66 becomes the firmware element action with index 2;
                           // an action from 0 to 63 outside ButtonAction.ALL becomes none.
                           ButtonAction buttonAction = ButtonAction.ButtonActionControlUnitElementFirmware;
                           value = new ButtonSlot(buttonAction);
                           value.index = action - 64;
                        } else {
                           ButtonAction buttonAction;
                           if (action >= 0 && action < ButtonAction.ALL.length) {
                              buttonAction = ButtonAction.ALL[action];
                           } else {
                              buttonAction = ButtonAction.ButtonActionNone;
                           }
                           value = new ButtonSlot(buttonAction);
                        }
                        button.action = value;
                        button.target = buttonObject.optInt("target");
                     } else {
                        button = null;
                     }
                     if (button != null) {
                        config.buttons.add(button);
                     }
                  }
               }
            }
            config.exclusiveScenes = switchObject.optBoolean("exclusiveScenes");
         }
         // Long press all off defaults to true, but switch modes always have it off.
         config.longPressAllOff = switchObject.optBoolean("longPressAllOff", true);
         config.toggleDisabled = switchObject.optBoolean("toggleDisabled");
         if (mode.isSwitch()) {
            config.longPressAllOff = false;
         }
         config.parameters = UiUtils.mergeJson(config.parameters, switchObject.optJSONObject("parameters"));
      } else {
         config = null;
      }
      // Replaces any config setMode created during this import, so a unit without "switchConfig"
      // ends with none.
      switchConfig = config;
      JSONObject daylightObject = object.optJSONObject("daylightSensor");
      SensorSettings sensor;
      if (daylightObject != null) {
         // Missing daylight fields default to sensitivity 80, tolerance 5, calibration 0 and gain
         // 0.
         sensor = new SensorSettings();
         sensor.sensitivity = (float) daylightObject.optDouble("sensitivity", 80.0);
         sensor.tolerance = (float) daylightObject.optDouble("tolerance", 5.0);
         sensor.calibration = daylightObject.optInt("calibration", 0);
         sensor.setGain((float) daylightObject.optDouble("gain", 0.0));
      } else {
         sensor = null;
      }
      daylightSensor = sensor;
      linkedSensor = object.optInt("linkedSensor");
      float gain = (float) object.optDouble("gain", -1.0);
      // A missing gain reads as -1 and keeps the current value, 100 for a new unit.
      if (gain != -1.0F) {
         this.gain = gain;
      }
      int startup = object.optInt("startupMode", 0);
      UnitStartupMode mode;
      // An index outside UnitStartupMode.modes leaves the startup mode null.
      if (startup >= 0 && startup < UnitStartupMode.modes.length) {
         mode = UnitStartupMode.modes[startup];
      } else {
         mode = null;
      }
      startupMode = mode;
      startupMinLevel = (float) object.optDouble("minOnLevel", 0.0);
      minLevel = (float) object.optDouble("minLevel", 0.0);
      maxLevel = (float) object.optDouble("maxLevel", 1.0);
      behaviour = ManualControlBehaviour.fromIndex(object.optInt("behaviour"));
      timeout = object.optInt("timeout");
      beacon = Beacon.fromJson(object.optJSONObject("beacon"));
      ArrayList parameters = this.parameters;
      // The list is cleared first, so the stored array replaces it; a missing value becomes "".
      parameters.clear();
      JSONArray parameterArray = object.optJSONArray("parameters");
      if (parameterArray != null) {
         int length = parameterArray.length();
         if (length > 0) {
            for (int i = 0; i < length; i++) {
               JSONObject parameterObject = parameterArray.optJSONObject(i);
               ChangeEvent entry;
               if (parameterObject != null) {
                  int tag = parameterObject.optInt("tag");
                  String value = parameterObject.optString("value", null);
                  if (value == null) {
                     value = "";
                  }
                  entry = new ChangeEvent(this, tag, value);
               } else {
                  entry = null;
               }
               parameters.add(entry);
            }
         }
      }
      JSONObject labelObject = object.optJSONObject("labels");
      SparseArray labels = this.labels;
      // Labels are cleared, so only stored labels remain after import.
      labels.clear();
      if (labelObject != null) {
         Iterator<String> iterator = labelObject.keys();
         while (iterator.hasNext()) {
            String key = iterator.next();
            String label = labelObject.optString(key);
            // "N<n>" labels are stored at n, "B<n>" labels at n + 256
            if (key != null && !key.isEmpty() && (key.charAt(0) == 'N' || key.charAt(0) == 'B') && label != null) {
               try {
                  int index = Integer.parseInt(key.substring(1));
                  if (key.charAt(0) == 'B') {
                     labels.put(index + 256, label);
                  } else {
                     labels.put(index, label);
                  }
                  DeviceLog.debug(this + " importLabels ikey=" + index + " value=" + label);
               } catch (NumberFormatException e) {
                  // keys without a numeric suffix are skipped
               }
            }
         }
      }
      // Stored settings are merged into the current ones rather than replacing them.
      settings = UiUtils.mergeJson(settings, object.optJSONObject("settings"));
      getIntSetting("daylightDimmers", 0).intValue();
      if (this.mode.colorTemperatureControl != null) {
         Integer fallbackMin = -1;
         // Stored limits outside 1500..16000 K, the default -1 included, fall back to the mode
         // control's limits; a stored 2200 is kept, a stored 1000 is not.
         int minValue = (Integer) UiUtils.getTyped(settings, "cct.minKelvins", fallbackMin, Integer.class);
         if (minValue < 1500 || minValue > 16000) {
            minValue = this.mode.colorTemperatureControl.minKelvin;
         }
         Integer fallbackMax = -1;
         int maxValue = (Integer) UiUtils.getTyped(settings, "cct.maxKelvins", fallbackMax, Integer.class);
         if (maxValue < 1500 || maxValue > 16000) {
            maxValue = this.mode.colorTemperatureControl.maxKelvin;
         }
         TemperatureControl control = this.mode.colorTemperatureControl;
         if (minValue < 0) {
            minValue = control.minKelvin;
         }
         this.minKelvins = minValue;
         if (maxValue < 0) {
            maxValue = control.maxKelvin;
         }
         this.maxKelvins = maxValue;
         if (control != null && minValue >= 0 && maxValue >= 0) {
            // The resolved limits are written back to settings so later imports find them.
            putSetting(minValue, "cct.minKelvins");
            putSetting(this.maxKelvins, "cct.maxKelvins");
            int min = this.minKelvins;
            int max = this.maxKelvins;
            TemperatureControl range;
            try {
               // A copy of the mode's temperature control with min and max narrowed to the unit's
               // limits; getColorTemperature converts through it. It keeps the original fixture
               // and bit offset so labels still resolve. If building it fails, the field is null
               // and the mode's control is used instead.
               range = new TemperatureControl(new JSONObject().put("name", control.getName()).put("unit", control.unit).put("dataname", control.dataName)
                       .put("length", control.bitLength).put("default", control.defaultValue).put("flags", control.flags).put("min", min).put("max", max));
               range.attachSettings(control.getSettings());
               range.bitOffset = control.bitOffset;
            } catch (JSONException e) {
               range = null;
            }
            colorTemperatureRange = range;
         }
      }
      JSONObject runtime = object.optJSONObject("runtime");
      // Runtime values are restored straight into the fields, without setSceneId or notifications.
      if (runtime != null) {
         state = Bits128.fromHex(runtime.optString("state", null));
         online = runtime.optBoolean("online");
         sceneId = runtime.optInt("scene");
      }
      UnitDetails details = getDetails();
      if (details != null) {
         // Cached details may still point at another Unit object, so they are re-pointed at this
         // one before the gateway settings are read.
         details.unit = this;
         DeviceLog.debug("[import] UNIT Details = " + details.details.toJsonObject());
         DaliGateway gateway = getDaliGateway();
         if (gateway != null) {
            gateway.fromJson(object.optJSONObject("daliGateway"));
         }
      }
   }

   /**
    * Stores or sends one parameter value, trimmed, with null treated as ""; the first entry with
    * the parameter's tag is the one updated.
    */
   public final void setParameter(String text, Parameter parameter) {
      String value;
      if (text == null) {
         value = "";
      } else {
         value = text.trim();
      }
      ParameterDirection direction = parameter.direction;
      boolean command = parameter.isWriteOnly();
      int tag = parameter.tag;
      ArrayList parameters = this.parameters;
      Iterator iterator = parameters.iterator();
      String previous;
      ChangeEvent entry;
      do {
         boolean hasNext = iterator.hasNext();
         previous = null;
         if (!hasNext) {
            entry = null;
            break;
         }
         entry = (ChangeEvent) iterator.next();
      } while (entry.tag != tag);
      ParameterDirection read = ParameterDirection.ParameterDirectionRead;
      Network2 network = this.context;
      local: {
         // A non-command whose value is unchanged skips storing and sending; a read-direction
         // parameter is still announced.
         if (entry != null && !command) {
            if (Objects.equals(entry.value, value)) {
               break local;
            }
         }
         // The old value is remembered so a transient parameter can be restored after sending.
         if (entry != null) {
            previous = entry.value;
            entry.value = value;
         } else {
            entry = new ChangeEvent(this, parameter.tag, value);
            parameters.add(entry);
         }
         if (direction != read) {
            byte[] bytes = parameter.encode(value);
            // Parameters that are neither read nor write are only stored; write ones of up to 8
            // encoded bytes are stored as a configuration change.
            if (!command) {
               ParameterDirection write = ParameterDirection.ParameterDirectionWrite;
               // short written values are only stored; commands and long values go to the device
               if (direction != write || bytes.length <= 8) {
                  if (direction == write) {
                     markChanged(true, false);
                  }
                  break local;
               }
            }
            CompositeController controller = network.controller;
            // Without a network controller nothing is sent, but the transient restore or revision
            // bump below still happens.
            if (controller != null) {
               controller.writeParameter(parameter, bytes, this);
            }
            // A transient value is not kept: a new entry is removed again and an existing one gets
            // its old value back.
            if (parameter.hasStyle("transient")) {
               if (previous == null) {
                  parameters.remove(entry);
               } else {
                  entry.value = previous;
               }
            } else {
               markChanged(true, false);
            }
            return;
         }
      }
      // Read-direction changes are announced to listeners as event 14 with the entry, without a
      // revision bump.
      if (direction == read) {
         network.dispatchToListeners(14, entry);
      }
   }

   /**
    * Replaces the modes with four. The first is enabled with the mode's initial state; the others
    * are disabled with its default state. A smart switch is created only for capable modes. One
    * vendor configuration starts with the last level at a minimum of 0.333; the others use the
    * default startup with no minimum.
    */
   public final void initDefaults() {
      ArrayList modes = this.modes;
      modes.clear();
      Bits128 defaultState = mode.getDefaultState();
      lastOnState = mode.getCurrentState();
      UnitTitle first = new UnitTitle();
      first.sortOrder = 0;
      first.setResourceName("unit_mode1");
      first.setEnabled(true);
      first.setFallback(mode.getCurrentState());
      first.unit = this;
      modes.add(first);
      UnitTitle second = new UnitTitle();
      second.sortOrder = 1;
      second.setResourceName("unit_mode2");
      second.setEnabled(false);
      second.setFallback(defaultState);
      second.unit = this;
      modes.add(second);
      UnitTitle third = new UnitTitle();
      third.sortOrder = 2;
      third.setResourceName("unit_mode3");
      third.setEnabled(false);
      third.setFallback(defaultState);
      third.unit = this;
      modes.add(third);
      UnitTitle fourth = new UnitTitle();
      fourth.sortOrder = 3;
      fourth.setResourceName("unit_mode4");
      fourth.setEnabled(false);
      fourth.setFallback(defaultState);
      fourth.unit = this;
      modes.add(fourth);
      // Only modes with a smart switch get a new one; otherwise the binding from import stays.
      if (mode.hasSmartSwitch) {
         smartSwitch = new SmartSwitchControl(this, isDimmable() ? ControlActionType.ControlActionTypeDimAndSave : ControlActionType.ControlActionTypeNone);
      }
      if (getCasa().appMode.vendor == Vendor.Occhio) {
         startupMode = UnitStartupMode.UnitStartupModeLast;
         startupMinLevel = 0.333F;
      } else {
         startupMode = UnitStartupMode.UnitStartupModeDefault;
         startupMinLevel = 0.0F;
      }
      // The dimming range is reset to the full 0..1 whatever the import set.
      minLevel = 0.0F;
      maxLevel = 1.0F;
   }

   public final boolean isAddressable() {
      // Switches and battery switches are never addressable, nor is a unit without an address.
      return address != null && !mode.isSwitch() && !mode.isBatterySwitch();
   }

   public final String getUnitLabel() {
      // Example: id 12 online gives "Unit: id=12  (x0C), addr=..., 'name'"; an offline unit adds "
      // OFFLINE" after the address.
      return String.format(Locale.US, "Unit: id=%-4d(x%02X), addr=%s,%s '%s'", Integer.valueOf(deviceId), Integer.valueOf(deviceId),
              address, online ? "" : " OFFLINE", name());
   }

   @Override
   public final int getColor() {
      return mode.toColor(getState(), this);
   }

   @Override
   public final void setIndex(int index, boolean notify) {
      // The notify flag is not used; a changed index only notifies the network, without a revision
      // bump.
      if (index != position) {
         position = index;
         markChanged(false, false);
      }
   }

   /**
    * Returns the stored state normalized by the mode; the field itself is left as it is.
    */
   public final Bits128 getState() {
      return mode.ensureState(state);
   }

   public final Casa getCasa() {
      return context.domain.casa;
   }

   @Override
   public final List getUnits() {
      // A new single-element list each call, so callers may change it freely.
      ArrayList list = new ArrayList<>();
      list.add(this);
      return list;
   }

   @Override
   public final boolean isUniform() {
      return true;
   }

   @Override
   public final boolean isComposite() {
      return false;
   }

   public final boolean isNetworked() {
      return address != null && !mode.isSceneFixture();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Unit)) {
         return false;
      }
      Unit unit = (Unit) other;
      // Identity is the device id plus the network id, so copies of the same unit from different
      // loads compare equal; hashCode hashes the same two values.
      return deviceId == unit.deviceId && Objects.equals(context.id, unit.context.id);
   }

   /**
    * Configures an action binding from the string map of an imported configuration, chiefly from
    * its "action" entry.
    */
   public final void applyActionConfig(HashMap map, ControlAction action) {
      String value = UiUtils.getString(map, "action");
      ControlActionType actionType;
      if (value != null) {
         // Keywords map to action types; "presence-absence" and "presence-modes" both give
         // presence-and-absence, and unknown words leave the type null.
         if (value.equals("none") || value.startsWith("disable")) {
            actionType = ControlActionType.ControlActionTypeNone;
         } else if (value.startsWith("cycleModes")) {
            actionType = ControlActionType.ControlActionTypeCycleModes;
         } else if (value.equals("dim")) {
            actionType = ControlActionType.ControlActionTypeControlUnit;
         } else if (value.equals("cct") || value.equals("temperature")) {
            actionType = ControlActionType.ControlActionTypeControlUnitTemperature;
         } else if (value.equals("presence")) {
            actionType = ControlActionType.ControlActionTypePresence;
         } else if (value.equals("absence")) {
            actionType = ControlActionType.ControlActionTypeAbsence;
         } else {
            boolean presenceAbsence = value.equals("presence-absence");
            actionType = ControlActionType.ControlActionTypePresenceAndAbsence;
            if (!presenceAbsence && !value.equals("presence-modes")) {
               if (value.equals("resumeAutomation") || value.equals("resume-automation")) {
                  actionType = ControlActionType.ControlActionTypeResumeAutomationNetwork;
               } else if (value.equals("control-function") || value.startsWith("preset ")) {
                  actionType = ControlActionType.ControlActionTypePresetAction;
               } else {
                  actionType = null;
               }
            }
         }
      } else {
         actionType = null;
      }
      if (actionType != null) {
         action.setType(actionType);
      }
      // An unmatched "dimmer N", "element N", "slider N" or "onoff N" names a single control of
      // the mode.
      if (actionType == null && value != null && (value.startsWith("dimmer ") || value.startsWith("element ") || value.startsWith("slider ")
              || value.startsWith("onoff "))) {
         // The argument is the text after the first space; a non-numeric or empty argument counts
         // as 1, and the index is N - 1 clamped to 0..7, so "dimmer 2" looks up index 1.
         String argument = value.substring(value.indexOf(32) + 1).trim();
         int number;
         if (argument != null && argument.length() != 0) {
            try {
               number = Integer.parseInt(argument);
            } catch (Exception e) {
               number = 1;
            }
         } else {
            number = 1;
         }
         int index = UiUtils.clamp(number - 1, 0, 7);
         Fixture fixture = mode;
         FixtureControl control;
         if (value.startsWith("element ")) {
            // an element is looked up by tag or name first, then by its position among the elements
            byName: {
               // Example: "element warm" matches a control keyed or named "warm"; failing that,
               // the non-numeric argument counts as 1 and the first element control is taken.
               if (argument != null) {
                  Iterator iterator = fixture.controls.iterator();
                  while (iterator.hasNext()) {
                     control = (FixtureControl) iterator.next();
                     if (argument.equals(control.getKey()) || argument.equals(control.getName())) {
                        break byName;
                     }
                  }
               }
               control = null;
            }
            byIndex: {
               if (control == null) {
                  if (index >= 0 && index < 8) {
                     Iterator iterator = fixture.getControls().iterator();
                     int i = 0;
                     while (iterator.hasNext()) {
                        control = (FixtureControl) iterator.next();
                        if (control.isElement()) {
                           if (index == i) {
                              break byIndex;
                           }
                           i++;
                        }
                     }
                  }
                  control = null;
               }
            }
         } else if (value.startsWith("dimmer ")) {
            // Dimmer, slider and on/off controls are looked up by data type 2, 16 and 17 at the
            // computed index.
            control = fixture.findControl(2, index);
         } else if (value.startsWith("slider ")) {
            control = fixture.findControl(16, index);
         } else if (value.startsWith("onoff ")) {
            control = fixture.findControl(17, index);
         } else {
            control = null;
         }
         // Only when a control is found does the action become a unit-element action bound to that
         // control.
         if (control != null) {
            actionType = ControlActionType.ControlActionTypeControlUnitElement;
            action.setType(actionType);
            UnitElement attribute = new UnitElement(this, control);
            action.setProperty(ActionParameter.ActionParameterUnitAttribute, attribute);
         }
      }
      if (actionType == ControlActionType.ControlActionTypePresence || actionType == ControlActionType.ControlActionTypePresenceAndAbsence
              || actionType == ControlActionType.ControlActionTypeAbsence) {
         // Presence actions run locally; absence always excludes off, the others only when
         // "resume-automation" is true.
         action.setLocalControl(Boolean.TRUE);
         action.excludeOff = actionType == ControlActionType.ControlActionTypeAbsence ? true
                 : UiUtils.toBoolean(UiUtils.getString(map, "resume-automation"));
      }
      if (actionType == ControlActionType.ControlActionTypePresetAction) {
         ControlActionType preset;
         // The preset comes from the action text itself or from "preset-action".
         if (value.startsWith("preset ")) {
            preset = ControlActionType.fromPreset(value);
         } else {
            preset = ControlActionType.fromPreset(UiUtils.getString(map, "preset-action"));
         }
         action.presetAction = preset;
         if (preset == ControlActionType.ControlActionTypePresetStepUp || preset == ControlActionType.ControlActionTypePresetStepDown
                 || preset == ControlActionType.ControlActionTypePresetStepCctWarmer
                 || preset == ControlActionType.ControlActionTypePresetStepCctCooler) {
            String steps = UiUtils.getString(map, "steps");
            // Given steps for color temperature presets are always replaced by "10%".
            if (steps != null && (preset == ControlActionType.ControlActionTypePresetStepCctWarmer
                    || preset == ControlActionType.ControlActionTypePresetStepCctCooler)) {
               steps = "10%";
            }
            // percentages are scaled to 0..255, plain numbers are step counts
            if (steps != null) {
               // Percentages are bounded to 5..50 and scaled to 0..255: "20%" gives 51 and "10%"
               // gives 25. Plain counts are bounded to 0..11, and no steps at all give 1.
               action.putParameter(steps.endsWith("%")
                       ? UiUtils.bound(UiUtils.parseInt(steps.substring(0, steps.length() - 1).trim(), 10), 5, 50) * 255 / 100
                       : UiUtils.bound(UiUtils.parseInt(steps, 10), 0, 11), "stepFunction");
            } else {
               action.putParameter(1, "stepFunction");
            }
         }
      }
      if (actionType == ControlActionType.ControlActionTypeCycleModes && value.startsWith("cycleModesOff")) {
         action.excludeOff = true;
      }
      String disabled = UiUtils.getString(map, "disabled");
      if (disabled != null) {
         action.putParameter(UiUtils.toBoolean(disabled) ? 1 : 0, "disabled");
      }
      String fadeTime = UiUtils.getString(map, "fade-time");
      if (fadeTime != null) {
         // Times are parsed as integers and bounded to 0..32767.
         action.fadeTime = UiUtils.bound(UiUtils.parseInt(fadeTime, 10), 0, 32767);
      }
      String holdTime = UiUtils.getString(map, "hold-time");
      if (holdTime != null) {
         action.lingerTime = UiUtils.bound(UiUtils.parseInt(holdTime, 10), 0, 32767);
      }
      String absenceTimeout = UiUtils.getString(map, "absence-timeout");
      if (absenceTimeout != null) {
         action.switchOffDelayTime = UiUtils.bound(UiUtils.parseInt(absenceTimeout, 10), 0, 32767);
      }
      String absenceFade = UiUtils.getString(map, "absence-fade");
      if (absenceFade != null) {
         action.switchOffFadeTime = UiUtils.bound(UiUtils.parseInt(absenceFade, 10), 0, 32767);
      }
      String minLevel = UiUtils.getString(map, "minlevel");
      if (minLevel != null) {
         action.setMinDimLevel(UiUtils.parseLevel(minLevel));
      }
      // An id is allocated only for actions whose type was recognised.
      if (actionType != null) {
         action.allocateId(this);
      }
   }

   public final String labelFor(FixtureControl control, int offset, Object fallback) {
      if (control != null) {
         String label = (String) labels.get(control.bitOffset + offset);
         // A null control gives "" whatever the fallback; a blank label gives the fallback's text.
         return !UiUtils.hasText(label) ? fallback.toString() : label;
      }
      return "";
   }

   public final boolean hasLevelSetting() {
      return mode.levelControl != null && hasRequiredControls();
   }

   public final void importDaylightSettings(JSONObject object) {
      if (object == null) {
         return;
      }
      // optString gives "" for a missing key, so an absent "daylight-channels" stores 0.
      String channels = object.optString("daylight-channels");
      if (channels != null) {
         int dimmers;
         // dimmer1 sets bit value 2 and dimmer2 bit value 4; element1 (3) and element2 (5) count
         // only without dimmers, so "element1,element2" stores 7 and "dimmer1,dimmer2" stores 6.
         if (channels.contains("dimmer1")) {
            dimmers = 2;
         } else {
            dimmers = 0;
         }
         if (channels.contains("dimmer2")) {
            dimmers |= 4;
         }
         if (dimmers == 0) {
            if (channels.contains("element1")) {
               dimmers |= 3;
            }
            if (channels.contains("element2")) {
               dimmers |= 5;
            }
         }
         putSetting(dimmers, "daylightDimmers");
      }
      String startup = object.optString("startup-mode");
      // Words other than "last" and "default" leave the startup mode as it is.
      if (startup.equals("last")) {
         startupMode = UnitStartupMode.UnitStartupModeLast;
      } else if (startup.equals("default")) {
         startupMode = UnitStartupMode.UnitStartupModeDefault;
      }
      String startupLevel = object.optString("startup-minlevel");
      // Levels are parsed only when given, so absent keys keep the current values.
      if (startupLevel.length() != 0) {
         startupMinLevel = UiUtils.parseLevel(startupLevel);
      }
      String min = object.optString("minlevel");
      if (min.length() != 0) {
         minLevel = UiUtils.parseLevel(min);
      }
      String max = object.optString("maxlevel");
      if (max.length() != 0) {
         maxLevel = UiUtils.parseLevel(max);
      }
      // Only units whose mode has a smart switch, and which already have one, take "smart-switch";
      // unknown words leave its type unchanged.
      if (mode.hasSmartSwitch && smartSwitch != null) {
         String smart = object.optString("smart-switch");
         SmartSwitchType undefined = SmartSwitchType.SmartSwitchUndefined;
         SmartSwitchType switchType;
         if (smart != null) {
            if (smart.startsWith("cycleModes")) {
               switchType = SmartSwitchType.SmartSwitchCycleModes;
            } else if (smart.equals("dim")) {
               switchType = SmartSwitchType.SmartSwitchDimAndSave;
            } else if (smart.equals("none") || smart.startsWith("disable")) {
               switchType = SmartSwitchType.SmartSwitchNone;
            } else if (smart.equals("resumeAutomation") || smart.equals("resume-automation")) {
               switchType = SmartSwitchType.SmartSwitchResumeAutomation;
            } else {
               switchType = undefined;
            }
         } else {
            switchType = undefined;
         }
         if (switchType != undefined) {
            smartSwitch.setType(SmartSwitchControl.toControlActionType(switchType));
            if (switchType == SmartSwitchType.SmartSwitchCycleModes) {
               // For cycle modes, only "cycleModesOff" includes units that are off.
               smartSwitch.setProperty(ActionParameter.ActionParameterIncludeOffUnits, smart.equals("cycleModesOff"));
            }
         }
      }
      if (mode.isLuminaire()) {
         DaliGateway gateway = getDaliGateway();
         if (gateway != null) {
            // Each gateway flag is compared with its stored bit, and only a change updates it,
            // applies it under its bit number and marks the gateway dirty; dt1 is set on every
            // call.
            boolean exportSensors = object.optInt("export-sensors", 0) != 0;
            if (gateway.bit3Enabled != exportSensors) {
               gateway.bit3Enabled = exportSensors;
               AddressFormat.applyExportFlag(gateway, 3, exportSensors, exportSensors, "export-sensors");
               gateway.setDirty(true);
            }
            boolean exportSwitches = object.optInt("export-switches", 0) != 0;
            if (gateway.bit4Enabled != exportSwitches) {
               gateway.bit4Enabled = exportSwitches;
               AddressFormat.applyExportFlag(gateway, 4, exportSwitches, exportSwitches, "export-switches");
               gateway.setDirty(true);
            }
            boolean exportDimmers = object.optInt("export-dimmers", 0) != 0;
            if (gateway.bit6Enabled != exportDimmers) {
               gateway.bit6Enabled = exportDimmers;
               AddressFormat.applyExportFlag(gateway, 6, exportDimmers, exportDimmers, "export-dimmers");
               gateway.setDirty(true);
            }
            boolean exportDt8Tc = object.optInt("export-dt8-tc", 0) != 0;
            if (gateway.bit7Enabled != exportDt8Tc) {
               gateway.bit7Enabled = exportDt8Tc;
               AddressFormat.applyExportFlag(gateway, 7, exportDt8Tc, exportDt8Tc, "export-dt8-tc");
               gateway.setDirty(true);
            }
            boolean exportDt8Color = object.optInt("export-dt8-color", 0) != 0;
            if (gateway.bit8Enabled != exportDt8Color) {
               gateway.bit8Enabled = exportDt8Color;
               AddressFormat.applyExportFlag(gateway, 8, exportDt8Color, exportDt8Color, "export-dt8-color");
               gateway.setDirty(true);
            }
            boolean strictDt1Mode = object.optInt("strict-dt1-mode", 0) != 0;
            if (gateway.bit9Enabled != strictDt1Mode) {
               gateway.bit9Enabled = strictDt1Mode;
               AddressFormat.applyExportFlag(gateway, 9, strictDt1Mode, strictDt1Mode, "strict-dt1-mode");
               gateway.setDirty(true);
            }
            boolean d4iEnabled = object.optInt("d4i-enabled", 0) != 0;
            if (gateway.bit10Enabled != d4iEnabled) {
               gateway.bit10Enabled = d4iEnabled;
               AddressFormat.applyExportFlag(gateway, 10, d4iEnabled, d4iEnabled, "d4i-enabled");
               gateway.setDirty(true);
            }
            gateway.setDt1Enabled(object.optInt("dt1-enabled", 0) != 0);
         }
      }
   }

   public final boolean isColorCapable() {
      if (mode.isSwitch()) {
         // Switches decide by faceplate type (1, 3, 5, 7, 8 or 9); other modes by fixture type
         // ordinal (0, 1 or 3).
         int kind = faceplateType() - 1;
         return kind == 0 || kind == 2 || kind == 4 || kind == 6 || kind == 7 || kind == 8;
      }
      int ordinal = mode.type.ordinal();
      return ordinal == 0 || ordinal == 1 || ordinal == 3;
   }

   public final ArrayList getModes() {
      // For a switch with an appearance, the appearance's buttons are used; otherwise the mode's.
      if (mode.isSwitch()) {
         Fixture template = this.template;
         if (template != null) {
            return template.getButtons();
         }
      }
      return mode.getButtons();
   }

   /** The hold option edits the switch configuration, so it is offered when the unit has one. */
   public final boolean hasHoldOption() {
      return switchConfig != null;
   }

   public final SwitchConfig getSwitchConfigOrCreate() {
      if (switchConfig == null) {
         switchConfig = new SwitchConfig(getCasa(), this);
      }
      return switchConfig;
   }

   @Override
   public final int hashCode() {
      return Objects.hash(deviceId, context.id);
   }

   public final boolean needsReconnect() {
      // Only an offline, non-gateway unit with an address needs a reconnect.
      if (online) {
         return false;
      }
      Fixture fixture = mode;
      if (fixture != null && fixture.isGateway()) {
         return false;
      }
      return address != null;
   }

   public final Unit getLinkedSensor() {
      int sensorId = linkedSensor;
      if (sensorId > 0) {
         return context.findUnit(sensorId);
      }
      return null;
   }

   /**
    * Whether a temperature status can be read: the unit has a mode. getTemperatureStatus answers
    * normal for a unit without thermal control, so such a unit passes the overheat check.
    */
   public final boolean hasTemperatureStatus() {
      return mode != null;
   }

   public final TemperatureStatus getTemperatureStatus() {
      FixtureControl control = mode.modeControl;
      if (control != null) {
         // The mode's status control reads an index into TemperatureStatus.VALUES; an index out of
         // range reads as normal.
         int index = (int) control.readValue(state);
         if (index >= 0 && index < TemperatureStatus.VALUES.length) {
            return TemperatureStatus.VALUES[index];
         }
         return TemperatureStatus.TemperatureStatusNormal;
      }
      // Without such a control, only the overheated advertisement flag reports a problem.
      if (hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_OVERHEATED)) {
         return TemperatureStatus.TemperatureStatusIsOverheated;
      }
      return TemperatureStatus.TemperatureStatusNormal;
   }

   // Replaces parameter values of the given type that currently hold oldValue
   public final boolean setParameterValue(ParameterValueType valueType, int oldValue, String newValue) {
      ArrayList parameters = this.parameters;
      boolean changed = false;
      // A non-positive oldValue or an empty parameter list changes nothing and returns false.
      if (parameters != null && !parameters.isEmpty() && oldValue > 0) {
         for (ChangeEvent entry : (ArrayList<ChangeEvent>) parameters) {
            Fixture fixture = mode;
            Parameter parameter;
            if (fixture != null) {
               parameter = fixture.findParameter(entry.tag);
            } else {
               parameter = null;
            }
            // Example: a group-type parameter holding "4" with oldValue 4 becomes newValue; one
            // holding "5" is left.
            if (parameter != null && valueType == parameter.valueType && oldValue == UiUtils.parseInt(entry.value, 10)) {
               entry.value = newValue;
               changed = true;
            }
         }
      }
      return changed;
   }

   @Override
   public final boolean isLocked() {
      return false;
   }

   public final boolean hasAdvancedStatus(AdvertisementFlag flag) {
      // The masked flags must equal the flag value with bit 0x80 set, so one exact status is
      // matched, not any one of several set bits.
      return (connectionFlags & AdvertisementFlag.ADV_UNIT_ALL_DATA_MASK.value) == (flag.value | 0x80);
   }

   @Override
   public final void setXY(float x, float y) {
      Fixture fixture = mode;
      // Units without a color source control ignore the point.
      if (fixture.colorSourceControl != null) {
         Bits128 next = getState();
         if (next != null) {
            next = next.copy();
            RgbControl2 xy = fixture.colorSourceControl;
            if (xy != null) {
               xy.writeValue(xy.packXY(x, y), next);
               FixtureControl source = fixture.brightnessControl;
               if (source != null) {
                  // Writes source index 2 into the control that getColorSourceType reads as the
                  // color source, so the xy value takes effect.
                  source.writeValue(2, next);
               }
            }
         }
         setState(next, null);
      }
   }

   @Override
   public final void setVolume(float level) {
      // Writes the fraction through the presence control; a unit without one ignores the call.
      FixtureControl control = mode.presenceControl;
      Bits128 current = getState();
      if (control != null && current != null) {
         Bits128 next = current.copy();
         control.writeValue(control.toRawValue(level), next);
         setState(next, null);
      }
   }

   public final void setLastOnLevel(float level) {
      // Zero and negative levels are ignored, so turning off keeps the last lit level.
      if (level > 0.0F) {
         lastOnLevel = level;
         Bits128 current = getState();
         // The state is copied only while the current state is lit, so lastOnState never holds a
         // dark state.
         if (getAverageLevel() > 0.0F) {
            lastOnState = current != null ? current.copy() : mode.getCurrentState();
         }
         DeviceLog.debug(String.format(Locale.US, "Last ON level %.1f, state %s", Float.valueOf(lastOnLevel), lastOnState));
      }
   }

   /**
    * The gateway object is created lazily, only for a mode whose model contains "DALI Gateway",
    * and kept on the details node.
    */
   public final DaliGateway getDaliGateway() {
      UnitDetails details = getDetails();
      String model = null;
      DaliGateway gateway = null;
      UnitDataNode node;
      if (details != null) {
         node = details.details;
      } else {
         node = null;
      }
      if (node != null) {
         if (node.daliGateway == null) {
            UnitDetails owner = node.owner;
            Unit unit = owner.unit;
            Fixture fixture;
            if (unit != null) {
               fixture = unit.mode;
            } else {
               fixture = null;
            }
            if (fixture != null) {
               model = fixture.model;
            }
            if (model != null && model.contains("DALI Gateway")) {
               node.daliGateway = new DaliGateway(owner);
            }
         }
         gateway = node.daliGateway;
      }
      return gateway;
   }

   public final int getLux() {
      FixtureControl control = mode.luxControl;
      if (control != null) {
         return (int) control.readValue(getState());
      }
      return 0;
   }

   /**
    * The level the unit reports, its kept calibration included, as formatLevel takes it (the
    * reading plus one).
    */
   public final int getCalibratedLevel() {
      // Both this and getSensorLevel read the mode's lux control; 0 when it has none.
      return getLux();
   }

   /** The unit's reading as the pages show it (formatLevel's value less one), in typed units. */
   public final int getSensorLevel() {
      return getLux() - 1;
   }

   public final NodeState getVirtualNodeState() {
      // Null when no host controller holds a node for this unit.
      NodeController host = getVirtualNodeHost();
      return host != null ? host.getNode(this) : null;
   }

   @Override
   public final void reset() {
      throw null;
   }

   @Override
   public final String describe(int resId, Context context, String fallback) {
      Fixture fixture = mode;
      if (fixture != null) {
         String translated = fixture.localizeString(fallback);
         // A translation is recognised by identity: only a String object other than the fallback
         // counts.
         if (translated != fallback) {
            return translated;
         }
      }
      if (resId > 0) {
         return UiUtils.getResString(context, resId);
      }
      return fallback;
   }

   public final NodeController getVirtualNodeHost() {
      Integer fallback = 0;
      // The host id comes from "vnode.host"; 0 and values above 250 mean no host, and the host's
      // controller must hold a node for this unit.
      int hostId = (Integer) UiUtils.getTyped(settings, "vnode.host", fallback, Integer.class);
      if (hostId != 0 && hostId <= 250) {
         Unit host = context.findUnit(hostId);
         NodeController controller;
         if (host != null) {
            controller = host.getNodeController();
         } else {
            controller = null;
         }
         if (controller != null && controller.getNode(this) != null) {
            return controller;
         }
      }
      return null;
   }

   @Override
   public final float getMaxLevel() {
      // Fraction of the driver control, 0 without one; getColorSourceType uses it as the white
      // weight.
      FixtureControl control = mode.driverControl;
      if (control != null) {
         return control.toFraction(control.readValue(getState()));
      }
      return 0.0F;
   }

   @Override
   public final String name() {
      // Custom name first, then the appearance's model, then the mode's model.
      String name = customName;
      if (name != null && !name.isEmpty()) {
         return customName;
      }
      Fixture template = this.template;
      return template != null ? template.model : mode.model;
   }

   public final SensorSettings getDaylightSensor() {
      // Returns a fresh default sensor when none is set, without storing it.
      SensorSettings sensor = daylightSensor;
      if (sensor != null) {
         return sensor;
      }
      return new SensorSettings();
   }

   // Priorities 1 and 2 block control of an online unit
   public final boolean isControllable() {
      if (online) {
         int current = priority;
         if (current != 1 && current != 2) {
            return true;
         }
      }
      return false;
   }

   /**
    * Details are cached per unit key in a shared cache and loaded from their file on a miss; a
    * cached entry is re-pointed at this unit.
    */
   public final UnitDetails getDetails() {
      if (unitDetails == null) {
         Casa casa = getCasa();
         String key = UnitDetails.getUnitKey(this);
         UnitDetails details = (UnitDetails) UnitDetails.getCache().get(key);
         if (details == null) {
            Map cache = UnitDetails.getCache();
            JSONObject object = UiUtils.readJsonFile(UnitDetails.getFile(casa, key));
            if (object != null) {
               DeviceLog.debug("Cached unit details [" + key + "]: " + object.toString());
            }
            details = new UnitDetails(key, this, object, casa);
            cache.put(key, details);
         } else {
            details.unit = this;
         }
         unitDetails = details;
      }
      return unitDetails;
   }

   @Override
   public final String getNote() {
      return null;
   }

   @Override
   public final void setFade(float level) {
      // Writes the fraction through the driver control and, for modes with a color mix control,
      // source index 1; units without a driver control ignore it.
      FixtureControl control = mode.driverControl;
      Bits128 current = getState();
      if (control != null && current != null) {
         Bits128 next = current.copy();
         control.writeValue(control.toRawValue(level), next);
         Fixture fixture = mode;
         FixtureControl source = fixture.brightnessControl;
         if (source != null && fixture.colorMixControl != null) {
            source.writeValue(1, next);
         }
         setState(next, null);
      }
   }

   @Override
   public final void toggle() {
      // A lit unit is set to level 0; a dark one goes through turnOn.
      if (getAverageLevel() > 0.0F) {
         setLevelValue(0.0F);
      } else {
         turnOn();
      }
   }

   public final Device getDevice() {
      // The default device is created here directly, without setDevice, so the CPU type is not
      // updated and listeners are not told.
      if (device == null) {
         device = new AbstractDevice(this);
      }
      return device;
   }

   // A switch whose appearance is itself a switch takes the appearance as its mode
   public final void promoteTemplate() {
      // Clearing the template also sets appearance to 0, so the switch is then described by its
      // mode alone.
      if (mode.isSwitch()) {
         Fixture template = this.template;
         if (template != null && template.isSwitch()) {
            type = (mode = this.template).fixtureId;
            this.template = null;
            appearance = 0;
         }
      }
   }

   /**
    * Computes the unit's display color as ARGB. The color source index is read from the brightness
    * control; without one, a color temperature control means temperature, and otherwise RGB.
    */
   public final int getColorSourceType() {
      Fixture fixture = mode;
      Bits128 current = getState();
      FixtureColorSource source = FixtureColorSource.FixtureColorSourceRGB;
      FixtureControl sourceControl = fixture.brightnessControl;
      if (sourceControl != null) {
         int index = (int) sourceControl.readValue(current);
         // An index outside FixtureColorSource.ALL gives a null source, which takes the blended
         // path below.
         if (index >= 0 && index < FixtureColorSource.ALL.length) {
            source = FixtureColorSource.ALL[index];
         } else {
            source = null;
         }
      } else if (fixture.colorTemperatureControl != null) {
         source = FixtureColorSource.FixtureColorSourceTemperature;
      }
      float colorWeight = 1.0F;
      int color;
      if (source == FixtureColorSource.FixtureColorSourceTemperature && fixture.colorTemperatureControl != null) {
         color = UiUtils.kelvinToColor(getColorTemperature(), 1.0F);
      } else {
         float whiteWeight;
         if (fixture.whiteBalanceControl != null) {
            float balance = getOpacity();
            // White balance splits weight between color and white: balance 0.25 gives color 0.5
            // and white 1, balance 0.75 color 1 and white 0.5.
            if (balance <= 0.5F) {
               colorWeight = balance * 2.0F;
               whiteWeight = 1.0F;
            } else {
               whiteWeight = (1.0F - balance) * 2.0F;
            }
         } else if (fixture.driverControl != null) {
            whiteWeight = getMaxLevel();
         } else {
            whiteWeight = 0.0F;
         }
         color = fixture.toColor(current, this);
         // blend the color with white by the two weights
         if (whiteWeight != 0.0F) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            int alpha = Color.alpha(color);
            float total = colorWeight + whiteWeight;
            // Example with color 0.5 and white 1: red 255 stays 255, and red 0 becomes 1 / 1.5 *
            // 255 = 170.
            color = Color.argb(alpha & 0xff, (int) Math.round((red * colorWeight / 255.0F + whiteWeight) / total * 255.0) & 0xff,
                    (int) Math.round((green * colorWeight / 255.0F + whiteWeight) / total * 255.0) & 0xff,
                    (int) Math.round((colorWeight * blue / 255.0F + whiteWeight) / total * 255.0) & 0xff);
         }
      }
      return color;
   }

   public final ArrayList copyModes() {
      // Shallow copy: the list is new, the UnitTitle entries are shared.
      return new ArrayList<>(modes);
   }

   public final EnergyNode getEnergyGroup() {
      UnitDetails details = getDetails();
      if (details != null) {
         UnitDataNode node = details.details;
         if (node != null) {
            // The energy node is created on first use and kept on the details node.
            if (node.energy == null) {
               node.energy = new EnergyNode("energy");
            }
            return node.energy;
         }
      }
      return null;
   }

   public final Network2 getNetwork() {
      return context;
   }

   @Override
   public final String toString() {
      return String.format(Locale.US, "Unit: id=%d, hueid=%d, addr=%s, cfgrev=%d, state=%s, online=%d, device=%s",
              Integer.valueOf(deviceId), Integer.valueOf(hueId), address, Integer.valueOf(revision), state, Integer.valueOf(online ? 1 : 0), device);
   }

   /**
    * Writes the part importJson restores from "runtime"; importJson reads back state, online and
    * scene but not the device text.
    */
   public final void writeRuntime(JSONObject object) throws JSONException {
      JSONObject runtime = new JSONObject();
      Bits128 current = state;
      runtime.put("state", current != null ? current.toHexString() : "");
      runtime.put("online", online);
      runtime.put("scene", sceneId);
      Device current2 = device;
      runtime.put("device", current2 != null ? current2.toString() : "");
      object.put("runtime", runtime);
   }

   @Override
   public final int getColorMode() {
      RgbControl rgb = mode.colorMixControl;
      // Result is 1 with neither control, 2 with only color mix, 3 with only a color source and 4
      // with both: (2 - 1) | 2 = 3, plus 1.
      int colorMode = 1;
      if (rgb != null) {
         colorMode = 2;
      }
      return mode.colorSourceControl != null ? ((colorMode - 1) | 2) + 1 : colorMode;
   }

   public final JSONObject exportLabels() throws JSONException {
      JSONObject object = new JSONObject();
      SparseArray labels = this.labels;
      int size = labels.size();
      for (int i = 0; i < size; i++) {
         int key = labels.keyAt(i);
         String label = (String) labels.valueAt(i);
         // Inverse of the label import: key 258 is written as "B2" and key 5 as "N5".
         if (key >= 256) {
            key -= 256;
            object.put("B" + key, label);
         } else {
            object.put("N" + key, label);
         }
      }
      return object;
   }

   @Override
   public final void turnOn() {
      // Offline units and those held at priority 1 or 2 ignore the request.
      if (!isControllable()) {
         return;
      }
      Network2 network = this.context;
      NetworkSettings networkSettings = network.settings;
      ManualControl dimSettings;
      boolean restoreLast;
      // Without network settings or their dim settings, last levels are restored.
      if (networkSettings != null && (dimSettings = (ManualControl) networkSettings.extra) != null) {
         restoreLast = dimSettings.useLastLevels;
      } else {
         restoreLast = true;
      }
      if (!restoreLast) {
         setLevelValue(1.0F);
         return;
      }
      // Units with several dimmers are restored by the network controller rather than by one
      // level.
      if (mode.getDimmerControls().size() > 1) {
         network.controller.reapply(this);
         return;
      }
      float level = lastOnLevel;
      if (level > 0.0F) {
         // With last-level startup the restored level is raised to the startup minimum: 0.2 with a
         // minimum of 0.333 gives 0.333.
         if (startupMode == UnitStartupMode.UnitStartupModeLast) {
            setLevelValue(Math.max(level, startupMinLevel));
         } else {
            setLevelValue(level);
         }
      } else {
         network.controller.reapply(this);
      }
   }

   @Override
   public final boolean getKelvinRange(int[] range) {
      Fixture fixture = mode;
      TemperatureControl control = fixture.colorTemperatureControl;
      if (control != null) {
         if (range != null) {
            int min = this.minKelvins;
            range[0] = min < 0 ? control.minKelvin : min;
            int max = this.maxKelvins;
            range[1] = max < 0 ? control.maxKelvin : max;
         }
         return !fixture.isFixedTemperature(control);
      }
      return false;
   }

   public final NodeController getNodeController() {
      if (vnodeHost == null) {
         // A non-gateway unit gets a controller only when "vnode.set" reads as a non-zero integer;
         // otherwise null is returned and nothing is cached.
         if (!mode.isGateway()) {
            Integer fallback = 0;
            if (((Integer) UiUtils.getTyped(settings, "vnode.set", fallback, Integer.class)).intValue() == 0) {
               return vnodeHost;
            }
         }
         NodeController controller = new NodeController();
         controller.unit = this;
         controller.addressMask = 0L;
         controller.sortedNodes = null;
         // Stored in vnodeHost before the nodes are parsed, so later calls return this same
         // controller.
         vnodeHost = controller;
         Object stored = settings != null ? settings.opt("vnode.set") : null;
         controller.maxOrder = 0;
         // The number of DALI devices the controller's licence covers, as the unit last reported it.
         controller.scanCount = getIntSetting("license.devn", 0);
         controller.nodes = new HashMap<>();
         ArrayList autoAddress = new ArrayList<>();
         if (stored instanceof String) {
            TextUtils.equals((String) stored, "[null]");
         } else if (stored instanceof JSONObject) {
            JSONObject object = (JSONObject) stored;
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
               String key = iterator.next();
               JSONObject nodeObject = object.optJSONObject(key);
               NodeState state = null;
               Object entry = null;
               if (nodeObject != null) {
                  JSONObject[] objects = new JSONObject[2];
                  NodeState parsed = new NodeState(0);
                  try {
                     objects[0] = parsed.json;
                     objects[1] = nodeObject;
                     // Stored node fields are merged over the defaults of a fresh NodeState before
                     // parsing.
                     parsed.unitId = (parsed.json = UiUtils.mergeJson(objects)).optInt("unit");
                     parsed.type = VNodeType.fromCode(Integer.parseInt(parsed.json.optString("type", "0")));
                     parsed.order = Integer.parseInt(parsed.json.optString("order", ""));
                     parsed.daliAddress = Integer.parseInt(parsed.json.optString("daliAddress", ""));
                     parsed.daliSerial = Long.parseLong(parsed.json.optString("daliSerial", "0"));
                     parsed.daliGtin = Long.parseLong(parsed.json.optString("daliGtin", ""));
                     parsed.randomAddress = parsed.json.optString("randomAddress", "");
                  } catch (NumberFormatException e) {
                     // fields after the first unparsable one keep their defaults
                  }
                  int unitId = parsed.unitId;
                  // Only unit ids 1..255 are kept.
                  if (unitId > 0 && unitId <= 255) {
                     state = parsed;
                     entry = state;
                  }
               }
               if (entry != null) {
                  int unitId = state.unitId;
                  if (unitId != 0) {
                     Unit owner = controller.unit;
                     Unit unit = owner.context.findUnit(unitId);
                     // The node is put in the map before its unit is checked; one whose unit is
                     // missing or is the host itself stays in the map with unitId cleared.
                     controller.nodes.put(state.unitId, entry);
                     if (unit != null && unit != owner) {
                        controller.maxOrder = Math.max(controller.maxOrder, state.order);
                        // DALI addresses above 63 are unassigned and get one below
                        if (state.daliAddress > 63) {
                           autoAddress.add(entry);
                        }
                        DeviceLog.debug("NC: import [" + key + "] VNode = " + entry);
                        continue;
                     }
                     state.unitId = 0;
                     DeviceLog.debug("NC: import IGNORE [" + key + "] Invalid VNode");
                     continue;
                  }
               }
               StringBuilder builder = new StringBuilder("NC: import IGNORE [").append(key).append("] VNode = ");
               if (entry == null) {
                  entry = "(NULL)";
               }
               DeviceLog.debug(builder.append(entry).toString());
            }
         }
         // Each node with an unassigned address gets the controller's next free address; 255 means
         // none was free and the node is left unchanged.
         for (NodeState state : (ArrayList<NodeState>) autoAddress) {
            int address = controller.nextDaliAddress();
            if (address != 255) {
               if (state.daliAddress != address) {
                  state.daliAddress = address;
               }
               DeviceLog.debug("DEV -- auto address VNode: " + state);
            }
         }
      }
      return vnodeHost;
   }

   @Override
   public final void setAlpha(float balance) {
      // Writes the balance through the white balance control; units without one ignore the call.
      FixtureControl control = mode.whiteBalanceControl;
      Bits128 current = getState();
      if (control != null && current != null) {
         Bits128 next = current.copy();
         control.writeValue(control.toRawValue(balance), next);
         setState(next, null);
      }
   }

   /** Marks the unit's configuration changed and tells the listeners, so the network saves and syncs it. */
   public final void save() {
      markChanged(true, true);
   }

   public final void markChanged(boolean configChanged, boolean notify) {
      // A locked unit records nothing at all.
      if (locked) {
         return;
      }
      Network2 network = this.context;
      if (notify) {
         network.dispatchToListeners(8, this);
      }
      // Both revisions move together; for example, going from revision 1999 to 2000 also bumps the
      // network generation, as does every bump after that.
      if (configChanged) {
         int next = ++revision;
         configRevision++;
         if (next >= 2000) {
            network.bumpGeneration();
         }
      }
      // The network is notified on every call that gets past the lock, whatever the flags.
      network.notifyChanged();
   }

   /**
    * With export set, each mode state passes through the fixture's level curve. A null state puts
    * a null value, which removes the key in org.json, so "state" is left out.
    */
   public final JSONArray exportModes(boolean export) {
      JSONArray array = new JSONArray();
      for (UnitTitle unitMode : (ArrayList<UnitTitle>) modes) {
         JSONObject object = new JSONObject();
         try {
            // The level curve comes from the mode of the unit the entry belongs to; an entry with
            // no unit exports its state unchanged.
            Unit owner = unitMode.unit;
            String stateText = null;
            Fixture fixture;
            if (owner != null) {
               fixture = owner.mode;
            } else {
               fixture = null;
            }
            Bits128 modeState;
            if (export && fixture != null) {
               modeState = fixture.applyLevelCurve(unitMode.fallback);
            } else {
               modeState = unitMode.fallback;
            }
            object.put("name", unitMode.resourceName);
            object.put("cycle", unitMode.enabled);
            if (modeState != null) {
               stateText = modeState.toHexString();
            }
            object.put("state", stateText);
         } catch (JSONException e) {
            DeviceLog.error("export failed for " + unitMode, e);
         }
         array.put(object);
      }
      return array;
   }

   public final Bitmap getImage() {
      return getIcon();
   }

   @Override
   public final void setBrightness(int kelvin) {
      // Modes without color temperature controls ignore the call.
      ArrayList controls = mode.getColorTemperatureControls();
      if (controls.isEmpty()) {
         return;
      }
      int min = this.minKelvins;
      if (min < 0) {
         min = mode.colorTemperatureControl.minKelvin;
      }
      int max = this.maxKelvins;
      // Kelvins map to a fraction of the unit's range, clamped to 0..1: with 2700..6500 K, 4600 K
      // gives 1900 / 3800 = 0.5, and a zero-width range divides by 1.
      float level = UiUtils.clamp01((float) (kelvin - min) / Math.max(1, (max < 0 ? mode.colorTemperatureControl.maxKelvin : max) - min));
      Iterator iterator = controls.iterator();
      while (iterator.hasNext()) {
         FixtureControl control = (TemperatureControl) iterator.next();
         Fixture fixture = mode;
         // Each control is written and sent in its own setState call, starting from the state
         // getState returns at that moment.
         Bits128 next = getState();
         if (control != null) {
            next = next.copy();
            control.writeValue(control.toRawValue(level), next);
            FixtureControl source = fixture.brightnessControl;
            if (source != null) {
               // Source index 0 is written so color temperature becomes the active source.
               source.writeValue(0, next);
            }
         }
         setState(next, null);
      }
   }

   public final int getColorTemperature() {
      // The narrowed copy built at import takes precedence, so readings are scaled to the unit's
      // own limits.
      TemperatureControl control = colorTemperatureRange;
      if (control == null) {
         control = mode.colorTemperatureControl;
      }
      if (control != null) {
         return control.toValue(control.readValue(getState()));
      }
      return 0;
   }

   /** The fixture's own text for key, or null when the fixture has none (the caller falls back). */
   public final String getLocalizedString(String key) {
      Fixture fixture = mode;
      return fixture != null ? fixture.resolveStringOrNull(key) : null;
   }

   public final boolean isOnline() {
      return online;
   }

   /** As for list items, a unit can be picked in a selection while it is enabled. */
   public final boolean isSelectable() {
      return isEnabled();
   }

   /** The fixture's own text for key, else the string resource resId (see describe). */
   public final String getMessage(int resId, Casa casa, String key) {
      return describe(resId, casa, key);
   }

   public final NodeController getVirtualHost() {
      return getVirtualNodeHost();
   }

   public final int getDeviceId() {
      return deviceId;
   }

   /** Sends a new state to the unit, as setState does. */
   public final void sendValue(Bits128 value, Scene scene) {
      setState(value, scene);
   }

   /** The faceplate this switch unit has, as the catalogue keys it (see getFaceplate). */
   public final faceplate.FaceplateKey profile() {
      return getFaceplate();
   }

   public final faceplate.FaceplateKey getFaceplateKey() {
      return getFaceplate();
   }

   /** The unit described in one line for the logs (its ids, address, state and device). */
   public final String summary() {
      return toString();
   }

   /** The connection the unit is reached through (see getDevice), kept open while it is used. */
   public final Device getSession() {
      return getDevice();
   }

   /** Creates the unit from the fixture (see importFixtureTemplate); false when the network has no free unit id. */
   public final boolean setFixture(Fixture fixture) {
      return importFixtureTemplate(fixture);
   }

   /** Marks the configuration changed (or not) and tells the listeners, as markChanged does. */
   public final void setModified(boolean modified) {
      markChanged(modified, true);
   }

   public final void setController(controllers.UnitController controller) {
      this.controller = controller;
   }

   public final controllers.UnitController getController() {
      return controller;
   }

   public final controllers.UnitController getControl() {
      return controller;
   }

   /** The unit's modes (UnitTitle), whose states are its presets. */
   public final ArrayList getPresets() {
      return modes;
   }

   /** Applies a preset state as setState does. */
   public final void applyPreset(Bits128 state, Scene scene) {
      setState(state, scene);
   }

   /** A long press on a selected unit toggles it, as in the other unit pages. */
   public final void showDetails() {
      toggle();
   }

   /** The DALI gateway settings, which hold the gateway's fade time; null for other units. */
   public final DaliGateway getFadeTime() {
      return getDaliGateway();
   }

   /** The virtual node controller hosting this unit, whose output it drives; null when none. */
   public final NodeController getOutputConfig() {
      return getVirtualHost();
   }

   /**
    * EnOcean devices (switches and battery sensors, as CloudConnector reports them) have the
    * extra settings pages that SettingsConfirmCallback opens.
    */
   public final boolean hasExtraSettings() {
      return mode.isSwitch() || mode.isBatterySwitch();
   }

   /** Whether the unit's mode holds the given sensor control, or for null any sensor control it shows. */
   public final boolean hasFixtureSensor(FixtureControl control) {
      ArrayList sensors = mode.getActiveSensorControls();
      return control == null ? !sensors.isEmpty() : sensors.contains(control);
   }

   public final boolean isSubmitted() {
      return submitted;
   }

   public final boolean isUnknown() {
      return unknown;
   }

   public final boolean isUserLocked() {
      return userLocked;
   }
}
