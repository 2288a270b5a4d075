package device.sdk.rfid;

import device.common.SerialPort;
import device.sdk.Control;
import device.sdk.rfid.data.enums.state.ConnectState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WiredConnectTest {

    @Test
    public void connectOpensTheModelsPortBeepsAndConnects() throws Exception {
        FarEnd.wiredConnected = true;
        RFIDController controller = FarEnd.wired();
        assertTrue(SerialPort.opened("/dev/ttyS1").isOpened());
        assertEquals("1", new Control().getExpansion3p3vPower());

        FarEnd reader = FarEnd.answer("<pmsprE00");
        controller.connect();
        assertEquals("\0\0\0\0\0>pmspabep1\r\n", reader.sent());
        FarEnd.awaitState(ConnectState.CONNECTED, 0);
        FarEnd.wiredConnected = true;

        reader = FarEnd.answer("<IGpV300");
        assertEquals("300", controller.getPower());
        assertEquals(">IGp\r", reader.sent());
    }
}
