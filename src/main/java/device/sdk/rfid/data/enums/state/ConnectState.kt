/*
 * Connection lifecycle; BluetoothManager reports CONNECTED, FAIL and DISCONNECTED through its
 * callback.
 */
package device.sdk.rfid.data.enums.state

enum class ConnectState {
    FAIL, DISCONNECTING, DISCONNECTED, CONNECTING, CONNECTED,
}
