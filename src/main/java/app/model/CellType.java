/*
 * Kinds of grid cell; ALL holds one shared values() array.
 */
package app.model;

public enum CellType
{
	CellTypeRoot,
	CellTypeUnit,
	CellTypeGroup,
	CellTypeAllUnits,
	CellTypeNearbyUnits;

	public static final CellType[] ALL = values();
}
