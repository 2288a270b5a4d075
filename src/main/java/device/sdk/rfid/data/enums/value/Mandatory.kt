/*
 * Builds reply prefixes per command, so READ's start is "<I0rA". Stop is the same "<I03A" for all.
 */
package device.sdk.rfid.data.enums.value

enum class Mandatory(c: Char) {

    READ('r'),
    WRITE('w'),
    LOCK('l'),
    KILL('k'),
    ;

    val start = "<I0${c}A"
    val success = "<I0${c}T"
    val error = "<I0${c}C"
    val result = "<I0${c}E"
    val stop = "<I03A"
}
