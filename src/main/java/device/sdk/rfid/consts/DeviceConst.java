package device.sdk.rfid.consts;

/**
 * Device related constants
 */
public class DeviceConst {

    /** {@value} Enables the device */
    public static final String ENABLE = "1";

    /** {@value} Disable the device */
    public static final String DISABLE = "0";

    /** {@value} Trigger mode */
    public static final String TRIGGER = "p";

    /** {@value} Continuous mode */
    public static final String CONTINUOUS = "c";

    /** {@value} volume is muted */
    public static final String VOL_MUTE = "0";

    /** {@value} Low level volume */
    public static final String VOL_LOW = "1";

    /** {@value} Large volume */
    public static final String VOL_HIGH = "2";

    /** {@value} Reader Inventory, Bluetooth Inventory */
    public static final String TT_INV_BT_INV = "rr";

    /** {@value} Reader Inventory, Bluetooth scanning */
    public static final String TT_INV_BT_SCN = "rs";

    /** {@value} Reader scanning, Bluetooth Inventory */
    public static final String TT_SCN_BT_INV = "sr";

    /** {@value} Reader scanning,Bluetooth scanning */
    public static final String TT_SCN_BT_SCN = "ss";

    /** {@value} Discharging (not charging) */
    public static final String STATE_DISCHARGING = "1";

    /** {@value} charging */
    public static final String STATE_CHARGING = "2";

    /** {@value} full charge */
    public static final String STATE_FULL_CHARGED = "3";

    /** {@value} GPIO port */
    public static final String GPIO = "g";

    /** {@value} Bluetooth */
    public static final String BLUETOOTH = "c";

    /** {@value} SPP mode */
    public static final String SPP = "0";

    /** {@value} UART */
    public static final String UART = "1";

    /** {@value} USB */
    public static final String USB = "2";

    /** {@value} none RFU device */
    public static final String RFU_NONE = "0";

    /**{@value} Bluetooth RFU device */
    public static final String RFU_BLUETOOTH = "1";

    /** {@value} Serial RFU device*/
    public static final String RFU_UART = "2";

    /** {@value} Battery level notification */
    public static final String NOTIFY_LEVEL = "b";

    /** {@value} Charging status notification */
    public static final String NOTIFY_CHARGE_STATUS = "c";

    /** {@value} Battery voltage notification */
    public static final String NOTIFY_VOLTAGE = "v";

    /** {@value} Battery temperature notification */
    public static final String NOTIFY_TEMPERATURE = "t";

    /** {@value} Unknown battery capacity state*/
    public static final String UNKNOWN_BATTERY_STATE = "-1";

}
