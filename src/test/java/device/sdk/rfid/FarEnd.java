package device.sdk.rfid;

import android.bluetooth.BluetoothSocket;

import androidx.annotation.NonNull;

import device.common.SerialPort;
import device.sdk.rfid.data.enums.state.ConnectState;
import device.sdk.rfid.data.enums.state.RunningState;
import device.sdk.rfid.data.listener.OnStateChangedListener;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the reader at the far end of the line. On its own thread it takes the frames the SDK
 * sends, and answers each with the next of its answers a little after the frame arrives, as a
 * reader does; an empty answer takes the frame and says nothing.
 */
final class FarEnd extends Thread {

    interface Line {
        byte[] take() throws Exception;

        void give(byte[] bytes) throws Exception;
    }

    /** Set while the shared Communicator is connected over the wired line. */
    static boolean wiredConnected;

    /** Every running and connect state the SDK reports. */
    static final BlockingQueue<Object> states = new LinkedBlockingQueue<>();

    private final Line line;
    private final Deque<String> answers;
    private final StringBuilder sent = new StringBuilder();

    private FarEnd(Line line, String... answers) {
        this.line = line;
        this.answers = new ArrayDeque<>(Arrays.asList(answers));
        setDaemon(true);
        start();
    }

    static Line wire() {
        SerialPort port = SerialPort.opened("/dev/ttyS1");
        return new Line() {
            public byte[] take() throws InterruptedException { return port.takeWritten(20); }

            public void give(byte[] bytes) { port.answer(bytes); }
        };
    }

    /**
     * The reader's side of the socket. A pipe breaks once the thread that last read it ends, so
     * one thread reads it until the SDK closes it, and the far end takes the bytes from there.
     */
    static Line socket(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        BlockingQueue<Integer> written = new LinkedBlockingQueue<>();
        Thread pump = new Thread(() -> {
            try (InputStream sink = shadow.getOutputStreamSink()) {
                for (int b; (b = sink.read()) >= 0; )
                    written.add(b);
            } catch (Exception ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
        OutputStream feeder = shadow.getInputStreamFeeder();
        return new Line() {
            public byte[] take() throws InterruptedException {
                Integer first = written.poll(20, TimeUnit.MILLISECONDS);
                if (first == null)
                    return new byte[0];
                List<Integer> bytes = new ArrayList<>(List.of(first));
                written.drainTo(bytes);
                byte[] taken = new byte[bytes.size()];
                for (int i = 0; i < taken.length; i++)
                    taken[i] = (byte) (int) bytes.get(i);
                return taken;
            }

            public void give(byte[] bytes) throws Exception {
                feeder.write(bytes);
                feeder.flush();
            }
        };
    }

    /** Answers the next frames on the wired line. */
    static FarEnd answer(String... answers) {
        return new FarEnd(wire(), answers);
    }

    static FarEnd answer(Line line, String... answers) {
        return new FarEnd(line, answers);
    }

    /** Hands lines to the SDK at once. */
    static void say(Line line, String... lines) throws Exception {
        line.give(String.join("", Arrays.stream(lines).map(l -> l + "\r\n").toArray(String[]::new))
                .getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The SDK's controller on a PM84 handheld, its states heard in {@link #states}. */
    static RFIDController controller() {
        ShadowBuild.setModel("PM84");
        RFIDController controller = RFIDController.getInstance();
        controller.setOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onRunningState(@NonNull RunningState state) { states.add(state); }

            @Override
            public void onConnectState(@NonNull ConnectState state) { states.add(state); }
        });
        states.clear();
        return controller;
    }

    /** The controller, connected over the wired line. */
    static RFIDController wired() throws Exception {
        RFIDController controller = controller();
        if (!wiredConnected) {
            FarEnd reader = answer("<pmsprE00");
            controller.connect();
            reader.sent();
            wiredConnected = true;
        }
        states.clear();
        return controller;
    }

    /** Makes the call while the far end answers the frames it sends, and checks those frames. */
    static <T> T exchange(String frames, Callable<T> call, String... answers) throws Exception {
        return exchange(frames, call, answer(answers));
    }

    static <T> T exchange(String frames, Callable<T> call, FarEnd reader) throws Exception {
        T result = call.call();
        assertEquals(frames, reader.sent());
        return result;
    }

    /** Waits for the SDK to report this state, passing over the others. */
    static void awaitState(Object state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Object seen;
        do {
            seen = states.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        } while (seen != null && seen != state);
        assertEquals(state, seen);
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + 15_000;
        try {
            while (!answers.isEmpty() && System.currentTimeMillis() < end) {
                byte[] bytes = line.take();
                sent.append(new String(bytes, StandardCharsets.ISO_8859_1));
                int last = sent.length() - 1;
                if (bytes.length == 0 || (sent.charAt(last) != '\r' && sent.charAt(last) != '\n'))
                    continue;
                String answer = answers.poll();
                if (answer.isEmpty())
                    continue;
                Thread.sleep(100);
                say(line, answer);
            }
        } catch (Exception e) {
            sent.append(e);
        }
    }

    /** What the SDK sent, once every answer has been given. */
    String sent() throws InterruptedException {
        join(15_000);
        return sent.toString();
    }
}
