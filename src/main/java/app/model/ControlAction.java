/*
 * Models one configurable control action of a unit: its type, a target unit or group, two ordered
 * scene lists, timing values, and a JSON object of extra parameters. Editors change it through
 * setType, which prunes the fields the new type does not use, and through setProperty and
 * getProperty, which are keyed by ActionParameter ordinal. toJson writes the state out, and
 * fromJson reads it back but keeps scenes, unit and group as ids only. resolveReferences must then
 * run to turn those ids into objects from the owner's network. toBinary packs the same state into
 * a flag byte plus variable sections for the device, and getDescription builds a one-line summary
 * for display.
 */
package app.model;

import model.Network2;


import app.log.DeviceLog;
import android.content.Context;

import app.bluetooth.commands.CommandType;
import app.ble.FunctionCode;
import app.log.BigEndianDataOutputStream;
import text.StringFormat;

import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* ---------------------------------------------------------------------
 * Represents a single control action of a unit.
 * --------------------------------------------------------------------- */

public abstract class ControlAction 
{
    /**
     * Default for lingerTime, which is counted in seconds, so two minutes. fromJson does not fall
     * back to it, because optInt yields 0 for a missing key.
     */
    final static int DEFAULT_LINGER_TIME = 120;
    /**
     * Default for both fadeTime and switchOffFadeTime in the constructor. toBinary writes fadeTime
     * as a variable-length integer only when it is above zero.
     */
    final static int DEFAULT_FADE_TIME = 10;

    // --- Parameter keys for the "parameters" JSON object ---
    final static String PRIORITY_ACTIVE_PARAM  = "priority.active";
    /**
     * Both priority keys hold an integer read by getPriority, which accepts only 1 to 15 and
     * otherwise reports manual priority.
     */
    final static String PRIORITY_STANDBY_PARAM = "priority.standby";
    /**
     * Stored as 1 only for presence types. toBinary turns it into bit 0x1 of the parameter word
     * for PresenceAndAbsence.
     */
    final static String PRESENCE_SECONDARY_INPUT_PARAM = "presence.secondaryInput";
    /**
     * Any nonzero value means local control is on; isLocalControl reads it with a default of 0.
     */
    final static String LOCAL_CONTROL_PARAM = "localControl";
    /**
     * Float level written by setMinDimLevel and encoded by toBinary into the low byte of the
     * parameter word.
     */
    final static String MIN_DIM_LEVEL_PARAM = "minDimLevel";
    /**
     * Integer read by getStepFunction. toBinary places its low byte in bits 8 to 15 of the
     * parameter word, and in the preset block writes it as its own byte for the four step presets.
     */
    final static String STEP_FUNCTION_PARAM = "stepFunction";

    /**
     * Read directly by most methods. getType replaces a null value with ControlActionTypeNone, and
     * setType never leaves it null.
     */
    public ControlActionType type;
    /**
     * Meaning depends on type. Presence types hold an id handed out by allocateId, the unit
     * element type passes it to findControlByIndex, and allocateId clears it to 0 for other types.
     */
    public int actionId;
    /**
     * Target unit of the action, as opposed to owner. equals compares it by identity, and it is
     * serialized as its deviceId, or 0 when absent.
     */
    public Unit unit;
    /**
     * Target group. When it is set and no scenes exist, toBinary writes its groupId and sets flag
     * bit 0x01 instead of writing a unit reference.
     */
    public Cell group;

    /**
     * Position used in JSON, in equals and in log messages. fromJson keeps the current value when
     * the key is missing.
     */
    public int index;

    /**
     * Holds Scene objects; each one is serialized as a sceneId in toJson and as one byte in
     * toBinary.
     */
    public final ArrayList scenes;    // Scene list
    /**
     * In toBinary these follow the primary scenes, after an all-OFF byte for PresenceAndAbsence.
     */
    public final ArrayList scenes2;   // Scene list, second set
    public int fadeTime;
    public int switchOffDelayTime;      // Switch-off delay time, in seconds
    /**
     * Written only in the PresenceAndAbsence tail of toBinary. setType resets it to fadeTime when
     * leaving PresenceAndAbsence.
     */
    public int switchOffFadeTime;
    public int lingerTime;              // Switch linger time, in seconds
    /**
     * When false and the type is not None, toBinary sets flag bit 0x10. setProperty and
     * getProperty expose it inverted under ordinal 5.
     */
    public boolean excludeOff;          // Do not include an all-OFF in a scene list
    /**
     * withDimmingMark shows it as a prefix mark. setType clears it for every type except the three
     * scene-control types.
     */
    public boolean disableDimming;
    /**
     * A value of 0 means there is nothing to look up. resolveReferences clears both ids after its
     * lookup, so each lookup happens once.
     */
    public int unitIndex;       // Unit id, resolved in resolveReferences()
    public int groupIndex;      // Group id, resolved in resolveReferences()
    
    // General-purpose storage for "secondary" properties
    public JSONObject parameters;
    
    /**
     * Preset action and its target, written raw into the preset block of toBinary. With a target
     * of 0, getDescription shows only the action name; otherwise it formats the target minus one
     * through AddressFormat.
     */
    public ControlActionType presetAction;
    public int presetTarget;

    // Scene id lists, resolved in resolveReferences()
    public JSONArray scenesJson;
    /**
     * Each array is set by fromJson and stays non-null only until resolveReferences turns its ids
     * into Scene objects.
     */
    public JSONArray scenes2Json;
    
    /**
     * Unit that holds this action. Its context supplies the network used for scene lookups,
     * padding scenes and id allocation, so methods that use it need a non-null owner.
     */
    public Unit owner;

    /**
     * Starts as a None action with empty scene lists, the default linger and fade times, no
     * switch-off delay, an empty parameter object, and a PresetOff preset with target 0.
     */
    public ControlAction(Unit owner)
    {
        super();
        this.owner = owner;
        type = ControlActionType.ControlActionTypeNone;
        scenes = new ArrayList();
        scenes2 = new ArrayList();
        lingerTime = DEFAULT_LINGER_TIME;
        fadeTime = DEFAULT_FADE_TIME;
        switchOffDelayTime = 0;
        switchOffFadeTime = DEFAULT_FADE_TIME;
        parameters = new JSONObject();
        presetAction = ControlActionType.ControlActionTypePresetOff;
        presetTarget = 0;
    }

    /**
     * A null type keeps the None default set by the other constructor.
     */
    public ControlAction(Unit owner, ControlActionType type)
    {
        this(owner);
        if (type != null) {
            this.type = type;
        }
    }


    /**
     * Writes exactly four bytes: type code, function code, bit offset and bit length, or four
     * zeros when control is null. With scensorOnly the function code comes from FunctionCode:
     * dimmer functions for data type 2, element functions for data types 16 to 19. Otherwise it
     * comes from CommandType: dimmer types for data type 2, attribute types for other sensor-like
     * controls.
     */
    public static void writeSceneElement (FixtureControl control, BigEndianDataOutputStream writer, boolean scensorOnly) throws IOException
    {
        if (control == null) {
            writer.writeByte(0);
            writer.writeByte(0);    // Type code
            writer.writeByte(0);    // Bit offset
            writer.writeByte(0);    // Bit length
        } else {
            int typeCode = control.getDataType();
            writer.writeByte(typeCode == 24 ? 256 : typeCode - 1);
            if (scensorOnly) {
                FunctionCode functionCode = FunctionCode.FunctionResponse;
                // The switch uses the data type minus one, so case 1 is data type 2 and cases 15
                // to 18 are data types 16 to 19.
                switch (control.getDataType() - 1) {
                    case 1: {
                        int index = control.getOwner();
                        // The tables are indexed by the control's owner value. An index outside
                        // the table range keeps the FunctionResponse fallback.
                        if (index >=0 && index < 4) {
                            functionCode = FunctionCode.dimmerFunctions[index];
                        }
                    } break;
                    case 15:
                    case 16:
                    case 17:
                    case 18: {
                        int index = control.getOwner();
                        if (index >=0 && index < 8) {
                            functionCode = FunctionCode.elementFunctions[index];
                        }
                    } break;
                    default:
                        break;
                }
                // The enum ordinal is the byte code, so reordering FunctionCode changes the
                // output.
                writer.writeByte(functionCode.ordinal());    // Function code
            } else {
                CommandType functionCode = CommandType.__zeroPlaceHolder;
                if (control.getDataType() == 2) {
                    // Light levels:
                    int index = control.getOwner();
                    // As in the branch above, an owner index outside 0 to 3 falls back to
                    // __zeroPlaceHolder, and the CommandType ordinal is the byte written.
                    functionCode = index >=0 && index < 4 ? CommandType.dimmerTypes[index] : CommandType.__zeroPlaceHolder;
                } else if (control.isSensorLike()) {
                    // All other sensors:
                    int index = control.getOwner();
                    functionCode = index >=0 && index < 4 ? CommandType.attributeTypes[index] : CommandType.__zeroPlaceHolder;
                }
                writer.writeByte(functionCode.ordinal());
            }
            // Bit offset and bit length come straight from the control, after the two codes.
            writer.writeByte(control.bitOffset);
            writer.writeByte(control.bitLength);
        }
    }

    public static String formatDuration(int duration)
    {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "1:02:05". 125 seconds
        // has no hours and gives "02:05".
        int hours = duration/3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, duration % 3600 / 60, duration % 60);
        } else {
            return String.format(Locale.US, "%02d:%02d", duration / 60, duration % 60);
        }
    }


    public static String formatShortDuration(int duration)
    {
        // Same split as formatDuration, but under an hour the minutes are not padded. 125 seconds
        // gives "2:05", and 3725 still gives "1:02:05".
        int hours = duration/3600;
        if (hours > 0) {
            // Hour range
            return String.format(Locale.US, "%d:%02d:%02d", hours, duration % 3600 / 60, duration % 60);
        } else {
            // Minute range - No zero padding for minutes for a more compact time format
            return String.format(Locale.US, "%d:%02d", duration / 60, duration % 60);
        }
    }


    public static String actionName (Context context, ControlActionType actionType)
    {
        // Chooses by ordinal. Ordinals 0 and 5 use the type's string 4, and ordinals 22 to 30 and
        // 32 to 34 use string 1. Ordinals 35 to 39 return fixed English text, and any other
        // ordinal gets the placeholder below.
        switch (actionType.ordinal()) {
            case 0:
            case 5:
                return UiUtils.string(context, actionType.stringFor(4));

            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
                return UiUtils.string(context, actionType.stringFor(1));

            case 35:
                return "Next function";
            case 36:
                return "Control dimming";
            case 37:
                return "Control color temperature";
            case 38:
                return "Control color";
            case 39:
                return "Control custom functions";
            default:
                break;
        }
        return "(action name)";
    }


    // Returns a copy of the scenes list
    public final ArrayList copyScenes()
    {
        // Copies while holding the scenes lock, so callers can iterate the copy without holding
        // the lock.
        synchronized (scenes) {
            return new ArrayList(scenes);
        }
    }


    public final String getScenes2Description(Context context)
    {
        ArrayList list;
        // Copies scenes2 under its own lock before joining the names.
        synchronized (scenes2) {
            list = new ArrayList(scenes2);
        }
        String text = Scene.joinNames(list);
        // A label is added only when local control is on and the owner is a dimmable switch.
        if (isLocalControl()) {
            Unit owner = this.owner;
            if (owner != null && owner.isDimmableSwitch()) {
                String inputName;
                // For Absence the label uses a fixed resource string. Otherwise it names the
                // owner's second input, falling back to another resource string when there are
                // fewer than two inputs.
                if (type == ControlActionType.ControlActionTypeAbsence) {
                    inputName = UiUtils.string(context, 2131820825);
                } else {
                    ArrayList inputs = this.owner.getInputs();
                    inputName = inputs.size() >= 2 ? ((UnitInput) inputs.get(1)).name()
                            : UiUtils.string(context, 2131822336);
                }
                // The input name goes in parentheses. It stands alone when there are no scene
                // names; otherwise it is joined ahead of them with ", ".
                String label = StringFormat.concat("(", inputName, ")");
                if (text.isEmpty()) {
                    text = label;
                } else {
                    text = StringFormat.join(label, ", ", text);
                }
            }
        }
        return text;
    }


    public final String getScenesDescription(Context context)
    {
        // Same labeling as getScenes2Description, but the label names the owner's first input,
        // with a different fallback resource when the owner has no inputs.
        String text = Scene.joinNames(copyScenes());
        if (isLocalControl()) {
            Unit owner = this.owner;
            if (owner != null && owner.isDimmableSwitch()) {
                ArrayList inputs = this.owner.getInputs();
                String label = StringFormat.concat("(",
                        inputs.size() >= 1 ? ((UnitInput) inputs.get(0)).name() : UiUtils.string(context, 2131822335),
                        ")");
                if (text.isEmpty()) {
                    text = label;
                } else {
                    text = StringFormat.join(label, ", ", text);
                }
            }
        }
        return text;
    }


    public final void putParameter(Object value, String key)
    {
        // Creates the parameter object on first use, so every setter can write into it even after
        // parameters was set to null.
        if (parameters == null) {
            parameters = new JSONObject();
        }
        UiUtils.putJson(parameters, key, value);
    }


    public final void setLocalControl(Boolean value)
    {
        // Only a true value on a presence type stores the key, and then always as 1.
        if (value != null && value && isPresenceType()) {
            putParameter(value.booleanValue() ? 1 : 0, LOCAL_CONTROL_PARAM);
        } else {
            // Any other value touches the key only if it already holds an integer. That value is
            // then overwritten with the "[null]" marker through putParameter; a missing key stays
            // missing.
            if (UiUtils.optJson(parameters, LOCAL_CONTROL_PARAM, null, Integer.class) == null) {
                return;
            }
            putParameter("[null]", LOCAL_CONTROL_PARAM);
        }
    }


    public final void setMinDimLevel(float value)
    {
        // The value is first normalized by UiUtils. The comparisons that follow use a tolerance of
        // 0.001.
        float level = UiUtils.normalizeLevel(value);
        // Avoids creating the parameter object just to store a zero level.
        if (parameters == null && level < 0.001F) {
            return;
        }
        // Skips the write when the stored level, 0 if absent, already matches within 0.001.
        if (Math.abs(level - getMinDimLevel()) < 0.001F) {
            return;
        }
        putParameter(level, MIN_DIM_LEVEL_PARAM);
    }


    public final void setProperty(ActionParameter parameter, Object value)
    {
        // Maps ActionParameter ordinals to fields, and getProperty uses the same mapping.
        // Object-valued cases check the runtime type and ignore other values. The Integer, Boolean
        // and Float cases cast directly, so a value of another type throws ClassCastException.
        switch (parameter.ordinal()) {
            case 0:
                if (value instanceof Unit) {
                    unit = (Unit) value;
                }
                break;
            case 1:
                if (value instanceof Cell) {
                    group = (Cell) value;
                }
                break;
            case 2:
            case 6:
            case 23:
                // These ordinals set scene position 0, either from a Scene or from the first item
                // of a list.
                setSceneFromValue(0, value);
                break;
            case 3:
            case 4:
            case 8:
                // A list value replaces the contents of the final primary list in place, keeping
                // the same list object.
                if (value instanceof List) {
                    scenes.clear();
                    scenes.addAll((Collection) value);
                }
                break;
            case 5:
                // Ordinal 5 carries the inverse of excludeOff, so true means the all-OFF is
                // included. Ordinal 14 below sets the field directly.
                excludeOff = !(Boolean) value;
                break;
            case 7:
            case 24:
                // These ordinals set position 1 of the primary scenes, not of scenes2.
                setSceneFromValue(1, value);
                break;
            case 9:
            case 10:
                if (value instanceof List) {
                    scenes2.clear();
                    scenes2.addAll((Collection) value);
                }
                break;
            case 11:
                lingerTime = (Integer) value;
                break;
            // One fade value sets both the on fade and the switch-off fade.
            case 12: {
                Integer time = (Integer) value;
                fadeTime = time;
                switchOffFadeTime = time;
            } break;
            case 13:
                // Takes the element's unit and stores its control's bitOffset as actionId.
                // getProperty and getDescription later pass that value to findControlByIndex.
                if (value instanceof UnitElement) {
                    UnitElement element = (UnitElement) value;
                    unit = element.unit;
                    actionId = element.control.bitOffset;
                }
                break;
            case 14:
                excludeOff = (Boolean) value;
                break;
            case 15:
                switchOffDelayTime = (Integer) value;
                break;
            case 16:
                switchOffFadeTime = (Integer) value;
                break;
            case 17:
                // Stored as 1 or 0 through setSecondaryInput, which keeps the flag only on
                // presence types.
                setSecondaryInput(((Boolean) value).booleanValue() ? 1 : 0);
                break;
            case 18:
                disableDimming = (Boolean) value;
                break;
            case 19:
                // The integer is a type code, converted with fromCode.
                presetAction = ControlActionType.fromCode((Integer) value);
                break;
            case 20:
                presetTarget = (Integer) value;
                break;
            case 21:
                putParameter(value, STEP_FUNCTION_PARAM);
                break;
            case 22:
                setLocalControl((Boolean) value);
                break;
            case 25:
                putParameter(value, PRIORITY_ACTIVE_PARAM);
                break;
            case 26:
                putParameter(value, PRIORITY_STANDBY_PARAM);
                break;
            case 27:
                // Passes through setMinDimLevel, so normalization and the no-change check apply.
                setMinDimLevel((Float) value);
                break;
            default:
                break;
        }
    }


    // Sets a scene in the primary list, padding the list with empty scenes
    public final void setScene(int position, Scene scene)
    {
        // Needs a non-null owner, because padding scenes are created from its network. Example:
        // setting position 2 in an empty list adds three empty scenes, then replaces the last one
        // with the given scene.
        Network2 site = owner.context;
        // A null scene becomes an empty one, so the position is still filled.
        if (scene == null) {
            scene = new Scene(site, site.domain);
        }
        while (scenes.size() <= position) {
            scenes.add(new Scene(site, site.domain));
        }
        scenes.set(position, scene);
    }


    public final void setSceneFromValue(int position, Object value)
    {
        Scene scene;
        if (value instanceof Scene) {
            scene = (Scene) value;
        } else if (value instanceof List) {
            List list = (List) value;
            // An empty list, or a list whose first item is not a Scene, counts as no scene instead
            // of failing.
            try {
                if (!list.isEmpty()) {
                    scene = (Scene) list.get(0);
                } else {
                    scene = null;
                }
            } catch (ClassCastException ex) {
                scene = null;
            }
        } else {
            scene = null;
        }
        // Always ends in setScene, so even a null or unusable value fills the position with an
        // empty scene.
        setScene(position, scene);
    }


    public final void setSecondaryInput(Integer value)
    {
        // Any value UiUtils treats as true becomes 1; anything else becomes 0.
        int flag = UiUtils.isTrue(value) ? 1 : 0;
        // With no parameter object, clearing does nothing and no object is created.
        if (parameters == null && flag == 0) {
            return;
        }
        // The flag is stored only for presence types. Otherwise an existing key is overwritten
        // with the "[null]" marker, and a missing key stays missing.
        if (isPresenceType() && flag != 0) {
            putParameter(flag, PRESENCE_SECONDARY_INPUT_PARAM);
        } else if (parameters.has(PRESENCE_SECONDARY_INPUT_PARAM)) {
            putParameter("[null]", PRESENCE_SECONDARY_INPUT_PARAM);
        }
    }


    // Changes the action type and adjusts the settings to fit the new type
    public final void setType(ControlActionType newType)
    {
        // type is assigned before the checks below, so isPresenceType and supportsDimLevel see the
        // new type, while oldType keeps the previous one.
        ControlActionType oldType = this.type;
        this.type = newType != null ? newType : ControlActionType.ControlActionTypeNone;
        // Leaving PresenceAndAbsence drops the switch-off delay and makes the switch-off fade
        // follow fadeTime.
        if (oldType != newType && oldType == ControlActionType.ControlActionTypePresenceAndAbsence) {
            switchOffDelayTime = 0;
            switchOffFadeTime = fadeTime;
        }
        // Non-presence types clear the secondary input and local control parameters.
        if (oldType != newType && !isPresenceType()) {
            setSecondaryInput(0);
            setLocalControl(Boolean.FALSE);
        }
        // Only the three scene-control types keep disableDimming.
        if (oldType != newType && newType != ControlActionType.ControlActionTypeControlScene
                && newType != ControlActionType.ControlActionTypeControlScenes
                && newType != ControlActionType.ControlActionTypeCycleScenes) {
            disableDimming = false;
        }
        // Types without dim level support clear the minimum dim level.
        if (oldType != newType && !supportsDimLevel()) {
            setMinDimLevel(0.0F);
        }
        // Leaving PresetAction resets both preset fields. presetAction becomes None here, not the
        // constructor's PresetOff.
        if (oldType != newType && oldType == ControlActionType.ControlActionTypePresetAction) {
            presetTarget = 0;
            presetAction = ControlActionType.ControlActionTypeNone;
        }

        // Each group of ordinals keeps only the targets and scene counts its type uses. unit and
        // group are cleared unless the type refers to them, and the scene lists are trimmed to the
        // sizes shown. Ordinals 3 and 10 keep any number of primary scenes.
        switch (type.ordinal()) {
            case 0:
            case 6:
            case 14:
                // Ordinals 0, 6 and 14 keep the unit only when the type did not change, and always
                // drop the group and both scene lists.
                if (type != oldType) {
                    unit = null;
                }
                group = null;
                trimScenes(0);
                trimScenes2(0);
                break;
            case 2:
            case 19:
                unit = null;
                group = null;
                trimScenes(1);
                trimScenes2(0);
                break;
            case 3:
            case 10:
                unit = null;
                group = null;
                trimScenes2(0);
                break;
            case 4:
            case 11:
                unit = null;
                group = null;
                trimScenes(2);
                trimScenes2(0);
                break;
            case 7:
            case 15:
            case 18:
                // Ordinals 7, 15 and 18 keep the group only when the type did not change, and
                // always drop the unit and both scene lists.
                if (type != oldType) {
                    group = null;
                }
                unit = null;
                trimScenes(0);
                trimScenes2(0);
                break;
            case 12:
                unit = null;
                group = null;
                trimScenes(2);
                trimScenes2(2);
                // Coming from PrioritySwitch, the second primary scene moves to position 0 of
                // scenes2, padding scenes2 with an empty scene first if needed. The primary list
                // then shrinks to one. Example: scenes [A, B] and an empty scenes2 become scenes
                // [A] and scenes2 [B].
                if (oldType == ControlActionType.ControlActionTypePrioritySwitch && scenes.size() > 1) {
                    // Move the standby scene to the second list
                    Scene scene = (Scene) scenes.get(1);
                    while (scenes2.size() <= 0) {
                        Network2 site = owner.context;
                        scenes2.add(new Scene(site, site.domain));
                    }
                    scenes2.set(0, scene);
                    trimScenes(1);
                }
                break;
            case 13:
                unit = null;
                group = null;
                trimScenes(0);
                trimScenes2(2);
                break;
            case 21:
                unit = null;
                group = null;
                trimScenes(2);
                // Coming from PresenceAndAbsence, the first scene of scenes2 becomes primary
                // position 1 before scenes2 is emptied. Example: scenes [A] and scenes2 [B] become
                // scenes [A, B].
                if (oldType == ControlActionType.ControlActionTypePresenceAndAbsence && scenes2.size() > 0) {
                    setScene(1, (Scene) scenes2.get(0));
                }
                trimScenes2(0);
                break;
            // Any other ordinal drops unit, group and all scenes.
            default:
                unit = null;
                group = null;
                trimScenes(0);
                trimScenes2(0);
                break;
        }

        // excludeOff survives only a change among ordinals 11, 12 and 21, or a call that keeps
        // ordinal 3. Every other case resets it to false.
        int newOrdinal = type.ordinal();
        if (newOrdinal != 3) {
            if (newOrdinal != 21 && newOrdinal != 11 && newOrdinal != 12) {
                excludeOff = false;
            } else {
                int oldOrdinal = oldType.ordinal();
                if (oldOrdinal != 11 && oldOrdinal != 12 && oldOrdinal != 21) {
                    excludeOff = false;
                }
            }
        } else if (newType != oldType) {
            excludeOff = false;
        }
    }


    public final int getStepFunction()
    {
        // Returns 0 when the key is absent.
        return (Integer) UiUtils.optJson(parameters, STEP_FUNCTION_PARAM, 0, Integer.class);
    }


    public final String getDescription(Context context)
    {
        // Builds a display string by type ordinal; any ordinal not handled below gives an empty
        // string.
        switch (type.ordinal()) {
            case 0:
            case 6: {
                Unit unit = this.unit;
                if (unit != null) {
                    return unit.name();
                }
                Unit owner = this.owner;
                if (owner != null) {
                    // With no target unit, the owner's name is used when its mode has elements.
                    // For a type other than ControlUnit, an empty string is returned first if the
                    // owner's canControl(null) is false.
                    if (type != ControlActionType.ControlActionTypeControlUnit && !owner.canControl(null)) {
                        return "";
                    }
                    Fixture fixture = this.owner.mode;
                    if (fixture != null && fixture.hasElements()) {
                        return this.owner.name();
                    }
                }
                return "";
            }
            case 2:
                return withDimmingMark(scenes.size() > 0 ? getSceneName(0) : "");
            case 3: {
                StringBuilder builder = new StringBuilder();
                // Names are chained in list order with a separator between them, and a null name
                // is shown as a space. Unless excludeOff is set, a final separator and a closing
                // mark end the chain.
                for (Object item : copyScenes()) {
                    Scene scene = (Scene) item;
                    if (builder.length() > 0) {
                        builder.append(" \u2192\ufe0e ");
                    }
                    String name = scene.name;
                    if (name == null) {
                        name = " ";
                    }
                    builder.append(name);
                }
                if (!excludeOff) {
                    builder.append(" \u2192\ufe0e \u2205");
                }
                return withDimmingMark(builder.toString());
            }
            case 4:
                // Needs at least two scenes; with fewer it returns an empty string.
                return scenes.size() >= 2 ? getSceneName(0) + " \u2190\ufe0e\u2192\ufe0e " + getSceneName(1) : "";
            case 7:
            case 15:
            case 18: {
                Cell group = this.group;
                return group != null ? group.name : "";
            }
            case 10:
                return withDimmingMark(getScenesDescription(context));
            case 11:
                return getScenesDescription(context) + " [" + formatDuration(lingerTime) + "]";
            case 12: {
                String text;
                // A positive switch-off delay adds one more step with its own duration. Both
                // durations use formatDuration, so a linger time of 120 shows as "[02:00]".
                if (switchOffDelayTime > 0) {
                    text = getScenesDescription(context) + " \u2192\ufe0e " + getScenes2Description(context)
                            + " [" + formatDuration(lingerTime) + "] \u2192\ufe0e \u2205 ["
                            + formatDuration(switchOffDelayTime) + "]";
                } else {
                    text = getScenesDescription(context) + " \u2192\ufe0e " + getScenes2Description(context)
                            + " [" + formatDuration(lingerTime) + "]";
                }
                // A true secondary-input parameter adds a prefix mark.
                return UiUtils.isTrue(UiUtils.optJson(parameters, PRESENCE_SECONDARY_INPUT_PARAM, "0",
                        Object.class)) ? " \u29c8 \u21d2 ".concat(text) : text;
            }
            case 13:
                return getScenes2Description(context) + " [" + formatDuration(lingerTime) + "]";
            case 14: {
                UnitElement element = null;
                Unit unit = this.unit;
                if (unit != null) {
                    // Uses the same element lookup as getProperty. An index with no matching
                    // control gives an empty string.
                    FixtureControl control = unit.mode.findControlByIndex(actionId);
                    if (control != null) {
                        element = new UnitElement(this.unit, control);
                    }
                }
                return element != null ? element.toString() : "";
            }
            case 19:
                return getSceneName(0);
            case 20: {
                String name = actionName(context, presetAction);
                int target = presetTarget;
                if (target == 0) {
                    return name;
                }
                // presetTarget is shown one lower, so a stored 1 is formatted from 0.
                return name + " (" + AddressFormat.format("#", target - 1) + ")";
            }
            case 21: {
                // A scene counts only when it is present and has a positive sceneId, so empty
                // padding scenes are not shown.
                boolean hasActive = scenes.size() >= 1 && scenes.get(0) != null
                        && ((Scene) scenes.get(0)).sceneId > 0;
                boolean hasStandby = scenes.size() >= 2 && scenes.get(1) != null
                        && ((Scene) scenes.get(1)).sceneId > 0;
                String text;
                if (hasActive) {
                    String name = ((Scene) scenes.get(0)).name;
                    text = (name == null ? "" : name) + "\u00a0["
                            + priorityName(context, getPriority(PRIORITY_ACTIVE_PARAM)) + "]";
                } else {
                    text = "";
                }
                // With both scenes a two-way separator joins them. With only one, a one-way
                // separator is still added, after the active name or before the standby name.
                if (hasActive && hasStandby) {
                    text = text.concat(" \u2194\ufe0e ");
                } else if (hasActive || hasStandby) {
                    text = text.concat(" \u21d2 ");
                }
                if (hasStandby) {
                    StringBuilder builder = new StringBuilder(text);
                    String name = ((Scene) scenes.get(1)).name;
                    // Each name carries its localized priority name in brackets, after a
                    // non-breaking space.
                    text = builder.append((name != null ? name : "") + "\u00a0["
                            + priorityName(context, getPriority(PRIORITY_STANDBY_PARAM)) + "]").toString();
                }
                return text;
            }
            default:
                return "";
        }
    }


    public final ControlActionType getType()
    {
        // Also repairs a null type in place, so later reads of the field see a value.
        if (type == null) {
            type = ControlActionType.ControlActionTypeNone;
        }
        return type;
    }


    public final String withDimmingMark(String text)
    {
        // Adds a leading mark when dimming is disabled.
        return disableDimming ? StringFormat.concat(" \u29bb  ", text) : text;
    }


    // Presence actions get a free action id of the network; other actions drop theirs
    public void allocateId(Unit target)
    {
        // Only presence types that have no id yet get one; a nonzero id is kept.
        boolean presence = isPresenceType();
        int id = 0;
        if (presence) {
            if (actionId == 0) {
                if (target != null) {
                    Network2 site = target.context;
                    Object lock = site.idLock;
                    // Allocation runs under the network's idLock, because nextControlId is shared
                    // by all actions of that network.
                    synchronized (lock) {
                        // Tries each id at most once, starting after the last one handed out; 255
                        // wraps to 1, so 0 is never chosen. An id is free when findButtonConfig
                        // finds nothing for it. If all 255 are taken, or target is null, actionId
                        // is set to 0.
                        for (int attempt = 0; attempt < 255; attempt++) {
                            if (++site.nextControlId > 255) {
                                site.nextControlId = 1;
                            }
                            if (site.findButtonConfig(site.nextControlId) == null) {
                                id = site.nextControlId;
                                break;
                            }
                        }
                    }
                }
                actionId = id;
            }
        } else if (type != ControlActionType.ControlActionTypeControlUnitElement) {
            actionId = 0;
        }
    }


    /**
     * Each subclass supplies its own copy.
     */
    public abstract ControlAction copy();


    public final void copyFrom(ControlAction other)
    {
        if (other != null) {
            // Scene lists are refilled in place with the same Scene objects, and unit and group
            // become shared references. Parameters are merged into the existing ones and cleaned
            // rather than replaced, so keys only this action has are kept. index and owner are not
            // copied.
            type = other.type;
            actionId = other.actionId;
            scenes.clear();
            scenes.addAll(other.scenes);
            scenes2.clear();
            scenes2.addAll(other.scenes2);
            group = other.group;
            unit = other.unit;
            fadeTime = other.fadeTime;
            switchOffDelayTime = other.switchOffDelayTime;
            switchOffFadeTime = other.switchOffFadeTime;
            lingerTime = other.lingerTime;
            excludeOff = other.excludeOff;
            disableDimming = other.disableDimming;
            JSONObject otherParameters = other.parameters;
            if (otherParameters != null) {
                parameters = UiUtils.cleanJson(UiUtils.mergeJson(parameters, otherParameters));
            }
            presetAction = other.presetAction;
            presetTarget = other.presetTarget;
        }
    }


    public final boolean isDisabled()
    {
        // Reads a "disabled" integer parameter, where absent means enabled. toBinary uses it for
        // presence parameter bit 0x8 and for flag 0x10 on a None action.
        return ((Integer) UiUtils.optJson(parameters, "disabled", 0, Integer.class)).intValue() != 0;
    }


    @Override
    public final boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o instanceof ControlAction) {
            ControlAction other = (ControlAction) o;
            // index takes part in equality but owner does not. unit and group compare by identity,
            // and parameters compare through jsonEquals.
            return index == other.index && type == other.type && actionId == other.actionId
                    && group == other.group && unit == other.unit && fadeTime == other.fadeTime
                    && switchOffDelayTime == other.switchOffDelayTime
                    && switchOffFadeTime == other.switchOffFadeTime && lingerTime == other.lingerTime
                    && excludeOff == other.excludeOff && disableDimming == other.disableDimming
                    && UiUtils.jsonEquals(parameters, other.parameters)
                    && presetAction == other.presetAction && presetTarget == other.presetTarget
                    && UiUtils.listEquals(scenes, other.scenes, true)
                    && UiUtils.listEquals(scenes2, other.scenes2, true);
        }
        return false;
    }


    public JSONObject toJson()
    {
        // A JSONException stops filling the object and is logged, so the returned object may be
        // partial.
        JSONObject object = new JSONObject();
        try {
            // Type and presetAction are stored as enum codes, not ordinals, to match fromCode in
            // fromJson.
            object.put("type", type.code);
            object.put("id", actionId);
            JSONArray sceneIds = new JSONArray();
            if (scenes != null) {
                for (Object item : scenes) {
                    // Scenes are stored by sceneId only; fromJson and resolveReferences rebuild
                    // them.
                    sceneIds.put(((Scene) item).sceneId);
                }
            }
            object.put("scenes", sceneIds);
            JSONArray scene2Ids = new JSONArray();
            if (scenes2 != null) {
                for (Object item : scenes2) {
                    scene2Ids.put(((Scene) item).sceneId);
                }
            }
            object.put("scenes2", scene2Ids);
            Unit unit = this.unit;
            // A missing unit or group is stored as 0, which resolveReferences treats as no
            // reference.
            object.put("unit", unit != null ? unit.deviceId : 0);
            Cell group = this.group;
            object.put("group", group != null ? group.groupId : 0);
            object.put("lingerTime", lingerTime);
            object.put("fadeTime", fadeTime);
            object.put("switchOffDelayTime", switchOffDelayTime);
            object.put("switchOffFadeTime", switchOffFadeTime);
            object.put("excludeOFF", excludeOff);
            object.put("disableDimming", disableDimming);
            object.put("presetAction", presetAction.code);
            object.put("presetTarget", presetTarget);
            JSONObject parameters = this.parameters;
            // The parameters key is omitted when the parameter object is empty.
            if (parameters != null && parameters.length() > 0) {
                object.put("parameters", this.parameters);
            }
            object.put("index", index);
        } catch (JSONException ex) {
            DeviceLog.error(this + " export: " + ex, ex);
        }
        return object;
    }


    // Returns the control action as a binary blob
    public final byte[] toBinary (boolean limited)
    {
        // Byte 0 holds the smart-switch type ordinal and byte 1 the flags, which are patched at
        // the end. Then come an optional preset or priority block, a scene list or target
        // reference, optional presence times and id, and finally an optional parameter word with
        // delay values.
        BigEndianDataOutputStream writer = new BigEndianDataOutputStream(28);
        try {
            writer.writeByte(SmartSwitchControl.toSmartSwitchType(type).ordinal());
            int params = 0;
            writer.writeByte(0);    // Flags, patched below

            int sceneCount = scenes.size() + scenes2.size();
            // Starts with bit 0x02, which stays set for scene lists and unit elements. The group
            // and unit branches below replace it with baseFlags plus bit 0x01, and the no-target
            // branch uses baseFlags alone.
            int flags = 2;
            int baseFlags;
            int itemCount;
            
            // The preset block is a length byte of 7 followed by seven bytes. They are: action
            // code, target, a zero, the step function for the four step presets or a zero, and
            // three zeros.
            if (type == ControlActionType.ControlActionTypePresetAction) {
                // Preset sensor control
                writer.writeByte(7);
                writer.writeByte(presetAction.code);
                writer.writeByte(presetTarget);
                writer.writeByte(0);
                
                if (presetAction == ControlActionType.ControlActionTypePresetStepUp ||
                    presetAction == ControlActionType.ControlActionTypePresetStepCctCooler ||
                    presetAction == ControlActionType.ControlActionTypePresetStepCctWarmer ||
                    presetAction == ControlActionType.ControlActionTypePresetStepDown) {
                    writer.writeByte(getStepFunction());
                } else {
                    writer.writeByte(0);
                }
                writer.writeByte(0);
                writer.writeByte(0);
                writer.writeByte(0);
                baseFlags = 2;
                itemCount = 7;
            } else if (type == ControlActionType.ControlActionTypePrioritySwitch) {
                // Priority switch
                writer.writeByte(5);
                writer.writeByte(scenes.size() > 0 ? ((Scene)scenes.get(0)).sceneId : 0);
                writer.writeByte(scenes.size() > 1 ? ((Scene)scenes.get(1)).sceneId : 0);
                writer.writeByte(getPriority(PRIORITY_ACTIVE_PARAM).priorityValue);
                writer.writeByte(getPriority(PRIORITY_STANDBY_PARAM).priorityValue);
                writer.writeByte(0);
                baseFlags = 2;
                itemCount = 5;
            } else {
                baseFlags = 0;
                itemCount = 0;
            }

            // Scenes take precedence over group, unit and element targets, and their count
            // replaces any itemCount set by a preset or priority block.
            if (sceneCount > 0) {
                // Start byte stream with a list of scenes
                if (type == ControlActionType.ControlActionTypePresenceAndAbsence) {
                    // PresenceAndAbsence counts one extra entry for the all-OFF byte placed
                    // between the two lists.
                    sceneCount+= 1;   // Includes all-OFF
                }
                
                // With limited set, the list is capped at 7 entries and a warning is logged.
                // Example: 5 scenes and 4 in scenes2 for PresenceAndAbsence count 10. Capped to 7,
                // the output holds the 5 scenes, the all-OFF byte and the first scene of scenes2.
                int listCount = 7;
                if (limited && sceneCount > 7) {
                    DeviceLog.warn(String.format(Locale.US, 
                                            "Limited scene list for action #%d, T=%s on %s", index, type, owner));
                } else {
                    listCount = sceneCount;
                }
                writer.writeByte(listCount);
                
                int remaining = listCount;
                for (Object item : scenes) {
                    Scene scene = (Scene)item;
                    // remaining counts down from listCount, so the loops stop once listCount bytes
                    // are written.
                    if (--remaining < 0) {
                        break;
                    }
                    writer.writeByte(scene.sceneId);
                }
                
                if (remaining > 0 && type == ControlActionType.ControlActionTypePresenceAndAbsence) {
                    writer.writeByte(0);   // All-OFF between the two lists
                    --remaining;
                }

                for (Object item : scenes2) {
                    Scene scene = (Scene)item;
                    if (--remaining < 0) {
                        break;
                    }
                    writer.writeByte(scene.sceneId);
                }
                itemCount = listCount;
            } else {
                // Without scenes, a group wins over a unit. With neither, no target bytes follow.
                if (group != null) {
                    // Use a group reference
                    flags = baseFlags | 1;
                    writer.writeByte(group.groupId);
                    itemCount = 1;
                } else if (unit == null) {
                    flags = baseFlags;
                } else if (type == ControlActionType.ControlActionTypeControlUnitElement) {
                    // Unit element
                    writer.writeByte(5);
                    writer.writeByte(unit.deviceId);
                    writeSceneElement(unit.mode.findControlByIndex(actionId), writer, 
                                      owner.context.grade == FirmwareGrade.FirmwareGradeExtended);
                    itemCount = 5;
                } else {
                    // Use a unit reference
                    flags = baseFlags | 1;
                    writer.writeByte(unit.deviceId);
                    itemCount = 1;
                }
            }

            // Presence types add linger time, fade time and action id, in that order, each flagged
            // only when positive.
            if (isPresenceType()) {
                if (lingerTime > 0) {
                    // Example: 36000 seconds exceeds 32400, so 600 minutes are written with bit 15
                    // set, giving 0x8258. Values of 32400 or less are written as seconds.
                    flags |= 0x04;
                    // Very long times are written in minutes with bit 15 set
                    writer.writeVarInt(lingerTime > 32400 ? Math.min(32767, lingerTime / 60) | 0x8000 : lingerTime);
                }
                if (fadeTime > 0) {
                    flags |= 0x08;
                    writer.writeVarInt(fadeTime);
                }
                if (actionId > 0) {
                    flags |= 0x20;
                    writer.writeByte(actionId);
                }
                // A switch-off delay forces the tail section even when the parameter word is 0.
                if (type == ControlActionType.ControlActionTypePresenceAndAbsence && switchOffDelayTime > 0) {
                    flags |= 0x40;
                }
                
                // Presence parameter bits are 0x1 for the secondary input on PresenceAndAbsence,
                // 0x2 for local control on a dimmable-switch owner, and 0x8 for disabled.
                if (type == ControlActionType.ControlActionTypePresenceAndAbsence && 
                    UiUtils.isTrue(UiUtils.optJson(parameters, PRESENCE_SECONDARY_INPUT_PARAM, "0", Object.class))) {
                    params = 1;
                }
                if (owner.isDimmableSwitch() && isLocalControl()) {
                    params |= 0x2;
                }
                if (isDisabled()) {
                    params |= 0x8;
                }
            } else if (supportsDimLevel() && itemCount <= 5) {
                // Check for dimming level
                float dimLevel = getMinDimLevel();
                if (dimLevel < 1.0e-3) {
                    // No limit
                } else if (dimLevel <= 0.004f) {
                    // Limit to lowest level
                    params = 0x01;
                } else {
                    params = Math.round(dimLevel * 255.0F);
                }
                params |= (getStepFunction() & 0xFF) << 8;
            }

            // Bit 0x10 marks an included all-OFF; for a None action it instead marks a disabled
            // sensor.
            if (! excludeOff && type != ControlActionType.ControlActionTypeNone) {
                flags |= 0x10;
            }
            if (type == ControlActionType.ControlActionTypeNone && isDisabled()) {
                // A sensor that has been disabled
                flags |= 0x10;
            }
            // Any nonzero parameter word sets bit 0x40, which means a parameter varint follows.
            if (params != 0) {
                flags |= 0x40;
            }

            if ((flags & 0x40) != 0) {
                writer.writeVarInt(params);

                // For PresenceAndAbsence the parameter word is followed by the switch-off delay,
                // using the same minutes encoding as linger time, and then the switch-off fade.
                if (type == ControlActionType.ControlActionTypePresenceAndAbsence) {
                    int delayTime = switchOffDelayTime;
                    writer.writeVarInt(delayTime > 32400 ? Math.min(32767, delayTime / 60) | 0x8000 : delayTime);
                    writer.writeVarInt(switchOffFadeTime);
                }
            }

            // Patch byte 1 of the output
            writer.writeByteAt(flags, 1);
        } catch (IOException ex) {
            // An IOException is logged, and the bytes written before it are still returned.
            DeviceLog.error(this + " exportBinary " + ex, ex);
        }
        return writer.toByteArray2();
    }


    // Resolve internal references (modifies actions directly!)
    public void resolveReferences()
    {
        Network2 site = null;
        // Must run after fromJson, once the owner's network holds the scenes, units and groups.
        // Each pending id source is cleared after use, so a second call changes nothing.
        if (scenesJson != null) {
            updateSceneList(scenesJson, scenes);
            scenesJson = null;
        }
        if (scenes2Json != null) {
            updateSceneList(scenes2Json, scenes2);
            scenes2Json = null;
        }

        Unit owner = this.owner;
        if (owner != null) {
            site = owner.context;
        }
        // With no owner or network, the unit and group ids stay pending for a later call.
        if (site != null) {
            if (unitIndex > 0) {
                // The id is cleared after the lookup, whatever the lookup returns.
                this.unit = site.findUnitById(unitIndex);
                unitIndex = 0;
            }
            if (groupIndex > 0) {
                group = site.findGroupById(groupIndex);
                groupIndex = 0;
            }
        }
    }


    public final Object getProperty(ActionParameter parameter)
    {
        // Mirrors setProperty with three differences. Ordinal 5 returns the inverse of excludeOff,
        // ordinal 12 returns only fadeTime, and the list ordinals return the live lists rather
        // than copies. Unmapped ordinals return null.
        switch (parameter.ordinal()) {
            case 0:
                return unit;
            case 1:
                return group;
            case 2:
            case 6:
            case 23:
                return getScene(0);
            case 3:
            case 4:
            case 8:
                return scenes;
            case 5:
                return !excludeOff;
            case 7:
            case 24:
                return getScene(1);
            case 9:
            case 10:
                return scenes2;
            case 11:
                return lingerTime;
            case 12:
                return fadeTime;
            case 13: {
                UnitElement element = null;
                Unit unit = this.unit;
                if (unit != null) {
                    FixtureControl control = unit.mode.findControlByIndex(actionId);
                    if (control != null) {
                        element = new UnitElement(this.unit, control);
                    }
                }
                return element;
            }
            case 14:
                return excludeOff;
            case 15:
                return switchOffDelayTime;
            case 16:
                return switchOffFadeTime;
            case 17:
                return UiUtils.isTrue(UiUtils.optJson(parameters, PRESENCE_SECONDARY_INPUT_PARAM, "0",
                        Object.class));
            case 18:
                return disableDimming;
            case 19:
                return presetAction;
            case 20:
                return presetTarget;
            case 21:
                return UiUtils.optJson(parameters, STEP_FUNCTION_PARAM, 0, Integer.class);
            case 22:
                return isLocalControl();
            case 25:
                return getPriority(PRIORITY_ACTIVE_PARAM);
            case 26:
                return getPriority(PRIORITY_STANDBY_PARAM);
            case 27:
                return getMinDimLevel();
            default:
                return null;
        }
    }


    public final void fromJson (JSONObject object)
    {
        if (object != null) {
            // Missing numeric fields become 0 through optInt, not the constructor defaults, and a
            // missing type or presetAction passes -1 to fromCode. Only index keeps its current
            // value when its key is missing.
            type = ControlActionType.fromCode(object.optInt("type", -1));
            actionId = object.optInt("id");
            // Scene arrays, unit and group are kept as ids until resolveReferences turns them into
            // objects.
            scenesJson = object.optJSONArray("scenes");
            scenes2Json = object.optJSONArray("scenes2");
            unitIndex = object.optInt("unit");
            groupIndex = object.optInt("group");
            lingerTime = object.optInt("lingerTime");
            fadeTime = object.optInt("fadeTime");
            switchOffDelayTime = object.optInt("switchOffDelayTime");
            switchOffFadeTime = object.optInt("switchOffFadeTime");
            excludeOff = object.optBoolean("excludeOFF");
            disableDimming = object.optBoolean("disableDimming");
            index = object.optInt("index", index);
            presetAction = ControlActionType.fromCode(object.optInt("presetAction", -1));
            presetTarget = object.optInt("presetTarget");
            // Incoming parameters are merged into the existing ones, and the merged object is then
            // cleaned.
            UiUtils.cleanJsonObject(parameters = UiUtils.mergeJson(parameters, object.optJSONObject("parameters")));
        }
    }


    // Updates and resolves reference to a scene list
    public final void updateSceneList (JSONArray sceneIds, ArrayList targetScenes)
    {
        if (sceneIds != null) {
            ArrayList list = targetScenes;
            int sceneCount = sceneIds.length();
            // An empty or null id array leaves the target list untouched; otherwise the list is
            // rebuilt in order.
            if (sceneCount > 0 && list != null) {
                list.clear();
                for (int sceneIndex=0; sceneIndex < sceneCount; ++sceneIndex) {
                    // Each id is looked up in the owner's network, and an unknown id still gets an
                    // empty scene, so later positions keep their indexes. Example: ids [4, 9]
                    // where 9 is unknown give [scene with id 4, empty scene].
                    Scene scene = owner.context.findScene(sceneIds.optInt(sceneIndex));
                    if (scene != null) {
                        list.add(scene);
                    } else {
                        // Create an empty scene so the list entry has the correct position
                        Network2 site = owner.context;
                        list.add(new Scene(site, site.domain));
                    }
                }
            }
        }
    }


    public final boolean supportsDimLevel()
    {
        // Only ordinals 0 to 4, 7, 8 and 14 support a minimum dim level.
        int ordinal = type.ordinal();
        return ordinal == 0 || ordinal == 1 || ordinal == 2 || ordinal == 3 || ordinal == 4 || ordinal == 7
                || ordinal == 8 || ordinal == 14;
    }


    public final boolean isPresenceType()
    {
        ControlActionType type = this.type;
        return type == ControlActionType.ControlActionTypePresence
                || type == ControlActionType.ControlActionTypePresenceAndAbsence
                || type == ControlActionType.ControlActionTypeAbsence;
    }


    public final boolean isLocalControl()
    {
        return ((Integer) UiUtils.optJson(parameters, LOCAL_CONTROL_PARAM, 0, Integer.class)).intValue() != 0;
    }


    public final boolean hasActionId(int id)
    {
        // Ids count only for presence types, so the index kept by a unit element never matches.
        return isPresenceType() && actionId == id;
    }


    public final float getMinDimLevel()
    {
        // Defaults to 0 when the key is absent.
        return (Float) UiUtils.optJson(parameters, MIN_DIM_LEVEL_PARAM, 0.0F, Float.class);
    }


    public final ControlPriority getPriority(String key)
    {
        // Example: a stored 3 gives fromValue(3). Zero, a missing key, negative values and values
        // above 15 all give manual priority.
        Integer value = (Integer) UiUtils.optJson(parameters, key, 0, Integer.class);
        if (value != null && value.intValue() > 0 && value.intValue() <= 15) {
            return ControlPriority.fromValue(value);
        }
        return ControlPriority.ControlPriorityManual;
    }


    @Override
    public final String toString()
    {
        // Calls both description builders with a null context.
        return getClass().getName() + "(type=" + type + ", index=" + index + ", id=" + actionId + ", scenes="
                + getScenesDescription(null) + ", scenes2=" + getScenes2Description(null) + ", unit=" + unit
                + ", group=" + group + ")";
    }


    public final String priorityName (Context context, ControlPriority priority)
    {
        // Builds the key from the priority value, so 3 gives "control_priority_3". It is resolved
        // through the owner's mode when an owner exists, otherwise through Android resources by
        // name with an empty default.
        String key = "control_priority_" + priority.priorityValue;
        Unit owner = this.owner;
        if (owner != null) {
            return owner.mode.localizeString(key);
        }
        return UiUtils.stringByName(context, key, "");
    }


    // Removes a scene from both lists, returns true if it was found
    public final boolean removeScene(Scene scene)
    {
        boolean removed;
        // Holds the scenes lock while changing both lists. Only the first occurrence of the scene
        // is removed from each list, and a null scene removes nothing.
        synchronized (scenes) {
            removed = false;
            if (scene != null) {
                if (scenes.contains(scene)) {
                    scenes.remove(scene);
                    removed = true;
                }
                if (scenes2.contains(scene)) {
                    scenes2.remove(scene);
                    removed = true;
                }
            }
        }
        return removed;
    }


    public final void trimScenes(int maxCount)
    {
        // Drops entries from the end until at most maxCount remain, so 0 empties the list.
        while (scenes.size() > maxCount) {
            scenes.remove(scenes.size() - 1);
        }
    }


    public final void trimScenes2(int maxCount)
    {
        // Same trimming as trimScenes, applied to scenes2.
        while (scenes2.size() > maxCount) {
            scenes2.remove(scenes2.size() - 1);
        }
    }


    public final Scene getScene(int position)
    {
        // Out-of-range positions, including negative ones, give null instead of throwing.
        if (position >= 0 && position < scenes.size()) {
            return (Scene) scenes.get(position);
        }
        return null;
    }


    public final String getSceneName(int position)
    {
        Scene scene = getScene(position);
        String name;
        if (scene != null) {
            name = scene.name;
        } else {
            name = null;
        }
        // A missing scene and a null name both give an empty string.
        return name == null ? "" : name;
    }
}
