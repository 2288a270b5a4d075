/*
 * Covers inventory, masked inventory, reading, writing, killing and locking tags, module settings,
 * search mode, radio commands and reboot over the wired port, with FarEnd playing the module.
 * Module frames end in a bare CR; readTag frames end in CR LF. Each FarEnd answer is used up by
 * one frame, so an answer with embedded CR LF delivers several reply lines at once. The SDK sends
 * >I03\r itself after inventory and after a tag operation that did not finish; a finished
 * operation's answer carries <I03A itself.
 */
package device.sdk.rfid;

import android.os.Looper;

import androidx.annotation.NonNull;

import device.sdk.rfid.consts.ResultData;
import device.sdk.rfid.consts.SelectMask;
import device.sdk.rfid.consts.enums.DataType;
import device.sdk.rfid.data.enums.state.RunningState;
import device.sdk.rfid.data.listener.OnInventoryResultChangedListener;
import device.sdk.rfid.model.InventoryData;
import device.sdk.rfid.model.OperationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 to 14 over the wired line of a PM84, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WiredJobsTest {

    /**
     * New for each test under JUnit; filled on the listener's thread and drained with timed polls.
     */
    private final BlockingQueue<InventoryData> tags = new LinkedBlockingQueue<>();
    private RFIDController rfid;

    @Before
    public void connect() throws Exception {
        // The listener is set again on the shared controller, so results go to this instance's
        // queue.
        rfid = FarEnd.wired();
        rfid.setOnInventoryResultChangedListener(new OnInventoryResultChangedListener() {
            @Override
            public void onInventoryResultChanged(@NonNull InventoryData data) { tags.add(data); }
        });
    }

    /**
     * Builds an expected result with an empty fourth argument, which is what the results compared
     * here carry.
     */
    private static OperationData op(RunningState state, int code, String data) {
        return new OperationData(state, code, data, "");
    }

    private void stopAndExpect(FarEnd reader, String frames) throws Exception {
        // stop sends >I03\r. Waiting for WAIT lets sent() hold the whole session once the far end
        // has used all its answers.
        rfid.stop();
        FarEnd.awaitState(RunningState.WAIT, 2000);
        assertEquals(frames, reader.sent());
    }

    @Test
    public void inventoryReportsEachTagUntilStopped() throws Exception {
        // The start frame gets no reply, the tags come in through say, and <I03A answers the stop
        // frame.
        FarEnd reader = FarEnd.answer("", "<I03A");
        rfid.inventory();
        // The first line is the start acknowledgement and yields no tag. R01F4 is hex 500,
        // reported as rssi 50.0, and F and K fill frequency and checksum. A bare tag line leaves
        // rssi at 0.0 and those two fields empty.
        FarEnd.say(FarEnd.wire(), "<I0fA", "<I0fT3000E2001234;R01F4;F0390;K1A2B", "<I0fT3000E2005678");
        assertEquals(new InventoryData(0, "3000E2001234", 50.0, "0390", "1A2B"), tags.poll(2, TimeUnit.SECONDS));
        assertEquals(new InventoryData(0, "3000E2005678", 0.0, "", ""), tags.poll(2, TimeUnit.SECONDS));
        stopAndExpect(reader, ">I0f\r>I03\r");
    }

    @Test
    public void maskedInventoryDeliversOnlyMatchingTags() throws Exception {
        // A reply other than <IS;V makes setPointer return -1; the successful call leaves "32" in
        // SelectMask.POINTER.
        assertEquals(-1, (int) FarEnd.exchange(">IS; 48\r", () -> rfid.setPointer("48"), "<I0fA"));
        assertEquals(1, (int) FarEnd.exchange(">IS; 32\r", () -> rfid.setPointer("32"), "<IS;V"));
        assertEquals("32", SelectMask.POINTER);

        FarEnd reader = FarEnd.answer("", "<I03A");
        // The mask goes into the start frame, yet the SDK still drops 3000E3001111 and the bare
        // 3000 and delivers only 3000E2002222.
        rfid.inventory("E200");
        FarEnd.say(FarEnd.wire(), "<I0fT3000E3001111", "<I0fT3000", "<I0fT3000E2002222");
        assertEquals("3000E2002222", tags.poll(2, TimeUnit.SECONDS).getReadLine());
        stopAndExpect(reader, ">I0f E200\r>I03\r");
        // Nothing arrives late after stop, so the dropped lines never turn into results.
        assertNull(tags.poll());
    }

    @Test
    public void readTagGivesTheDataOrTheReadersErrorCode() throws Exception {
        // A T line gives result code 1, with the data after the tag id. A C or E line gives the
        // hex code after the space as the result and the tag id as the data: 04 gives 4 and 1A
        // gives 26.
        assertEquals(op(RunningState.READ, 1, "ABCD"), FarEnd.exchange(">I0r 1 2 1\r\n",
                () -> rfid.readTag("1", "2", "1"), "<I0rA\r\n<I0rT3000E200 ABCD\r\n<I03A"));
        assertEquals(op(RunningState.READ, 4, "3000E200"), FarEnd.exchange(">I0r 1 2 1 E200\r\n",
                () -> rfid.readTag("1", "2", "1", "E200"), "<I0rA\r\n<I0rC3000E200 04\r\n<I03A"));
        assertEquals(op(RunningState.READ, 0x1A, "3000E200"), FarEnd.exchange(">I0r 1 2 1\r\n",
                () -> rfid.readTag("1", "2", "1"), "<I0rA\r\n<I0rE3000E200 1A\r\n<I03A"));
    }

    @Test
    public void replyThatComesBeforeTheWaitIsReturned() {
        // ResultData is static. Setting code and calling release before wait stands for a reply
        // that arrives before anyone waits for it.
        ResultData.clear();
        ResultData.code = 1;
        ResultData.release();
        long start = System.currentTimeMillis();
        // wait must return the stored code at once instead of running out its two-second timeout.
        assertEquals(1, ResultData.wait(DataType.CODE, 2000L));
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void unknownAnswerFailsATagOperationAndStopsTheReader() throws Exception {
        // An unrecognized reply fails the kill with -1, and the SDK then sends >I03\r. The empty
        // second answer takes that frame without replying.
        assertEquals(-1, FarEnd.exchange(">I0k 12345678\r>I03\r",
                () -> rfid.killTag("12345678"), "<XYZ", "").getResultCode());
    }

    @Test
    public void unfinishedTagOperationFailsOffTheMainThread() throws Exception {
        // The read is acknowledged but never finished, so readTag gives -1. The two empty answers
        // take the wake-up with the getPower frame, then the stop frame.
        FarEnd reader = FarEnd.answer("<I0rA", "", "");
        assertEquals(-1, rfid.readTag("1", "2", "1").getResultCode());
        FarEnd.say(FarEnd.wire(), "<pmspnmps1");
        FarEnd.awaitState(RunningState.SLEEP, 2000);
        Thread waking = new Thread(rfid::getPower);
        waking.start();
        Thread.sleep(500);
        long start = System.currentTimeMillis();
        // Advances the main looper ten seconds of virtual time. Finishing within one real second
        // shows that nothing posted to the main thread blocks on the unanswered getPower.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(System.currentTimeMillis() - start < 1000);
        waking.join();
        assertEquals(">I0r 1 2 1\r\n\0\0\0\0\0>IGp\r>I03\r", reader.sent());
    }

    @Test
    public void writeTagAndPasswordsSendTheirFrames() throws Exception {
        // One answer serves every call: the acknowledgement, a T line with the written data 1234,
        // and the stop acknowledgement.
        String done = "<I0wA\r\n<I0wT3000E200 1234\r\n<I03A";
        OperationData written = op(RunningState.WRITE, 1, "1234");
        assertEquals(written, FarEnd.exchange(">I0w 1 2 1234\r", () -> rfid.writeTag("1", "2", "1234"), done));
        assertEquals(written, FarEnd.exchange(">I0w 1 2 1234 E200\r", () -> rfid.writeTag("1", "2", "1234", "E200"), done));
        // Password writes reuse the write frame with fixed first fields: 0 2 for the access
        // password and 0 0 for the kill password. The mask goes last.
        assertEquals(written, FarEnd.exchange(">I0w 0 2 1234\r", () -> rfid.writeAccessPassword("1234"), done));
        assertEquals(written, FarEnd.exchange(">I0w 0 2 1234 E200\r", () -> rfid.writeAccessPassword("1234", "E200"), done));
        assertEquals(written, FarEnd.exchange(">I0w 0 0 1234\r", () -> rfid.writeKillPassword("1234"), done));
        assertEquals(written, FarEnd.exchange(">I0w 0 0 1234 E200\r", () -> rfid.writeKillPassword("1234", "E200"), done));
    }

    @Test
    public void killAndLockTagSendTheirFrames() throws Exception {
        // An E line with code 00 gives result code 0, not 1, with the tag id as the data.
        assertEquals(op(RunningState.KILL, 0, "3000E200"), FarEnd.exchange(">I0k 1234 E200\r",
                () -> rfid.killTag("1234", "E200"), "<I0kA\r\n<I0kE3000E200 00\r\n<I03A"));
        assertEquals(op(RunningState.LOCK, 0, "3000E200"), FarEnd.exchange(">I0l 3 2\r",
                () -> rfid.lockTag("3", "2"), "<I0lA\r\n<I0lE3000E200 00\r\n<I03A"));
        assertEquals(op(RunningState.LOCK, 0, "3000E200"), FarEnd.exchange(">I0l 3 2 E200\r",
                () -> rfid.lockTag("3", "2", "E200"), "<I0lA\r\n<I0lE3000E200 00\r\n<I03A"));
    }

    @Test
    public void moduleSettingsGetAndSet() throws Exception {
        // A setter returns 1 on a reply that echoes its own marker with V; a getter returns what
        // follows the V.
        assertEquals(1, (int) FarEnd.exchange(">ISs 1\r", () -> rfid.setSession("1"), "<ISsV"));
        assertEquals("1", FarEnd.exchange(">IGs\r", rfid::getSession, "<IGsV1"));
        assertTrue(FarEnd.exchange(">IG+\r", rfid::isIncrementQ, "<IG+V1"));
        assertEquals(1, (int) FarEnd.exchange(">IS+ 0\r", () -> rfid.setEnableIncrementQ(false), "<IS+V"));
        assertEquals("1.2.3", FarEnd.exchange(">IGv\r", rfid::getVersionOfRFID, "<IGvV1.2.3"));
    }

    @Test
    public void settingAnsweredWithoutItsMarkerFails() throws Exception {
        // A reply for another setting (IGq instead of IGp) gives the getter an empty string. A
        // getter-style reply to a setter gives -1.
        assertEquals("", FarEnd.exchange(">IGp\r", rfid::getPower, "<IGqV5"));
        assertEquals(-1, (int) FarEnd.exchange(">ISp 300\r", () -> rfid.setPower("300"), "<IGpV300"));
    }

    @Test
    public void searchModeCombinesDualAndSingleTarget() throws Exception {
        // Mode comes from two replies: B 0 with Q 1 gives "2", B 0 with Q 0 gives "1", and B 1
        // gives "0". An unknown Q value, or a wrong reply to the first frame, gives "", yet the
        // second frame is still sent.
        assertEquals("2", FarEnd.exchange(">IGB\r>IGQ\r", rfid::getSearchMode, "<IGBV0", "<IGQV1"));
        assertEquals("1", FarEnd.exchange(">IGB\r>IGQ\r", rfid::getSearchMode, "<IGBV0", "<IGQV0"));
        assertEquals("0", FarEnd.exchange(">IGB\r>IGQ\r", rfid::getSearchMode, "<IGBV1", "<IGQV1"));
        assertEquals("", FarEnd.exchange(">IGB\r>IGQ\r", rfid::getSearchMode, "<IGBV0", "<IGQV5"));
        assertEquals("", FarEnd.exchange(">IGB\r>IGQ\r", rfid::getSearchMode, "<I0fA", "<IGQV1"));

        // Mode 0 needs only the B frame. A failed B reply or an unknown mode such as "7" stops
        // after that frame with -1.
        assertEquals(1, (int) FarEnd.exchange(">ISB 0\r>ISQ 1\r", () -> rfid.setSearchMode("2"), "<ISBV", "<ISQV"));
        assertEquals(1, (int) FarEnd.exchange(">ISB 0\r>ISQ 0\r", () -> rfid.setSearchMode("1"), "<ISBV", "<ISQV"));
        assertEquals(1, (int) FarEnd.exchange(">ISB 1\r", () -> rfid.setSearchMode("0"), "<ISBV"));
        assertEquals(-1, (int) FarEnd.exchange(">ISB 0\r", () -> rfid.setSearchMode("2"), "<I0fA"));
        assertEquals(-1, (int) FarEnd.exchange(">ISB 0\r", () -> rfid.setSearchMode("7"), "<ISBV"));
    }

    @Test
    public void radioCommandsGiveOneOnTheirAcknowledgement() throws Exception {
        // Frequencies come between an S marker line and an E marker line, one per line; only the
        // lines between are returned.
        List<String> frequencies = new ArrayList<>(FarEnd.exchange(">IED\r", rfid::getRegionFrequencies,
                ">IEDS  :S\r\n917100\r\n917700\r\n>IEDS  :E"));
        assertEquals(List.of("917100", "917700"), frequencies);
        // These commands return 1 on an A acknowledgement carrying their own marker, and text may
        // follow the A, as in <IEpA:300. An acknowledgement for another command, IEn for IEo,
        // gives -1.
        assertEquals(1, (int) FarEnd.exchange(">IEo1\r", () -> rfid.setHopping(true), "<IEoA"));
        assertEquals(1, (int) FarEnd.exchange(">IEn 917100\r", () -> rfid.setFrequency("917100"), "<IEnA"));
        assertEquals(1, (int) FarEnd.exchange(">IE3\r", () -> rfid.setProtectModulation(false), "<IE3A"));
        assertEquals(1, (int) FarEnd.exchange(">IEp 300\r", () -> rfid.setContinuousWavePower("300"), "<IEpA:300"));
        assertEquals(-1, (int) FarEnd.exchange(">IEo0\r", () -> rfid.setHopping(false), "<IEnA"));
    }

    @Test
    public void rebootGivesOneOnStart() throws Exception {
        // The module's >start line counts as a successful reboot.
        assertEquals(1, (int) FarEnd.exchange(">S0+ reset\r", rfid::reboot, ">start"));
    }
}
