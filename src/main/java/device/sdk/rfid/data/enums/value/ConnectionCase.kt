/*
 * Which link a device is on; BluetoothManager reports BT once connected.
 */
package device.sdk.rfid.data.enums.value

enum class ConnectionCase {
    BT, WIRED, NONE,
}
