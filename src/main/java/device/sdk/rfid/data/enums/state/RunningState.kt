/*
 * Names each step a device session can be running in. The banner comments group the steps into
 * connection tests, RFID operations, configuration get/set, handheld (hhts) settings and MCU
 * commands. Each rm configuration entry covers one setting without a direction.
 */
package device.sdk.rfid.data.enums.state

enum class RunningState {
    /******************* Test Connection *******************/
    // device
    WAIT,
    SLEEP,
    PING,
    WAKE_UP,

    /******************* Rfid Operation *******************/
    // launch operation
    STOP,
    INVENTORY,
    READ,
    WRITE,
    LOCK,
    KILL,

    /******************* Rfid Configuration Get/Set *******************/
    // rm
    LINK_PROFILE,
    POWER,
    START_Q,
    MIN_Q,
    MAX_Q,
    INCREMENT_Q,
    DECREMENT_Q,
    FIXED_Q,
    SESSION,
    DUAL_TARGET,
    QUERY_TARGET,
    TARGET,
    ACTION,
    BANK_MEMORY,
    POINTER,
    MASK,
    PASSWORD,
    PACKET,
    DWELL_TIME,
    SUSPEND,
    DURATION,
    IDLE,
    REGION,
    FREQUENCY,
    REGION_FREQUENCIES,
    HOPPING,
    CW_POWER,
    PROTECTED_MODULATION,

    // hhts
    REBOOT,
    RFID_FIRMWARE,
    GET_CONTINUOUSE_MODE,
    SET_CONTINUOUSE_MODE,
    GET_BUZZER_VOLUME,
    SET_BUZZER_VOLUME,
    GET_DEVICE_SUSPEND_TIME,
    SET_DEVICE_SUSPEND_TIME,
    GET_TRIGGER_KEYMAP,
    SET_TRIGGER_KEYMAP,
    GET_VIBRATE,
    SET_VIBRATE,
    GET_SCANNER_OPERATION,
    SET_SCANNER_OPERATION,
    GET_TRIGGER_STATE,
    SET_TRIGGER_STATE,
    GET_NOTIFICATION_INTERVAL,
    SET_NOTIFICATION_INTERVAL,

    /******************* Mcu *******************/
    MCU_GET,
    MCU_SET,
    LAUNCH,
    MCU_FACTORY_DEFAULT,
}
