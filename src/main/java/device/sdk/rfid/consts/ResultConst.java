package device.sdk.rfid.consts;

/**
 * Result code constants
 */
public class ResultConst {

    /** {@value} the empty*/
    public static final String EMPTY = "";

    /** {@value} the failure*/
    public static final int FAIL = -1;

    /** {@value} the success*/
    public static final int SUCCESS = 1;

    /** {@value} Other errors*/
    public static final int OTHER_ERROR = 0;

    /** {@value} Operation over memory*/
    public static final int MEMORY_OVERRUN = 3;

    /** {@value} Operation, memory block locked*/
    public static final int MEMORY_LOCKED = 4;

    /** {@value} power error*/
    public static final int INSUFFICIENT_POWER = 11;

    /** {@value} non-specific error*/
    public static final int NON_SPECIFIC_ERROR = 15;

    /** {@value} 0x90, other errors*/
    public static final int OTHER_2_ERROR = 144;

    /** {@value} The length of the write data is error*/
    public static final int WRITE_LENGTH_ERROR = 146;

    /** {@value} The password is wrong*/
    public static final int INVALID_PASSWORD_ERROR = 148;
}
