/*
 * Covers connecting, disconnecting, and the sleep and power-off notices over the serial port that
 * FarEnd reads at /dev/ttyS1. The controller is a singleton shared across tests, and
 * FarEnd.wiredConnected tells later wired() calls whether to connect again. For that reason each
 * test that connects, fails or disconnects sets the flag by hand. Connect and disconnect both send
 * the wake-up bytes and the beep frame, and take <pmsprE00 as success.
 */
package device.sdk.rfid;

import device.common.SerialPort;
import device.sdk.Control;
import device.sdk.rfid.data.enums.state.ConnectState;
import device.sdk.rfid.data.enums.state.RunningState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 3 and 4 over the wired line of a PM84. */
@RunWith(RobolectricTestRunner.class)
public class WiredConnectTest {

    /**
     * Five zero bytes, sent ahead of the frame on connect, on disconnect, and on the first command
     * after a sleep notice.
     */
    private static final String WAKE_UP = "\0\0\0\0\0";

    @Test
    public void connectOpensTheModelsPortBeepsAndConnects() throws Exception {
        RFIDController controller = FarEnd.controller();
        // By the time the controller is obtained, the port is already open and expansion power
        // reads "1", before any connect.
        assertTrue(SerialPort.opened("/dev/ttyS1").isOpened());
        assertEquals("1", new Control().getExpansion3p3vPower());

        // The far end answers only once it sees CR LF; the zero bytes before the frame land in the
        // same record.
        FarEnd.exchange(WAKE_UP + ">pmspabep1\r\n", () -> { controller.connect(); return null; }, "<pmsprE00");
        FarEnd.awaitState(ConnectState.CONNECTED, 0);
        FarEnd.wiredConnected = true;

        assertEquals("300", FarEnd.exchange(">IGp\r", controller::getPower, "<IGpV300"));
    }

    @Test
    public void connectWithNoAnswerFails() throws Exception {
        RFIDController controller = FarEnd.controller();
        // Cleared first, since a failed connect leaves the shared controller unconnected.
        FarEnd.wiredConnected = false;
        // With the beep left unanswered, connect reports CONNECTING and then FAIL.
        FarEnd.exchange(WAKE_UP + ">pmspabep1\r\n", () -> { controller.connect(); return null; }, "");
        FarEnd.awaitState(ConnectState.CONNECTING, 0);
        FarEnd.awaitState(ConnectState.FAIL, 0);
    }

    @Test
    public void disconnectEndsTheWiredConnection() throws Exception {
        RFIDController controller = FarEnd.wired();
        FarEnd.exchange(WAKE_UP + ">pmspabep1\r\n", () -> { controller.disconnect(); return null; }, "<pmsprE00");
        FarEnd.wiredConnected = false;
        FarEnd.awaitState(ConnectState.DISCONNECTING, 0);
        FarEnd.awaitState(ConnectState.DISCONNECTED, 0);
    }

    @Test
    public void sleepWakesBeforeTheNextCommandAndPowerOffDisconnects() throws Exception {
        RFIDController controller = FarEnd.wired();
        // After this sleep notice the next command is preceded by the wake-up bytes, and POWER
        // then WAIT are reported around it.
        FarEnd.say(FarEnd.wire(), "<pmspnmps1");
        FarEnd.awaitState(RunningState.SLEEP, 1000);

        assertEquals("300", FarEnd.exchange(WAKE_UP + ">IGp\r", controller::getPower, "<IGpV300"));
        FarEnd.awaitState(RunningState.POWER, 0);
        FarEnd.awaitState(RunningState.WAIT, 0);

        FarEnd reader = FarEnd.answer("");
        // This notice starts a disconnect on its own. DISCONNECTED still arrives within six
        // seconds even though the beep gets no reply.
        FarEnd.say(FarEnd.wire(), "<pmspnmps2");
        FarEnd.wiredConnected = false;
        FarEnd.awaitState(ConnectState.DISCONNECTING, 1000);
        assertEquals(WAKE_UP + ">pmspabep1\r\n", reader.sent());
        FarEnd.awaitState(ConnectState.DISCONNECTED, 6000);
    }
}
