/*
 * Builds the ASCII command frames for the MCU. Each frame is ">pmsp", then a mode letter (g to
 * get, s to set, a for an action), then a three-letter key taken from the constants, then CR LF.
 * The frames are turned into bytes for a writer such as WiredManager.write.
 */
package device.sdk.rfid.data.source.data

class MCU {
    companion object {
        fun getCommand(key: String): ByteArray {
            // For example, getCommand(BAT_LEVEL) gives ">pmspgbtl\r\n".
            return (">pmspg${key}\r\n").toByteArray()
        }


        fun setCommand(key: String, newValue: Any): ByteArray {
            // The value is appended as its toString with no separator, so
            // setCommand(BUZZER_VOLUME, 3) gives ">pmspsbuz3\r\n".
            return (">pmsps${key}${newValue}\r\n").toByteArray()
        }

        fun actionCommand(key: String): ByteArray {
            // Used with the action keys such as RESET, for example ">pmspamfd\r\n".
            return (">pmspa${key}\r\n").toByteArray()
        }

        // - Event Notification Settings
        const val EVENT_BAT_LEVEL = "bte"
        const val EVENT_BAT_CHARGED = "che"
        const val EVENT_BAT_VOLTAGE = "vte"
        const val EVENT_BAT_TEMPERATURE = "tme"
        // - Polling Interval Settings
        const val EVENT_INTERVAL = "pol"
        // - Trigger Settings
        const val TRIGGER_ENABLED = "mte"
        const val CONTINUOUS_MODE = "kmd"
        // - Others Settings
        const val BUZZER_VOLUME = "buz"
        const val INTO_SLEEP_MODE = "mst"
        const val KEY_MAPPING = "key"
        const val VIBRATE = "vib"
        const val SCANNER_TRANSMIT_CASE = "sky"


        // - MCU Versions
        const val MCU_FW_VERSION = "mfv"
        const val MCU_HW_REVISION = "mhv"
        // - Connect Case
        const val CONNECT_CASE = "mcm"
        // - Battery Settings
        const val BAT_CHARGE_STATE = "chg"
        const val BAT_LEVEL = "btl"
        const val BAT_VOLTAGE = "btv"
        const val BAT_TEMPERATURE = "btt"
        const val BAT_HEALTH = "bth"
        // - BT Settings
        const val BT_ADDRESS = "BTm"
        const val BT_NAME = "BTn"
        const val BT_FW_VERSION = "BTf"
        const val BT_POWER_CLASS = "BTc"


        const val RESET = "mfd"
        const val RESET_RFID = "rfd"
        // - Read Part Number
        const val PART_NUMBER = "mdp"
        const val SUSPEND_MODE = "mps"
        const val LAUNCHED_BEEP = "bep"
    }
}
