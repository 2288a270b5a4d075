package device.sdk.rfid.consts;

/**
 * RFID related constants
 */
public class RFIDConst {

    /**
     * {@value} Enable
     */
    public static final String ENABLE = "1";

    /**
     * {@value} Disable
     */
    public static final String DISABLE = "0";

    /**
     * {@value} Reserved memory bank
     */
    public static final String RESERVED = "0";

    /**
     * {@value} EPC
     */
    public static final String EPC = "1";

    /**
     * {@value} TID
     */
    public static final String TID = "2";

    /**
     * {@value} USER
     */
    public static final String USER = "3";

    /**
     * {@value} 双目标
     */
    public static final String TARGET_DUAL = "0";

    /**
     * {@value} A Single target
     */
    public static final String TARGET_SINGLE_A = "1";

    /**
     * {@value} B Single target
     */
    public static final String TARGET_SINGLE_B = "2";

    /** {@value} session0 */
    public static final String SESSION_0 = "0";

    /** {@value} session1 */
    public static final String SESSION_1 = "1";

    /** {@value} session2 */
    public static final String SESSION_2 = "2";

    /** {@value} session3 */
    public static final String SESSION_3 = "3";

    /** {@value} S0_INVENTORYED_000 */
    public static final String S0_INVENTORYED_000 = "0";

    /** {@value} S1_INVENTORYED_001 */
    public static final String S1_INVENTORYED_001 = "1";

    /** {@value} S2_INVENTORYED_010 */
    public static final String S2_INVENTORYED_010 = "2";

    /** {@value} S3_INVENTORYED_011 */
    public static final String S3_INVENTORYED_011 = "3";

    /** {@value} SL_100 */
    public static final String SL_100 = "4";

    /** {@value} 000 */
    public static final String ACTION_000 = "0";

    /** {@value} 001 */
    public static final String ACTION_001 = "1";

    /** {@value} 010 */
    public static final String ACTION_010 = "2";

    /**
     * {@value} 011
     */
    public static final String ACTION_011 = "3";

    /**
     * {@value} 100
     */
    public static final String ACTION_100 = "4";

    /**
     * {@value} 101
     */
    public static final String ACTION_101 = "5";

    /**
     * {@value} CheckSum
     */
    public static final String PACKET_CHECKSUM = "1";

    /**
     * {@value} RSSI
     */
    public static final String PACKET_RSSI = "2";

    /**
     * {@value} Frequency
     */
    public static final String PACKET_FREQUENCY = "8";

    /**
     * {@value} EPC
     */
    public static final String PACKET_EPC = "32";

}
