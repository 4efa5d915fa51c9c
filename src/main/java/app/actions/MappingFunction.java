/*
 * Packs many small, unrelated conversions into one Function, with the kind given at construction
 * picking which one apply performs. Most cases cast the argument and then take a key or value from
 * a map entry, parse a number, build a model object from JSON, or map a width class to a count. A
 * cast to the wrong type throws ClassCastException. Case 0 changes process-wide state by flipping
 * the logging flag.
 */
package app.actions;

import android.text.TextUtils;

import veldenia.ambi.core.view.GroupView;
import veldenia.ambi.core.view.recyclerView.CenterFlexboxLayoutManager;

import faceplate.FaceplateEntry;

import java.util.AbstractMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import sizeclass.WidthClass;

import app.log.DeviceLog;

import app.model.Cell;
import app.model.CellularSettings;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.FixtureSettings;
import app.model.Unit;
import app.model.WirelessNetworkConfig;

import org.json.JSONObject;

public final class MappingFunction implements Function {

    /**
     * Values 0 to 28 each have a case; any other value falls to default, which returns a
     * SimpleEntry's value.
     */
    public final int kind;

    public MappingFunction(int value) {
        this.kind = value;
    }

    @Override
    public final Object apply(Object param) {
        switch (this.kind) {
            case 0:
                String command = (String) param;
                // Flips the static DeviceLog.logEnabled and replies with the new state. The flip
                // reaches every reader of that flag, including the energy logging in TaskRunner.
                return (DeviceLog.logEnabled = !DeviceLog.logEnabled) ? "logging on" : "logging off";
            case 1:
                return ((Map.Entry) param).getValue();
            case 2:
                // Drops the first three characters, then lets parseFormat fill the one-element
                // arrays, which act as out-parameters starting at -1. With unit 4 and level 0.5
                // the reply is "p 4, m 0.500000"; Locale.US keeps the decimal point a dot.
                String str = ((String) param).substring(3);
                int[] unitId = { -1 };
                double[] level = { -1 };
                if (FixtureControl.parseFormat(str, unitId, level))
                    return String.format(Locale.US, "p %d, m %f", unitId[0], level[0]);
                else
                    return "failed format";
            case 3:
                return ((AbstractMap.SimpleEntry) param).getKey();
            case 4:
                return ((AbstractMap.SimpleEntry) param).getValue();
            case 5:
                // Throws NumberFormatException for text that is not a plain decimal int, such as
                // "" or "1.5".
                return Integer.parseInt((String) param);
            case 14:
                final AbstractMap.SimpleImmutableEntry info2 = (AbstractMap.SimpleImmutableEntry) param;
                return info2.getKey();
            case 6:
                Integer daysInt = (Integer) param;
                // Zero becomes 7 and other values pass through, so 0 gives 7 and 3 gives 3. A null
                // Integer throws NullPointerException on unboxing.
                if (daysInt == 0)
                    daysInt = 7;
                return daysInt;
            case 7:
                return ((Map.Entry) param).getKey();
            case 8:
                return ((Map.Entry) param).getValue();
            case 9:
                androidx.recyclerview.widget.RecyclerView.LayoutManager holder = (androidx.recyclerview.widget.RecyclerView.LayoutManager) param;
                // Only a narrowing cast: any other LayoutManager type throws ClassCastException.
                CenterFlexboxLayoutManager flexLayoutManager = (CenterFlexboxLayoutManager) holder;
                return flexLayoutManager;
            case 10:
                WidthClass p = (WidthClass) param;
                // COMPACT or MEDIUM give 2 and every other width class gives 3. The value is then doubled,
                // so the result is 4 or 6.
                int size = p == WidthClass.COMPACT || p == WidthClass.MEDIUM ? 2 : 3;
                size *= 2;
                return size;
            case 11:
                WidthClass k = (WidthClass) param;
                // Returns 2 for every width class.
                return 2;
            case 12:
                final AbstractMap.SimpleImmutableEntry entry = (AbstractMap.SimpleImmutableEntry) param;
                return entry.getKey();
            case 13:
                final AbstractMap.SimpleImmutableEntry rowEntry = (AbstractMap.SimpleImmutableEntry) param;
                return rowEntry.getValue();
            case 15:
                final AbstractMap.SimpleImmutableEntry listener2 = (AbstractMap.SimpleImmutableEntry) param;
                return listener2.getValue();
            case 16:
                Cell childList = (Cell) param;
                return childList.childList();
            case 17:
                Unit unit = (Unit) param;
                Fixture fixture = unit.mode;
                // Falls back to the template only when mode is null.
                return fixture == null ? unit.template : fixture;
            case 18:
                final AbstractMap.SimpleEntry modeEntry = (AbstractMap.SimpleEntry) param;
                return modeEntry.getKey();
            case 19:
                final AbstractMap.SimpleEntry modeDevicePairEntry = (AbstractMap.SimpleEntry) param;
                return modeDevicePairEntry.getValue();
            case 20:
                // Uses the device's default locale, so results can differ by locale; under
                // Turkish, for example, "I" lowercases to a dotless i.
                String lowerCase = ((String) param).toLowerCase(Locale.getDefault());
                return lowerCase;
            case 21:
                Cell currentCell = (Cell) param;
                // Accepts every cell.
                return true;
            case 22:
                // Returns a stream of the entry's items rather than a list, the shape
                // Stream.flatMap expects.
                return ((FaceplateEntry) param).items.stream();
            case 23:
                String manufacturer = ((String[]) param)[0];
                // TextUtils.equals handles null, so a null first element simply gives false; an
                // empty array throws ArrayIndexOutOfBoundsException. Case 24 does the same test
                // against a different fixed name.
                return TextUtils.equals(manufacturer, "Rigado");
            case 24:
                String vendor = ((String[]) param)[0];
                return TextUtils.equals(vendor, "Veldenia");
            case 25:
                JSONObject jsonObject = (JSONObject) param;
                // Cases 25 to 27 each build one model object from a JSONObject through its
                // constructor.
                FixtureSettings fixtureSettings = new FixtureSettings(jsonObject);
                return fixtureSettings;
            case 26:
                JSONObject networkJson = (JSONObject) param;
                WirelessNetworkConfig wifiConfig = new WirelessNetworkConfig(networkJson);
                return wifiConfig;
            case 27:
                JSONObject simJson = (JSONObject) param;
                CellularSettings cellularSettings = new CellularSettings(simJson);
                return cellularSettings;
            case 28:
                AbstractMap.SimpleEntry simEntry = (AbstractMap.SimpleEntry) param;
                return simEntry.getKey();
            default:
                AbstractMap.SimpleEntry functionEntry = (AbstractMap.SimpleEntry) param;
                return functionEntry.getValue();
        }
    }
}
