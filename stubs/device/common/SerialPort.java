/*
 * Stand-in for the handheld platform SDK's UART port (device.common.SerialPort), which no registry
 * serves. This machine has no UART: each opened port is an in-memory line. The SDK writes to one
 * end and reads the other; the reader's side, played by a test or a trial, reaches the port opened
 * at a path through opened(path), takes what the SDK wrote with takeWritten and hands in the
 * reader's lines with answer.
 */
package device.common;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerialPort {

    private static final Map<String, SerialPort> OPENED = new ConcurrentHashMap<>();

    private final String path;
    private final ByteArrayOutputStream toHost = new ByteArrayOutputStream();
    private final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
    private boolean opened;

    /** Builds the port without opening it. */
    public SerialPort(String path) {
        this.path = path;
    }

    /** Builds the port and opens it. */
    public SerialPort(String path, int baudrate, int flags, boolean flowControl) {
        this(path);
        openPort(baudrate, flags, flowControl);
    }

    /** The port opened at this path, or null. */
    public static SerialPort opened(String path) {
        return OPENED.get(path);
    }

    public boolean isOpened() {
        return opened;
    }

    public void openPort(int baudrate, int flags, boolean flowControl) {
        opened = true;
        OPENED.put(path, this);
    }

    /** Drops what has come in and not been read. */
    public void clear() {
        synchronized (toHost) {
            toHost.reset();
        }
    }

    /** Waits until bytes come in, then moves as many as fit into buffer and returns their count. */
    public int read(byte[] buffer) {
        synchronized (toHost) {
            try {
                while (toHost.size() == 0)
                    toHost.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
            byte[] pending = toHost.toByteArray();
            int count = Math.min(buffer.length, pending.length);
            System.arraycopy(pending, 0, buffer, 0, count);
            toHost.reset();
            toHost.write(pending, count, pending.length - count);
            return count;
        }
    }

    public void write(byte[] bytes) {
        synchronized (fromHost) {
            fromHost.write(bytes, 0, bytes.length);
            fromHost.notifyAll();
        }
    }

    /** The reader's side: waits up to timeoutMillis for bytes, then takes all the SDK has written. */
    public byte[] takeWritten(long timeoutMillis) throws InterruptedException {
        synchronized (fromHost) {
            if (fromHost.size() == 0)
                fromHost.wait(timeoutMillis);
            byte[] written = fromHost.toByteArray();
            fromHost.reset();
            return written;
        }
    }

    /** The reader's side: hands bytes in for the SDK to read. */
    public void answer(byte[] bytes) {
        synchronized (toHost) {
            toHost.write(bytes, 0, bytes.length);
            toHost.notifyAll();
        }
    }
}
