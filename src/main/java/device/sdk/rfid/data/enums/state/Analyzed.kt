/*
 * Three outcome states: waiting, failed or OK.
 */
package device.sdk.rfid.data.enums.state

enum class Analyzed {
    WAIT,
    FAIL,
    OK,
}
