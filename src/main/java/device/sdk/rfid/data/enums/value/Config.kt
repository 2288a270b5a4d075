/*
 * Pairs each RFID configuration setting with one identifying character. Case matters, so
 * DWELL_TIME 'j' and DURATION 'J' are distinct codes.
 */
package device.sdk.rfid.data.enums.value

enum class Config(val char: Char) {

    RFID_VERSION('v'),
    POWER('p'),
    LINK_PROFILE('L'),
    SESSION('s'),
    DUAL_TARGET('B'),
    SINGLE_TARGET('Q'),
    START_Q('q'),
    MIN_Q('['),
    MAX_Q(']'),
    INCREMENT_Q('+'),
    DECREMENT_Q('-'),
    FIXED_Q('='),
    TARGET('t'),
    ACTION('8'),
    MEM_BANK('9'),
    POINTER(';'),
    MASK('M'),
    PASSWORD('w'),
    PACKET('i'),
    DWELL_TIME('j'),
    DURATION('J'),
    IDLE('0'),
    SUSPEND('1'),
    REGION('f'),

}
