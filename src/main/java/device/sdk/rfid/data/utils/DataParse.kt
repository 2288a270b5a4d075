/*
 * Turns raw numeric strings into display text: a percentage level, temperature from tenths to °C,
 * millivolts to volts, and a charge-state code to a label. Each numeric parser returns an empty
 * string when the input is not an integer.
 */
package device.sdk.rfid.data.utils

import device.sdk.rfid.consts.DeviceConst

class DataParse {
    companion object {
        fun Int.toAscii(): String {
            val sb = StringBuilder()
            this.toString().forEach { n -> sb.append(n) }
            return sb.toString()
        }

        fun parseLevel(value: String): String {
            return try {
                val level = value.toInt()
                if (value.contains(DeviceConst.UNKNOWN_BATTERY_STATE)) {
                    return ""
                }
                return "$level %"
            } catch (e: Exception) {
                ""
            }
        }

        fun parseTemperature(value: String): String {
            return try {
                // Example: "253" becomes 25.3 and prints as "25.3 °C" (the separator follows the
                // default locale).
                val temp = value.toInt() / 10.0
                return "%.1f".format(temp) + " °C"
            } catch (e: Exception) {
                ""
            }
        }

        fun parseVoltage(value: String): String {
            return try {
                // Example: "3700" gives "3.700 V".
                val voltage = value.toInt() / 1000.0
                return "%.3f V".format(voltage)
            } catch (e: Exception) {
                ""
            }
        }

        fun parseChargeStatus(value: String): String {
            return when (value) {
                DeviceConst.STATE_DISCHARGING -> "Discharging"
                DeviceConst.STATE_CHARGING -> "Charging"
                DeviceConst.STATE_FULL_CHARGED -> "Full Charged"
                else -> ""
            }
        }
    }
}
