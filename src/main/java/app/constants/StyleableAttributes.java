/*
 * Holds fixed int arrays of attribute ids, each meant for an obtainStyledAttributes call, where a
 * value's index in the returned TypedArray matches its position in the array.
 */
package app.constants;

/**
 * Styleable attribute id arrays.
 */
public abstract class StyleableAttributes {

    public static final int[] attrsA = new int[] { 2130969137 };
    public static final int[] attrsB = new int[] { 2130969403 };
    public static final int[] attrsC = new int[] { 16842964, 2130968730 };
    public static final int[] attrsD = new int[] { 2130968635, 2130969783 };
    public static final int[] attrsE = new int[] { 2130968734, 2130968952, 2130969783 };
    public static final int[] attrsF = new int[] { 2130969473, 2130969474, 2130969475, 2130969476, 2130969632, 2130969633, 2130969634 };
    public static final int[] attrsG = new int[] { 16843087, 2130969134 };
    public static final int[] attrsH = new int[] { 2130968652, 2130968907, 2130969389 };
    /**
     * Empty array: a TypedArray obtained with it has length zero, so every indexed read returns
     * its default.
     */
    public static final int[] attrsI = new int[] {  };
    public static final int[] attrsJ = new int[] { 16843037, 2130968697, 2130968698, 2130968919, 2130969451, 2130969470 };
    public static final int[] attrsK = new int[] {  };
    public static final int[] attrsL = new int[] { 16842754, 16843087 };
    public static final int[] attrsM = new int[] { 16842964 };
    public static final int[] attrsN = new int[] { 2130968576 };
    /**
     * Same ids in the same order as attrsC, so indexes read through either array line up.
     */
    public static final int[] attrsO = new int[] { 16842964, 2130968730 };
}
