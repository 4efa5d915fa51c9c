/*
 * Models a tree of cells for one network: a root, group cells and unit cells, where each unit cell
 * wraps one Unit. The children list is changed only inside blocks synchronized on the list.
 * Traversals such as collectUnits, getDescendants, toJson and the find methods walk snapshots from
 * copyChildren instead. Structural edits (addChild, removeFromParent, setIndex, setName) can
 * dispatch numbered events and call notifyChanged on the network. The tree round-trips through
 * toJson and fromJson, and fromJson resolves unit cells by device id against the network. When
 * every unit of a group passes isGroupAll, light setters go to the network controller as one call
 * instead of ListItem's own handling.
 */
package app.model;

import model.Network2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.bluetooth.ListItem;
import app.log.DeviceLog;

import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Cell extends ListItem implements IndexedItem, Displayable {
    /**
     * Mutations happen inside synchronized (children) blocks; most readers work on copyChildren
     * snapshots so they hold no lock while recursing.
     */
    public final ArrayList<Cell> children = new ArrayList<Cell>() ;
    /**
     * Sort key among siblings, renumbered by normalize; toJson writes a negative value as 0.
     */
    public int position ;
    public int groupId ;
    /**
     * Set by addChild and by fromJson for rebuilt children; removeFromParent reads it to find the
     * list to leave.
     */
    public Cell parent ;
    public Network2 network ;
    public Unit unit ;
    public CellType cellType ;
    public final Domain domain ;
    public String name ;

    /**
     * Root cell with no network: fromJson creates no child cells without one, and addChild
     * dereferences network for group children or when changed is true.
     */
    public Cell(Domain domain) {
        this.cellType = CellType.CellTypeRoot ;
        this.name = "" ;
        this.domain = domain ;
    }

    /**
     * network must be non-null because its domain is read here; the initial root type is then
     * overwritten by cellType.
     */
    public Cell(Network2 network, CellType cellType) {
        this.cellType = CellType.CellTypeRoot ;
        this.name = "" ;
        this.network = network ;
        this.domain = this.network.domain ;
        this.cellType = cellType ;
    }

    /**
     * network comes from the unit's context and domain from that network, so unit and its context
     * must both be non-null.
     */
    public Cell(Unit unit) {
        this.cellType = CellType.CellTypeRoot ;
        this.name = "" ;
        this.unit = unit ;
        this.network = this.unit.context ;
        this.domain = this.network.domain ;
        this.cellType = CellType.CellTypeUnit ;
    }

    /**
     * Appends cell unless it is null or equal to a current child (equals compares position, unit
     * and name). A group child gets a freshly allocated id from the network and pushes it, with
     * true, only to its direct unit children. A unit child takes this cell's own groupId field.
     * With changed true, event 25 and notifyChanged follow.
     */
    public void addChild(Cell cell, boolean changed) {
        boolean added = false ;
        synchronized (children) {
            if (cell != null && !children.contains(cell)) {
                Cell child = cell ;
                child.parent = this ;
                children.add(cell) ;
                added = true ;
            }
        }
        // Group id work runs after the monitor is released, and only when the cell was actually
        // added.
        if (added) {
            Cell child = cell ;
            if (child.cellType == CellType.CellTypeGroup) {
                int groupId = this.network.allocateGroupId() ;
                // Logging, notifyChanged and the push to units happen only when the allocated id
                // differs from the child's current one.
                if (child.groupId != groupId) {
                    DeviceLog.info(child + " setGroupID name=" + child.name + " id=" + groupId) ;
                    child.groupId = groupId ;
                    child.network.notifyChanged() ;
                    List<Cell> children = child.copyChildren() ;
                    for (Cell descendant : children) {
                        if (descendant.cellType == CellType.CellTypeUnit) descendant.unit.setGroupId(groupId, true) ;
                    }
                }
            } else {
                if (child.cellType == CellType.CellTypeUnit) child.unit.setGroupId(groupId, true) ;
            }
            if (changed) {
                this.network.dispatchToListeners(25, cell) ;
                this.network.notifyChanged() ;
            }
        }
    }

    /**
     * Recurses through every level: a child holding a unit contributes that unit, and any other
     * child contributes its own collected units. Example: root with unit A and group G holding B
     * and C gives [A, B, C].
     */
    public ArrayList collectUnits() {
        ArrayList result = new ArrayList() ;
        List<Cell> children = copyChildren() ;
        for (Cell child : children) {
            if (child.unit != null) {
                result.add(child.unit) ;
            } else {
                result.addAll(child.collectUnits()) ;
            }
        }
        return result ;
    }

    /**
     * Ordinal 1 hands groupId to the unit with false; ordinal 0 resets its own id and propagates
     * 0; ordinal 2 allocates an id only if it has none and propagates its own id. The argument
     * matters only at ordinal 1, and other ordinals do nothing. Example: root call reaches a group
     * with id 0, which allocates id N and passes N to its units.
     */
    public void propagateGroupId(int groupId) {
        switch (this.cellType.ordinal()) {
            case 1:
                if (this.unit != null) this.unit.setGroupId(groupId, false) ;
                break ;
            case 0:
                this.groupId = 0 ;
                List<Cell> children = copyChildren() ;
                for (Cell child : children) {
                    child.propagateGroupId(0) ;
                }
                break ;
            case 2:
                if (this.groupId == 0) this.groupId = this.network.allocateGroupId() ;
                List<Cell> members = copyChildren() ;
                for (Cell child : members) {
                    child.propagateGroupId(this.groupId) ;
                }
                break ;
        }
    }

    public int getIndex() {
        return this.position ;
    }

    /**
     * Built from a copyChildren snapshot, so this.children itself is not touched through the
     * result.
     */
    public ArrayList<Cell> childList() {
        return UiUtils.toList(copyChildren()) ;
    }

    /**
     * Copies under the list's monitor so callers can iterate, recurse or call back into this cell
     * while other threads add or remove children.
     */
    public ArrayList copyChildren() {
        synchronized (this.children) {
            return new ArrayList(this.children) ;
        }
    }

    /** Every cell below this one, depth first. */
    public ArrayList getDescendants() {
        ArrayList result = new ArrayList() ;
        for (Cell child : (List<Cell>) copyChildren()) {
            result.add(child) ;
            result.addAll(child.getDescendants()) ;
        }
        return result ;
    }

    /**
     * Orders the children by position and numbers them again without gaps from first; child
     * groups are numbered from 0. Nothing is notified.
     */
    public void normalize(int first) {
        // List.sort is stable, so equal positions keep their current order. Example: positions 5,
        // 2, 5 with first 1 become 1, 2, 3 in the order 2, 5, 5.
        ArrayList<Cell> sorted = copyChildren() ;
        sorted.sort((left, right) -> Integer.compare(left.position, right.position)) ;
        synchronized (this.children) {
            this.children.clear() ;
            this.children.addAll(sorted) ;
        }
        int index = first ;
        for (Cell child : sorted) {
            child.setIndex(index++, false) ;
            child.normalize(0) ;
        }
    }

    public int childCount() {
        synchronized (this.children) {
            return this.children.size() ;
        }
    }

    /**
     * Writes the type as the enum ordinal. Ordinal 1 adds the unit's deviceId; ordinals 0 and 2
     * add nested cells, with name and groupID only for the group type. Other ordinals carry just
     * type and position. A JSONException is logged and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject() ;
        try {
            json.put("type", this.cellType.ordinal()) ;
            int position = this.position ;
            if (position < 0) position = 0 ;
            json.put("position", position) ;
            switch (this.cellType.ordinal()) {
                case 1:
                    json.put("unit", this.unit.deviceId) ;
                    break ;
                case 0:
                case 2:
                    if (this.cellType == CellType.CellTypeGroup) {
                        json.put("name", this.name) ;
                        json.put("groupID", this.groupId) ;
                    }
                    JSONArray children = new JSONArray() ;
                    List<Cell> items = copyChildren() ;
                    for (Cell child : items) {
                        children.put(child.toJson()) ;
                    }
                    json.put("cells", children) ;
                    break ;
            }
        } catch (JSONException x) {
            DeviceLog.error("export " + this + " failed " + x, x) ;
        }
        return json ;
    }

    /**
     * Searches only below ordinals 0 and 2 and never returns the container itself. Recursive mode
     * checks each child before descending into it, so the first match in preorder wins. A leaf
     * returns itself when its own type matches.
     */
    public Cell findByType(CellType cellType, boolean recursive) {
        switch (this.cellType.ordinal()) {
            case 0:
            case 2:
                List<Cell> children = copyChildren() ;
                for (Cell child : children) {
                    if (recursive) {
                        if (child.cellType == cellType) return child ;
                        Cell group = child.findByType(cellType, recursive) ;
                        if (group != null) return group ;
                    } else {
                        if (child.cellType == cellType) return child ;
                    }
                }
                break ;
            default:
                if (this.cellType == cellType) return this ;
                break ;
        }
        return null ;
    }

    /**
     * A leaf matches when it holds the same Unit instance or one with the same deviceId, and two
     * null units also match. A container returns the first match found depth first, or null.
     */
    public Cell findByUnit(Unit unit) {
        switch (this.cellType.ordinal()) {
            case 0:
            case 2:
                List<Cell> children = copyChildren() ;
                for (Cell child : children) {
                    Cell cell = child.findByUnit(unit) ;
                    if (cell != null) return cell ;
                }
                break ;
            default:
                if (this.unit != unit && (unit == null || this.unit == null || this.unit.deviceId != unit.deviceId)) return null ;
                return this ;
        }
        return null ;
    }

    /**
     * A unit cell with a unit yields that single unit. Any other cell, including a unit cell with
     * no unit, falls back to units(), which is empty unless this is a group or root.
     */
    public List getItems() {
        if (cellType == CellType.CellTypeUnit) {
            if (unit != null) {
                ArrayList result = new ArrayList() ;
                result.add(unit) ;
                return result ;
            }
        }
        return units() ;
    }

    /**
     * Rebuilds this cell in place and returns whether the parent should keep it. position is read
     * even for an invalid type, and existing children are cleared first in every case. A unit cell
     * is kept only when the network finds the unit by id and its mode reports loaded.
     */
    public boolean fromJson(JSONObject o) {
        int type = o.optInt("type") ;
        // An out-of-range type gives a null cellType. Such a cell is then dropped by its parent.
        cellType = type >= 0 && type < CellType.ALL.length ? CellType.ALL[type] : null ;
        position = o.optInt("position") ;
        synchronized (children) {
            children.clear() ;
        }
        if (cellType == null) return false ;
        switch (cellType.ordinal()) {
            case 1:
                unit = network.findUnitById(o.optInt("unit")) ;
                if (unit != null && unit.mode.isLoaded()) {
                   return true ;
                }
                return false ;
            case 2:
                // No break: a group then also reads name and cells, as the root case does.
                groupId = o.optInt("groupID") ;
            case 0:
                name = o.optString("name", "") ;
                JSONArray children = o.optJSONArray("cells") ;
                // Without a network no child is created, so the cell stays empty.
                if (children != null && network != null) {
                    int count = children.length() ;
                    for (int i = 0 ; i < count ; ++i) {
                        JSONObject ch = children.optJSONObject(i) ;
                        if (ch != null) {
                            // child.fromJson overwrites the type given here with the one in its
                            // own JSON.
                            Cell child = new Cell(network, CellType.CellTypeUnit) ;
                            child.parent = this ;
                            if (child.fromJson(ch)) synchronized (this.children) {
                                this.children.add(child) ;
                            }
                        }
                    }
                }
                return true ;
            default:
                return true ;
        }
    }

    /**
     * Does nothing if p equals the current position; event 24 and notifyChanged fire only with
     * notify true and a non-null network.
     */
    public  void setIndex(int p, boolean notify) {
        if (position != p) {
            position = p ;
            if (notify && network != null) {
                network.dispatchToListeners(24, this) ;
                network.notifyChanged() ;
            }
        }
    }

    /**
     * Removes the first child equal to this cell from the parent's list; events and cleanup run
     * only when notify is true and a removal happened.
     */
    public  void removeFromParent(boolean notify) {
        if (parent != null) {
            boolean modified = false ;
            boolean empty = false ;
            synchronized (parent.children) {
                if (parent.children.contains(this)) {
                    parent.children.remove(this) ;
                    modified = true ;
                    // Only an emptied group is flagged; an emptied root stays in place.
                    if (parent.children.isEmpty() && parent.cellType == CellType.CellTypeGroup) {
                        empty = true ;
                    }
                }
            }
            if (modified && notify) {
                parent.network.dispatchToListeners(26, this) ;
                // An emptied group leaves its own parent too, which can cascade up through nested
                // groups. Every unit of the network then drops its references to it: the switch
                // config listener, push button groups, the rotary switch group and the group
                // parameter value. Each unit that reported a change is marked once.
                if (empty) {
                    parent.removeFromParent(true) ;
                    ArrayList<Unit> units = parent.network.getUnits() ;
                    for (Unit unit : units) {
                        boolean changed = false ;
                        if (unit.switchConfig != null && unit.switchConfig.detachListener(parent)) changed = true ;
                        IndexedSlot[] pushButtons = unit.pushButtons ;
                        int len = pushButtons.length ;
                        for (int i = 0 ; i < len ; i++) {
                            ControlAction button = pushButtons[i] ;
                            if (button != null && button.group == parent) {
                                button.group = null ;
                                changed = true ;
                            }
                        }
                        if (unit.rotarySwitch != null && unit.rotarySwitch.group == parent) {
                            unit.rotarySwitch.group = null ;
                            changed = true ;
                        }
                        if (unit.setParameterValue(ParameterValueType.ParameterValueTypeGroup, parent.groupId, "")) changed = true ;
                        if (changed) unit.markChanged(true, false) ;
                    }
                }
                parent.network.notifyChanged() ;
            }
        }
    }

    /**
     * Compares position, unit and name only, so cells of different types or children can be equal;
     * contains and remove in addChild and removeFromParent rely on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true ;
        if (o == null || Cell.class != o.getClass()) return false ;
        Cell c = (Cell) o ;
        return position == c.position && Objects.equals(unit, c.unit) && Objects.equals(name, c.name) ;
    }

    /**
     * True for a group whose direct unit items all report firmware of at least 4116, and for an
     * empty group. Example: units at 4116 and 4115 give false. Any other type gives false.
     */
    public boolean isGroupAll() {
        if (cellType == CellType.CellTypeGroup) {
            for (Object g : getItems()) {
                Unit u = (Unit) g ;
                if (u.firmware < 4116) return false ;
            }
            return true ;
        }
        return false ;
    }

    public void setName(String s) {
        if (s != null && !s.equals(name)) {
            name = s ;
            if (network != null) {
                network.dispatchToListeners(24, this) ;
                network.notifyChanged() ;
            }
        }
    }

    /**
     * Unlike collectUnits, looks only at direct children of unit type, so units inside nested
     * groups are left out.
     */
    public List units() {
        ArrayList result = new ArrayList() ;
        if (this.cellType == CellType.CellTypeGroup || this.cellType == CellType.CellTypeRoot) {
            List children = childList() ;
            for (Object o : children) {
                Cell c = (Cell) o ;
                if (c.cellType == CellType.CellTypeUnit) result.add(c.unit) ;
            }
        }
        return result ;
    }

    /**
     * When isGroupAll holds, one call goes to the network controller with this cell; otherwise
     * ListItem's own handling applies. The setters below follow the same pattern.
     */
    public void applyFull() {
        if (isGroupAll()) network.controller.turnOn(this) ;
        else super.applyFull() ;
    }

    public  void setLevel(float v) {
        if (isGroupAll()) {
            network.controller.setLevel(v, this) ;
        }
        else super.setLevel(v) ;
    }

    public  void setFade(float v) {
        if (isGroupAll()) {
            network.controller.setHue(v, this) ;
        }
        else super.setFade(v) ;
    }

    /**
     * Unlike the other setters, always goes to the controller with no isGroupAll check.
     */
    public  void setAlpha(float v) {
        network.controller.setWhiteColorBalance(v, this) ;
    }

    public  void setVolume(float v) {
        if (isGroupAll()) {
            network.controller.setSaturation(v, this) ;
        }
        else super.setVolume(v) ;
    }

    @Override
    public void setArgbColor(int c) {
        if (isGroupAll()) {
            network.controller.setFixtureMode(c, this) ;
        }
        else super.setArgbColor(c) ;
    }

    public  void setXY(float x, float y) {
        if (isGroupAll()) {
            network.controller.setColor(x, y, this) ;
        }
        else super.setXY(x, y) ;
    }

    public  void setBrightness(int r) {
        if (isGroupAll()) {
            network.controller.setScene(r, this) ;
        }
        else super.setBrightness(r) ;
    }

    @Override
    public void onStart() {
        network.controller.onStart() ;
    }

    /**
     * Direct children of group type only, taken from a snapshot.
     */
    public List<Cell> groups() {
        List children = childList() ;
        ArrayList groups = new ArrayList() ;
        for (Object child : children) {
            Cell c = (Cell) child ;
            if (c.cellType == CellType.CellTypeGroup) groups.add(c) ;
        }
        return groups ;
    }

    /** True when some unit under this cell can control the given control; null asks for any control of its own. */
    public boolean matches(FixtureControl control) {
        for (Object unit : collectUnits()) {
            if (((Unit) unit).canControl(control)) {
                return true;
            }
        }
        return false;
    }

    // - Displayable

    @Override
    public String name() {
        return this.name ;
    }

    @Override
    public Bitmap getIcon() {
        // Decodes the room drawable again on every call; non-group cells return no icon.
        return this.cellType == CellType.CellTypeGroup ? BitmapFactory.decodeResource(domain.casa.getResources(), R.drawable.ic_room) : null ;
    }

    public String getTitle() {
        List children = getItems() ;
        // Formats a string resource with the number of items that getItems returns.
        return UiUtils.getFormattedString(this.domain.casa, 2131821968, children.size()) ;
    }

    public String getNote() {
        return null ;
    }

    @Override
    public int getKind() {
        return 0 ;
    }

    @Override
    public String toString() {
        // The group text includes the children list, which prints each child's toString in turn;
        // the unit case reads unit.deviceId, so it needs a unit.
        switch (this.cellType.ordinal()) {
            case 2:
                return "GroupCell p=" + position + " id=" + groupId + " n=" + this.name + " c=" + children ;
            case 1:
                return "UnitCell p=" + position + " u=" + unit.deviceId + "@" + unit.getEnergyGroup() ;
            case 3:
                return "AllUnitsCell" ;
            case 4:
                return "NearByUnitsCell" ;
            default:
                return "RootCell" ;
        }
    }
}
