/*
 * Holds fixed arrays of integer attribute IDs as static constants, each named by its length, on an
 * abstract class with no other members.
 */
package app.ui.styles;

public abstract class AttrIds {

    public static final int[] shortAttrIds = new int[] { 16843173, 16843551, 16844359, 2130968625, 2130969195 };
    public static final int[] sevenAttrIds = new int[] { 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100 };
    public static final int[] tenAttrIds = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969092, 2130969101, 2130969102, 2130969103, 2130969823 };
    public static final int[] twelveAttrIds = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    /**
     * Its first ID is also the first entry of shortAttrIds.
     */
    public static final int[] pairAttrIds = new int[] { 16843173, 16844052 };
}
