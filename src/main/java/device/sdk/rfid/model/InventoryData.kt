/*
 * Serializable record of one inventory read: count, read line, RSSI, frequency and checksum.
 */
package device.sdk.rfid.model

import kotlinx.serialization.Serializable

@Serializable
data class InventoryData(
    val readCount: Int,
    val readLine: String,
    val rssi: Double,
    val frequency: String,
    val checksum: String
) {
    companion object {
        /**
         * Zero counts, zero RSSI and empty strings.
         */
        fun default() = InventoryData(
            readCount = 0, readLine = "", rssi = 0.0, frequency = "", checksum = ""
        )
    }
}
