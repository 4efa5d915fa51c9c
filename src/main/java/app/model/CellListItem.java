/*
 * Builds flat list entries that pair a unit with one control of its current mode, and labels them
 * for display. collectGroupCells walks the network grid and feeds online units to addUnitCells,
 * which appends one entry per visible control to a raw list that also receives group Cell objects
 * as headers. Passing the previously selected entry as current lets both builders reuse that same
 * object when its unit and control match, so the selection survives a rebuild.
 */
package app.model;

import model.Network2;

import android.graphics.Bitmap;

import text.StringFormat;
import swipe.TaggedWrapper;

import java.util.ArrayList;

public final class CellListItem implements Displayable
{
	public final boolean hasIndex;
	public final Unit unit;
	public final FixtureControl control;

	public CellListItem(Unit unit, FixtureControl control)
	{
		this.unit = unit;
		this.control = control;
		// Only controls of data type 2 with a positive owner get a numbered suffix in their
		// titles.
		hasIndex = control.getDataType() == 2 && control.getOwner() > 0;
	}

	public static void addUnitCells(Unit unit, CellListItem current, ArrayList dst)
	{
		ArrayList<FixtureControl> elements = new ArrayList<>();
		Fixture mode = unit.mode;
		ArrayList<FixtureControl> levels = mode.getLevelControls();
		// Level controls are listed first, and only when the mode has more than one of them.
		if (levels.size() > 1) elements.addAll(levels);
		elements.addAll(mode.getControlsSorted());
		for (FixtureControl control : elements)
		{
			String tags = mode.findStyle(control);
			// Controls whose style tags include hidden-action-target are skipped; a null style
			// keeps the control.
			if (tags == null || !tags.contains("hidden-action-target"))
				dst.add(current != null && current.unit == unit && current.control == control ?
						current : new CellListItem(unit, control));
		}
	}

	public static void collectGroupCells(Network2 network, CellListItem current, ArrayList dst)
	{
		if (network != null)
		{
			Cell root = network.grid;
			if (root != null)
			{
				// Online units directly under the root come first, with no group header.
				for (Cell item : root.childList())
					if (item.cellType == CellType.CellTypeUnit && item.unit != null && item.unit.isOnline())
						addUnitCells(item.unit, current, dst);
				for (Cell group : root.groups())
				{
					Cell target = null;
					for (Cell child : group.childList())
					{
						if (child.cellType == CellType.CellTypeUnit && child.unit != null && child.unit.isOnline())
						{
							// The group cell is added once, just before its first online unit, so
							// a group with no online unit leaves no header.
							if (target == null) dst.add(target = group);
							addUnitCells(child.unit, current, dst);
						}
					}
				}
			}
		}
	}

	@Override
	public final int getKind()
	{
		return 0;
	}

	@Override
	public final String getNote() {
		return null;
	}

	@Override
	public final String name()
	{
		return this.unit.name();
	}

	@Override
	public final String getTitle() {
		String label;
		if (!hasIndex)
			label = unit.labelFor(control, 0, new TaggedWrapper(26, control));
		else
		{
			int value = control.getOwner();
			// The owner is zero-based, so an owner of 1 shows as " #2".
			label = unit.labelFor(control, 0, new TaggedWrapper(26, control)) + " #" + (value + 1);
		}
		return label;
	}

	@Override
	public final String toString() {
		String label;
		if (!hasIndex)
			label = StringFormat.join(unit.name(), ": ", unit.labelFor(control, 0, new TaggedWrapper(26, control)));
		else
		{
			int value = control.getOwner();
			label = unit.name() + ": " + unit.labelFor(control, 0, new TaggedWrapper(26, control)) + " #" + (value + 1);
		}
		return label;
	}

	@Override
	public final Bitmap getIcon() {
		return unit.getImage();
	}
}
