package app.bluetooth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import app.model.Controllable;
import app.model.Fixture;
import app.model.Unit;

import veldenia.ambi.core.bluetooth.scanner.ScanResult;

import units.UnitCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the things the app shows and controls as one item: groups (Cell), scenes, photos,
 * sliders and value sources of the control pages, and the Bluetooth connector as the receiver of
 * scan results.
 * <p>
 * An item stands for its members (getItems): unless a subclass does otherwise, a setting given to
 * the item is given to each member in turn, and what the item reports is gathered from its
 * members (an average level, any member on, ...). An item without members reports nothing on and
 * level 0.
 */
public abstract class ListItem implements UnitCollection {

    /** The last colour given to the item, as 0xRRGGBB. */
    public int argb;

    // ---- scan results ----

    /** A scanned advertisement; items that scan (the Bluetooth connector) take it up. */
    public void onScanResult(ScanResult result) {
    }

    // ---- members ----

    /** The item's members; none unless the subclass has some. */
    public List getItems() {
        return new ArrayList();
    }

    @Override
    public List getUnits() {
        return getItems();
    }

    /** Uniform when every member unit has the fixture of the first one. */
    @Override
    public boolean isUniform() {
        Fixture first = null;
        boolean seen = false;
        for (Object item : getUnits()) {
            if (!(item instanceof Unit)) {
                continue;
            }
            Fixture fixture = ((Unit) item).mode;
            if (!seen) {
                seen = true;
                first = fixture;
            } else if (fixture != first && (fixture == null || first == null || fixture.fixtureId != first.fixtureId)) {
                return false;
            }
        }
        return true;
    }

    /** Composite when a member is not a unit, such as a group or a scene. */
    @Override
    public boolean isComposite() {
        List items = getItems();
        if (items != null) {
            for (Object item : items) {
                if (!(item instanceof Unit)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The members that can be controlled. */
    private List<Controllable> controllables() {
        ArrayList<Controllable> result = new ArrayList<>();
        List items = getItems();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Controllable && item != this) {
                    result.add((Controllable) item);
                }
            }
        }
        return result;
    }

    /** The units among the members, those inside member items included. */
    public List getRelatedUnits() {
        ArrayList units = new ArrayList();
        List items = getItems();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Unit) {
                    if (!units.contains(item)) {
                        units.add(item);
                    }
                } else if (item instanceof ListItem && item != this) {
                    for (Object unit : ((ListItem) item).getRelatedUnits()) {
                        if (!units.contains(unit)) {
                            units.add(unit);
                        }
                    }
                }
            }
        }
        return units;
    }

    // ---- value ----

    /** The item's value, the average level of its members. */
    public float getValue() {
        return getAverageValue();
    }

    public void setValue(float value) {
        applyValue(value);
    }

    /** The average level of the members; 0 without members. */
    public float getAverageValue() {
        List<Controllable> members = controllables();
        if (members.isEmpty()) {
            return 0.0f;
        }
        float sum = 0.0f;
        for (Controllable member : members) {
            sum += member.getAverageLevel();
        }
        return sum / members.size();
    }

    /** Sets every member to the level. */
    public void applyValue(float value) {
        for (Controllable member : controllables()) {
            member.setLevelValue(value);
        }
    }

    /** The item's own level setter (groups, scenes and the network send it on); the value by default. */
    public void setLevel(float level) {
        setValue(level);
    }

    /** Sets every member to its full level. */
    public void applyFull() {
        for (Controllable member : controllables()) {
            if (member instanceof ListItem) {
                ((ListItem) member).applyFull();
            } else {
                member.setLevelValue(member.getMaxLevel());
            }
        }
    }

    /** Stops a running change: every member holds the level it has reached. */
    public void stop() {
        for (Controllable member : controllables()) {
            if (member instanceof ListItem) {
                ((ListItem) member).stop();
            } else {
                member.setLevelValue(member.getAverageLevel());
            }
        }
    }

    public void onStart() {
        for (Controllable member : controllables()) {
            if (member instanceof ListItem) {
                ((ListItem) member).onStart();
            }
        }
    }

    public float getActiveFloat() {
        return isActive() ? 1.0f : 0.0f;
    }

    public float getLevelFloat() {
        return getAverageLevel();
    }

    public float getOpacityFloat() {
        return getOpacity();
    }

    // ---- colour ----

    /**
     * Gives the colour to every member: items take it as it is, other members as the CIE xy
     * point of the sRGB colour.
     */
    public void setArgbColor(int color) {
        this.argb = color & 0xffffff;
        float[] xy = null;
        for (Controllable member : controllables()) {
            if (member instanceof ListItem) {
                ((ListItem) member).setArgbColor(color);
            } else {
                if (xy == null) {
                    xy = toXy(color);
                }
                member.setXY(xy[0], xy[1]);
            }
        }
    }

    public int getArgb() {
        return this.argb;
    }

    public int getDisplayColor() {
        return getArgb() | 0xff000000;
    }

    /** CIE 1931 xy of an sRGB colour (D65); black gives the white point. */
    private static float[] toXy(int color) {
        double r = linear(Color.red(color) / 255.0);
        double g = linear(Color.green(color) / 255.0);
        double b = linear(Color.blue(color) / 255.0);
        double x = r * 0.4124 + g * 0.3576 + b * 0.1805;
        double y = r * 0.2126 + g * 0.7152 + b * 0.0722;
        double z = r * 0.0193 + g * 0.1192 + b * 0.9505;
        double sum = x + y + z;
        if (sum <= 0.0) {
            return new float[]{0.3127f, 0.3290f};
        }
        return new float[]{(float) (x / sum), (float) (y / sum)};
    }

    private static double linear(double c) {
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    // ---- list behaviour ----

    public boolean isInvalid() {
        for (Controllable member : controllables()) {
            if (member instanceof ListItem && ((ListItem) member).isInvalid()) {
                return true;
            }
        }
        return false;
    }

    public String getSubtitle() {
        return String.valueOf(controllables().size());
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isSelectable() {
        return isEnabled();
    }

    public boolean isMovable() {
        return false;
    }

    public boolean isDismissible() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    /** A second kind for lists that group items; 0 for a plain item. */
    public int getKind2() {
        return 0;
    }

    public boolean accepts(int[] operands) {
        return getKelvinRange(operands);
    }

    // ---- Controllable, over the members ----

    @Override
    public String describe(int type, Context context, String by) {
        StringBuilder text = new StringBuilder();
        for (Controllable member : controllables()) {
            String part = member.describe(type, context, by);
            if (part != null && !part.isEmpty()) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    @Override
    public float getMaxLevel() {
        float max = 0.0f;
        List<Controllable> members = controllables();
        if (members.isEmpty()) {
            return 1.0f;
        }
        for (Controllable member : members) {
            max = Math.max(max, member.getMaxLevel());
        }
        return max;
    }

    @Override
    public boolean isActive() {
        for (Controllable member : controllables()) {
            if (member.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isColorCapable() {
        for (Controllable member : controllables()) {
            if (member.isColorCapable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDimmable() {
        for (Controllable member : controllables()) {
            if (member.isDimmable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        List<Controllable> members = controllables();
        if (members.isEmpty()) {
            return true;
        }
        for (Controllable member : members) {
            if (member.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** Locked when every member is locked. */
    @Override
    public boolean isLocked() {
        List<Controllable> members = controllables();
        if (members.isEmpty()) {
            return false;
        }
        for (Controllable member : members) {
            if (!member.isLocked()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setXY(float x, float y) {
        for (Controllable member : controllables()) {
            member.setXY(x, y);
        }
    }

    /** A level given to the item goes to its own setter, and from there to its value. */
    @Override
    public void setLevelValue(float level) {
        setLevel(level);
    }

    /** The item's value: its own (sliders of a page) or its members' average level. */
    @Override
    public float getAverageLevel() {
        return getValue();
    }

    @Override
    public float getOpacity() {
        List<Controllable> members = controllables();
        if (members.isEmpty()) {
            return 0.0f;
        }
        float sum = 0.0f;
        for (Controllable member : members) {
            sum += member.getOpacity();
        }
        return sum / members.size();
    }

    /** The mode of the first member; 0 without members. */
    @Override
    public int getColorMode() {
        List<Controllable> members = controllables();
        return members.isEmpty() ? 0 : members.get(0).getColorMode();
    }

    @Override
    public void setColorMode(int mode) {
        for (Controllable member : controllables()) {
            member.setColorMode(mode);
        }
    }

    @Override
    public boolean isOn() {
        for (Controllable member : controllables()) {
            if (member.isOn()) {
                return true;
            }
        }
        return false;
    }

    /** The finest step among the members. */
    @Override
    public float getLevelStep() {
        float step = 0.0f;
        for (Controllable member : controllables()) {
            float memberStep = member.getLevelStep();
            if (memberStep > 0.0f && (step == 0.0f || memberStep < step)) {
                step = memberStep;
            }
        }
        return step;
    }

    @Override
    public boolean isTunable() {
        for (Controllable member : controllables()) {
            if (member.isTunable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSwitchable() {
        for (Controllable member : controllables()) {
            if (member.isSwitchable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVolume(float volume) {
        for (Controllable member : controllables()) {
            member.setVolume(volume);
        }
    }

    @Override
    public boolean isPushButton() {
        for (Controllable member : controllables()) {
            if (member.isPushButton()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setFade(float fade) {
        for (Controllable member : controllables()) {
            member.setFade(fade);
        }
    }

    /** The colour of the first member; 0 without members. */
    @Override
    public int getColor() {
        List<Controllable> members = controllables();
        return members.isEmpty() ? 0 : members.get(0).getColor();
    }

    @Override
    public void setAlpha(float alpha) {
        for (Controllable member : controllables()) {
            member.setAlpha(alpha);
        }
    }

    @Override
    public void reset() {
        for (Controllable member : controllables()) {
            member.reset();
        }
    }

    /** Not placed in any list. */
    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public void setBrightness(int brightness) {
        for (Controllable member : controllables()) {
            member.setBrightness(brightness);
        }
    }

    /** The colour point of the first member that has one. */
    @Override
    public PointF getXY() {
        for (Controllable member : controllables()) {
            PointF point = member.getXY();
            if (point != null) {
                return point;
            }
        }
        return null;
    }

    @Override
    public void toggle() {
        for (Controllable member : controllables()) {
            member.toggle();
        }
    }

    @Override
    public void turnOn() {
        for (Controllable member : controllables()) {
            member.turnOn();
        }
    }

    @Override
    public boolean getKelvinRange(int[] values) {
        for (Controllable member : controllables()) {
            if (member.getKelvinRange(values)) {
                return true;
            }
        }
        return false;
    }

    // ---- as a list row shows it ----

    /** The level a row shows: the average level of the members. */
    @Override
    public float getLevel() {
        return getAverageLevel();
    }

    /** The second level a row shows beside the level: the members' average colour balance. */
    public float getSecondaryLevel() {
        return getOpacity();
    }

    /** A row is highlighted while a member reports presence. */
    public boolean isHighlighted() {
        return isActive();
    }
}
