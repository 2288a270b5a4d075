/*
 * Unit tests of RFIDUtils, DataParse and the serializable result models. They run without
 * Robolectric or the far end. calculatePC and checkPCLength are tied together: a word built for
 * some data must pass the length check on that same data. Rejected input is recognised only by the
 * prefix, E1 to E5, of the string returned.
 */
package device.sdk.rfid;

import device.sdk.rfid.data.enums.state.RunningState;
import device.sdk.rfid.data.utils.DataParse;
import device.sdk.rfid.model.InventoryData;
import device.sdk.rfid.model.OperationData;

import kotlinx.serialization.json.Json;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 23 to 25, and the parse fallbacks of the handheld facts. */
public class UtilsAndModelsTest {

    /**
     * Twenty-four hex digits, which is twelve bytes. Both PC tests build on this value.
     */
    private static final String DATA = "3000E2001234567890ABCDEF";

    @Test
    public void pcWordAgreesWithItsLengthCheck() {
        // With only the first flag set and "00" as the last argument, this data gives the word
        // 3400.
        String pc = RFIDUtils.calculatePC(DATA, true, false, false, "00");
        assertEquals("3400", pc);
        assertTrue(RFIDUtils.checkPCLength(pc, DATA));
    }

    @Test
    public void pcWordRejectsBadInput() {
        // Each call breaks one input in turn, and each gets its own prefix. The cases are: empty
        // data, a null last argument, a non-hex digit in the data, a non-hex last argument, and
        // data of only three digits.
        assertTrue(RFIDUtils.calculatePC("", false, false, false, "00").startsWith("E1"));
        assertTrue(RFIDUtils.calculatePC(DATA, false, false, false, null).startsWith("E2"));
        assertTrue(RFIDUtils.calculatePC("300G", false, false, false, "00").startsWith("E3"));
        assertTrue(RFIDUtils.calculatePC(DATA, false, false, false, "0X").startsWith("E4"));
        assertTrue(RFIDUtils.calculatePC("300", false, false, false, "00").startsWith("E5"));

        // checkPCLength is false for empty data and for a null or non-hex word. It is also false
        // for DATA grown by four hex digits, which 3400 no longer matches.
        assertFalse(RFIDUtils.checkPCLength("3400", ""));
        assertFalse(RFIDUtils.checkPCLength(null, DATA));
        assertFalse(RFIDUtils.checkPCLength("34G0", DATA));
        assertFalse(RFIDUtils.checkPCLength("3400", DATA + "0000"));
    }

    @Test
    public void formatting() {
        // Each byte becomes two upper-case hex digits plus a space, so signed -1 prints as FF. The
        // list overload gives the same text.
        assertEquals("0A FF ", RFIDUtils.bytesToHex(new byte[] {0x0A, -1}));
        assertEquals("0A FF ", RFIDUtils.bytesToHex(List.of((byte) 0x0A, (byte) -1)));
        assertEquals("SUCCESS", RFIDUtils.parseResultCode(1));
        assertEquals("INVALID_PASSWORD_ERROR", RFIDUtils.parseResultCode(148));
        assertEquals("FAIL", RFIDUtils.parseResultCode(-1));
    }

    @Test
    public void handheldFactsFallBackToEmpty() {
        // Values the parsers cannot map return an empty string: a negative level, an unknown
        // charge code and a non-numeric voltage.
        assertEquals("", DataParse.Companion.parseLevel("-1"));
        assertEquals("", DataParse.Companion.parseChargeStatus("9"));
        assertEquals("", DataParse.Companion.parseVoltage("x"));
    }

    @Test
    public void resultsSerializeToJsonUnderTheirPropertyNames() {
        // Property names follow the constructor order, and the double rssi is written as 50.0.
        assertEquals("{\"readCount\":0,\"readLine\":\"3000E200\",\"rssi\":50.0,\"frequency\":\"0390\",\"checksum\":\"1A2B\"}",
                Json.Default.encodeToString(InventoryData.Companion.serializer(),
                        new InventoryData(0, "3000E200", 50.0, "0390", "1A2B")));
        // runningState is written by its enum name. The empty fourth constructor argument does not
        // appear in the output.
        assertEquals("{\"runningState\":\"READ\",\"resultCode\":1,\"readLine\":\"ABCD\"}",
                Json.Default.encodeToString(OperationData.Companion.serializer(),
                        new OperationData(RunningState.READ, 1, "ABCD", "")));
    }
}
