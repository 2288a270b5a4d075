/*
 * Enumerates four data kinds: code, value, collection and operation.
 */
package device.sdk.rfid.consts.enums

enum class DataType {
    CODE,
    VALUE,
    COLLECTION,
    OPERATION,
}
