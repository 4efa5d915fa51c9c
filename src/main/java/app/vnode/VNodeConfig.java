/*
 * Input to NodeController.addNode; address 255 means take the next free DALI address.
 */
package app.vnode;

public final class VNodeConfig {
    public int address = 255;
    public int coolest;
    public int phyCoolest;
    public int phyWarmest;
    public VNodeType type = VNodeType.VNodeType_Undefined;
    public int warmest;
}
