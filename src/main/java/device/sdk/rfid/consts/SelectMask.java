package device.sdk.rfid.consts;

/**
 * Select mask indicates which bit to select
 */
public class SelectMask {

    /**
     * Empty by default, and release() resets it to empty after each operation.
     */
    public static String MASK = "";
    public static String POINTER = "16";

}
