/*
 * Drives the shared controller over a Robolectric Bluetooth socket, with FarEnd reading what the
 * SDK writes to the socket and feeding replies back into it. Each test builds a fresh socket for a
 * fixed remote address. After each test the controller disconnects Bluetooth and the socket must
 * be closed. State checks use the shared state queue, so the order in which CONNECTING, CONNECTED
 * and the others are reported is part of what is tested.
 */
package device.sdk.rfid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.annotation.NonNull;

import device.sdk.rfid.data.enums.state.ConnectState;
import device.sdk.rfid.data.listener.OnInventoryResultChangedListener;
import device.sdk.rfid.model.InventoryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Jobs 2, 3 and 21 over Bluetooth, the reader at the far end of the SPP socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    private RFIDController rfid;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private FarEnd.Line line;

    @Before
    public void setUp() throws Exception {
        rfid = FarEnd.controller();
        // Cleared so that a later FarEnd.wired() call connects over the wire again instead of
        // assuming the shared controller is still there.
        FarEnd.wiredConnected = false;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Attached before any connect, so that its pump thread is already reading the socket when
        // the SDK first writes.
        line = FarEnd.socket(socket);
    }

    @After
    public void closeSocket() {
        // Runs even after a failed test, so the next test starts with no Bluetooth connection.
        rfid.disconnectToBluetooth();
        assertFalse(socket.isConnected());
    }

    private void connect() throws InterruptedException {
        rfid.connect(device);
        // A zero wait makes awaitState poll one millisecond at a time. Both states must therefore
        // already be queued, or arrive within that millisecond, once connect returns. Other states
        // ahead of them are skipped.
        FarEnd.awaitState(ConnectState.CONNECTING, 0);
        FarEnd.awaitState(ConnectState.CONNECTED, 0);
    }

    @Test
    public void connectReachesTheReaderOverTheSocket() throws Exception {
        BlockingQueue<InventoryData> tags = new LinkedBlockingQueue<>();
        rfid.setOnInventoryResultChangedListener(new OnInventoryResultChangedListener() {
            @Override
            public void onInventoryResultChanged(@NonNull InventoryData data) { tags.add(data); }
        });
        connect();
        assertEquals("300", FarEnd.exchange(">IGp\r", rfid::getPower, FarEnd.answer(line, "<IGpV300")));

        // The empty answer makes the far end record the inventory frame and reply nothing, so the
        // tag lines below are its only input.
        FarEnd reader = FarEnd.answer(line, "");
        rfid.inventory();
        // The tag line is split across two writes with a pause between. The listener must get one
        // joined read line, 3000E2 followed by 001234, and not two partial tags.
        line.give("<I0fT3000E2".getBytes(StandardCharsets.US_ASCII));
        Thread.sleep(100);
        line.give("001234\r\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals("3000E2001234", tags.poll(2, TimeUnit.SECONDS).getReadLine());
        assertEquals(">I0f\r", reader.sent());
    }

    @Test
    public void disconnectClosesTheSocket() throws Exception {
        connect();
        rfid.disconnect();
        // DISCONNECTING must come before DISCONNECTED; closeSocket checks the socket again
        // afterwards.
        FarEnd.awaitState(ConnectState.DISCONNECTING, 0);
        FarEnd.awaitState(ConnectState.DISCONNECTED, 0);
        assertFalse(socket.isConnected());
    }

    @Test
    public void rawWritesReachTheSocketAsGiven() throws Exception {
        connect();
        FarEnd reader = FarEnd.answer(line, "");
        rfid.write(new byte[] {'>', 0, (byte) 0xFF});
        // The far end keeps appending bytes until the last one is CR. The two writes read back as
        // one string whether they arrive together or apart.
        rfid.write('\r');
        assertEquals(">\0\u00FF\r", reader.sent());
    }

    @Test
    public void socketThatCannotConnectFails() throws Exception {
        // A closed socket cannot connect, so connect reports CONNECTING and then FAIL.
        socket.close();
        rfid.connect(device);
        FarEnd.awaitState(ConnectState.CONNECTING, 0);
        FarEnd.awaitState(ConnectState.FAIL, 0);
    }
}
