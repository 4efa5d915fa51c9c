/*
 * Virtual node types with the numeric codes sent to the controller and stored in settings; fixture
 * ids 100–109 map to codes 0–9.
 */
package app.vnode;

import java.util.Arrays;

public enum VNodeType {
    VNodeType_Dim(0),
    VNodeType_TW(1),
    VNodeType_XY(2),
    VNodeType_EM(3),
    VNodeType_XY_TW(4),
    VNodeType_RGB(5),
    VNodeType_RGB_W(6),
    VNodeType_RGBW_TW(7),
    VNodeType_RGB_WW_CW(8),
    VNodeType_RGB_TW(9),
    VNodeType_Undefined(255);

    public static final VNodeType[] VALUES = values();
    public final int code;

    /**
     * Searches the cached VALUES array linearly; unknown codes fall back to VNodeType_Dim, while
     * 255 yields VNodeType_Undefined.
     */
    public static VNodeType fromCode(int i) {
        return Arrays.stream(VALUES).filter(type -> type.code == i).findFirst().orElse(VNodeType_Dim);
    }

    private VNodeType(int i) {
        this.code = i;
    }
}
