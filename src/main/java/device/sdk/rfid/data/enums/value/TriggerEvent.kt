/*
 * Press and release events for the RFID and scanner triggers.
 */
package device.sdk.rfid.data.enums.value

enum class TriggerEvent {
    RFID_PRESS, RFID_RELEASE, SCANNER_PRESS, SCANNER_RELEASE,
}
