/*
 * Named integer constants for masks, single bits and status codes, each holding its raw number in
 * value. Several constants share a number: ADV_MODE_ID_MASK and ADV_MODE_ID_UNIT_TEST are both
 * 0xC0.
 */
package app.bluetooth.gatt;

public enum AdvertisementFlag {
    ADV_MODE_ID_MASK(0xC0),
    ADV_MODE_ID_UNIT_CONDITION(128),
    ADV_MODE_ID_UNIT_TEST(0xC0),
    ADV_MODE_ID_RFU(64),
    ADV_UNIT_INFO_BIT_1(16),
    ADV_UNIT_INFO_BIT_2(32),
    ADV_UNIT_STATE_MASK(15),
    ADV_UNIT_ALL_DATA_MASK(207),
    ADV_UNIT_NOT_READY_BIT(4),
    ADV_UNIT_OK_STATUS(0),
    ADV_UNIT_OVERHEATED(1),
    ADV_UNIT_BALLAST_FAILURE(2),
    ADV_UNIT_DRIVER_FAILURE(3),
    ADV_UNIT_CURRENT_LIMIT(9),
    ADV_UNIT_SHORT_CIRCUIT(10),
    ADV_UNIT_OPEN_CIRCUIT(11),
    ADV_UNIT_CONTROL_IO_FAILURE(4),
    ADV_UNIT_INCOMPATIBLE_HW(5),
    ADV_UNIT_MISSING_DRIVER(6),
    ADV_UNIT_STARTUP_STATE(7),
    /**
     * 256 is the only value here that does not fit in one byte.
     */
    ADV_UNIT_UNDEFINED(256);
    
    public final int value;

    AdvertisementFlag(int i) {
        this.value = i;
    }
}
