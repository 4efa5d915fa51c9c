/*
 * Holds descriptive fields for one gateway, keyed by a device id fixed at construction; the other
 * fields are mutable and set by callers. toString prints id, name, model, hardware platform and
 * manufacturer, leaving out revision, firmware, status and note.
 */
package app.model;

public final class GatewayInfo {
    public final String deviceId ;
    public String name ;
    public String productModel ;
    public String hardwarePlatform ;
    public String manufacturer ;
    public int revision ;
    public String firmware ;
    public int status ;

    public String note ;

    public GatewayInfo(String deviceId) {
        this.deviceId = deviceId ;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("VeldeniaGateway{") ;
        buf.append("deviceId='").append(deviceId).append('\'') ;
        buf.append(", name='").append(name).append('\'') ;
        buf.append(", productModel='").append(productModel).append('\'') ;
        buf.append(", hardwarePlatform='").append(hardwarePlatform).append('\'') ;
        buf.append(", manufacturer='").append(manufacturer).append('\'') ;
        buf.append('}') ;
        return buf.toString() ;
    }
}
