/*
 * A static lookup of vendor names and model strings for product codes. vendorsByCode maps the
 * leading digits of a code to a pair of full and short vendor names, and vendorFor resolves a code
 * to that pair. infoFor combines the pair with the reader's PRODUCTS list and a lazily built model
 * table into a map with the keys ODM, device_type and model. Every call to infoFor returns the
 * same shared map object.
 */
package app.dali;

import android.util.SparseArray;

import app.product.ProductInfo;

import java.util.HashMap;

public abstract class ManufacturerTable {
    /**
     * This shared result of infoFor is cleared and refilled on each call, so a caller that wants
     * to keep a result must copy it before calling again.
     */
    public static final HashMap infoOut;
    public static final String[] builtInVendor;
    /**
     * Null until the first infoFor call, which builds it; it is kept after that.
     */
    public static HashMap modelByCode;
    public static final String[] fallbackVendor;
    public static final String[] driverVendor;
    public static final SparseArray vendorsByCode;

    static {
        vendorsByCode = new SparseArray();
        // Each vendor entry holds the full name at index 0 and the short name at index 1; infoFor
        // reads only index 1.
        builtInVendor = new String[]{"Acme", "Acme"};
        fallbackVendor = new String[]{"Northwind Optics", "Northwind"};
        String[] bluefield = {"Bluefield Luminaires", "Bluefield"};
        String[] harbor = {"Harbor Lamp Works", "Harbor"};
        String[] cedar = {"Cedar Drivers", "c,d,r,"};
        driverVendor = new String[]{"Riverbend Systems", "Riverbend"};
        String[] stonegate = {"Stonegate", "Stonegate"};
        String[] orchard = {"Orchard Power Supplies", "OPS"};
        String[] maple = {"Maple Outdoor", "Maple"};
        vendorsByCode.append(4046189, cedar);
        vendorsByCode.append(4058774, bluefield);
        // Several code prefixes share one array instance, so they all resolve to the same vendor
        // pair.
        vendorsByCode.append(4006584, fallbackVendor);
        vendorsByCode.append(4048233, fallbackVendor);
        vendorsByCode.append(4048234, fallbackVendor);
        vendorsByCode.append(4048235, fallbackVendor);
        vendorsByCode.append(4008321, fallbackVendor);
        vendorsByCode.append(4050300, fallbackVendor);
        vendorsByCode.append(4052899, fallbackVendor);
        vendorsByCode.append(4055462, fallbackVendor);
        vendorsByCode.append(4062172, fallbackVendor);
        vendorsByCode.append(8718696, harbor);
        vendorsByCode.append(8718699, harbor);
        vendorsByCode.append(8718291, harbor);
        vendorsByCode.append(6947939, harbor);
        vendorsByCode.append(6922341, harbor);
        vendorsByCode.append(781087, harbor);
        vendorsByCode.append(9006210, driverVendor);
        vendorsByCode.append(9110016, driverVendor);
        vendorsByCode.append(6418488, stonegate);
        vendorsByCode.append(8010703, orchard);
        vendorsByCode.append(5430002, maple);
        infoOut = new HashMap();
        modelByCode = null;
    }

    public static String[] vendorFor(long gtin) {
        // These two codes map directly to builtInVendor. Any other code is divided by 1000000 (for
        // example, 5430002098036 gives 5430002), and a prefix that is not in the table returns
        // null.
        if (gtin != 6430082060120L && gtin != 222487895867392L) {
            // the leading digits of the code identify the vendor
            int code = (int) (gtin / 1000000L);
            return (String[]) vendorsByCode.get(code);
        }
        return builtInVendor;
    }

    public static HashMap infoFor(long gtin) {
        int i;
        String[] vendor = vendorFor(gtin);
        String vendorName = vendor != null ? vendor[1] : null;
        String model = null;
        ProductInfo[] products = TridonicDeviceReader.PRODUCTS;
        ProductInfo product = null;
        // Only the first three PRODUCTS entries are searched, by exact code. If a full pass finds
        // no match, i reaches 3 and product is reset to null.
        for (i = 0; i < 3; i = i + 1) {
            product = products[i];
            if (product.gtin == gtin) {
                break;
            }
        }
        if (i >= 3) {
            product = null;
        }
        // The table is filled once; a code that is not in it gives a null model.
        if (modelByCode == null) {
            modelByCode = new HashMap();
            modelByCode.put(5430002098036L, "Ess 20W 0.15-0.7A");
            modelByCode.put(5430002098043L, "Dim 20W 0.15-0.7A");
            modelByCode.put(5430002098050L, "Smart 20W 0.15-0.7A");
            modelByCode.put(5430002098067L, "Ess 40W 0.15-0.7A");
            modelByCode.put(5430002098074L, "Dim 40W 0.15-0.7A");
            modelByCode.put(5430002098081L, "Smart 40W 0.15-0.7A");
            modelByCode.put(5430002098098L, "Ess 75W 0.2-0.7A");
            modelByCode.put(5430002098104L, "Dim 75W 0.2-0.7A");
            modelByCode.put(5430002098029L, "Smart 75W 0.2-0.7A");
            modelByCode.put(5430002098111L, "Ess 75W 0.35-1.0A");
            modelByCode.put(5430002098128L, "Dim 75W 0.35-1.0A");
            modelByCode.put(5430002098012L, "Smart 75W 0.35-1.0A");
            modelByCode.put(5430002098135L, "Ess 120W 0.3-1.0A");
            modelByCode.put(5430002098142L, "Dim 120W 0.3-1.0A");
            modelByCode.put(5430002098159L, "Smart 120W 0.3-1.0A");
            modelByCode.put(5430002098166L, "Ess 180W 0.3-1.0A");
            modelByCode.put(5430002098173L, "Dim 180W 0.3-1.0A");
            modelByCode.put(5430002098180L, "Smart 180W 0.3-1.0A");
            modelByCode.put(46135780349L, "OTi 50 DX");
            modelByCode.put(46135780332L, "OTi 30 DX");
            modelByCode.put(4052899552753L, "OTi 85 DX");
        }
        model = (String) modelByCode.get(gtin);
        String deviceType = null;
        // A match in PRODUCTS takes priority over the model table: it sets device_type, replaces
        // the model with the product name and, if no vendor was found, uses the short name from
        // fallbackVendor.
        if (product != null) {
            if (vendorName == null) {
                vendorName = fallbackVendor[1];
            }
            deviceType = "DEXAL";
            model = product.name;
        }
        HashMap map = infoOut;
        // The map is cleared first so that no key from the previous call remains. Each key is
        // added only when its value is non-null, so a code unknown everywhere returns an empty
        // map.
        map.clear();
        if (vendorName != null) {
            map.put("ODM", vendorName);
        }
        if (deviceType != null) {
            map.put("device_type", deviceType);
        }
        if (model != null) {
            map.put("model", model);
        }
        return map;
    }
}
