/*
 * Runs a Bluetooth RFCOMM serial link to a device and turns its incoming bytes into text lines.
 * connect() opens the socket, starts this thread and reports the link through the constructor
 * callbacks. run() then polls the input stream and appends bytes to a shared buffer. Each time the
 * buffer ends in CR LF, its text is split and every line goes to onReadLine. write() sends
 * commands on the caller's thread, while disconnect() or a failed connect closes the streams and
 * socket and interrupts the thread.
 */
package device.sdk.rfid.data.source

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Log
import device.sdk.rfid.RFIDUtils
import device.sdk.rfid.data.enums.state.ConnectState
import device.sdk.rfid.data.enums.value.ConnectionCase
import device.sdk.rfid.data.utils.secondLast
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.StringTokenizer
import java.util.UUID

class BluetoothManager(
    val onReadLine: (String) -> Unit,
    val onConnectStateChanged: (ConnectState) -> Unit,
    val onConnectionCaseChanged: (ConnectionCase) -> Unit,
) : Thread() {

    ///////////////////////////////////////////////////////////////////////////
    // variables
    ///////////////////////////////////////////////////////////////////////////

    private var _socket: BluetoothSocket? = null
    private var _inputStream: InputStream? = null
    private var _outputStream: OutputStream? = null

    /**
     * Bytes received but not yet dispatched as lines. Only run() touches this buffer, through
     * processBytes, and it is emptied once a CR LF-terminated chunk has been handed out.
     */
    private val _readBuffers = mutableListOf<Byte>()

    ///////////////////////////////////////////////////////////////////////////
    // functions
    ///////////////////////////////////////////////////////////////////////////

    @SuppressLint("MissingPermission")
    fun connect(device: BluetoothDevice) {
        try {
            val sock = device.createRfcommSocketToServiceRecord(uuid)
            if (sock == null) {
                throw IOException("Socket is closed")
            } else {
                _socket = sock
            }

            if (sock.isConnected) {
                sock.close()
            }

            sleep(200)

            // bluetooth adapter
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter.isDiscovering) {
                adapter.cancelDiscovery()
                sleep(200)
            }

            // connect bt
            sock.connect()
            _inputStream = sock.inputStream
            _outputStream = sock.outputStream
            if (_inputStream == null || _outputStream == null) {
                throw IOException("Stream is closed")
            }

            // connected
            start()
            onConnectionCaseChanged(ConnectionCase.BT)
            onConnectStateChanged(ConnectState.CONNECTED)

        } catch (_: Exception) {
            failed()
        }
    }

    override fun run() {
        try {
            val sock = _socket ?: return

            // The loop spins without sleeping while no bytes are available. It ends when the
            // socket stops reporting connected or when a read throws.
            while (sock.isConnected) {
                val stream = _inputStream ?: continue
                if (stream.available() <= 0) {
                    continue
                }
                // Only the bytes actually read are forwarded; a 5-byte read passes copyOf(5).
                val buff = ByteArray(BUFFER_SIZE)
                val size = stream.read(buff)
                if (size > 0) {
                    processBytes(buff.copyOf(size))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "run: Error occurred", e)
        }
    }

    /**
     * Both write overloads lock this instance, so writes from concurrent callers are not
     * interleaved. Before connect, _outputStream is null and nothing is sent.
     */
    @Synchronized
    fun write(bytes: ByteArray) {
        // The char list is built only for the debug log; the raw bytes are written unchanged.
        bytes.map { it.toInt().toChar() }.let {
            Log.d(TAG, "write: CMD: $it")
            _outputStream?.write(bytes)
        }
    }

    @Synchronized
    fun write(i: Int) {
        _outputStream?.write(i)
    }

    /**
     * DISCONNECTED is reported even when no link was open.
     */
    fun disconnect() {
        clear()
        onConnectStateChanged(ConnectState.DISCONNECTED)
    }

    ///////////////////////////////////////////////////////////////////////////
    // private
    ///////////////////////////////////////////////////////////////////////////

    private fun failed() {
        clear()
        onConnectStateChanged(ConnectState.FAIL)
    }

    private fun clear() {
        // If any close() throws, the remaining steps are skipped and the error is only logged.
        try {
            _inputStream?.close()
            _inputStream = null
            _outputStream?.close()
            _outputStream = null
            _socket?.close()
            _socket = null
            interrupt()
        } catch (e: Exception) {
            Log.e(TAG, "clear:", e)
        }
    }

    /**
     * The CR LF check runs after every byte. A chunk "A\r\nB\r\n" therefore dispatches "A" at the
     * first LF and "B" at the second. A line split across reads waits in _readBuffers until its
     * terminator arrives.
     */
    private fun processBytes(bytes: ByteArray) {
        Log.d(TAG, "processBytes: CMD: ${RFIDUtils.bytesToHex(bytes)}")
        bytes.forEach {
            _readBuffers.add(it)
            if (endsWithCrLf()) {
                requestAnalyzer()
            }
        }
    }

    private fun requestAnalyzer() {
        // If the buffer holds only CR and LF bytes, there is no tokenizer and the buffer is not
        // cleared. Those bytes stay ahead of the next line and fall away later as delimiters.
        buildTokenizer()?.run {
            while (hasMoreTokens()) {
                nextToken().let { line ->
                    if (line.isNotEmpty()) {
                        onReadLine(line)
                    }
                }
            }
            _readBuffers.clear()
        }
    }

    private fun buildTokenizer() = buildString {
        // Bytes map one to one without charset decoding, and values of 0x80 and above sign-extend,
        // e.g. 0xC3 becomes U+FFC3.
        _readBuffers.forEach { append(it.toInt().toChar()) }
    }.let {
        // CR and LF are both delimiters, so runs of them separate lines and produce no empty
        // tokens.
        StringTokenizer(it, "\r\n").takeIf { st -> st.hasMoreTokens() }
    }

    private fun endsWithCrLf() =
        _readBuffers.size >= 2 && _readBuffers.secondLast() == CR && _readBuffers.last() == LF

    ///////////////////////////////////////////////////////////////////////////
    // static
    ///////////////////////////////////////////////////////////////////////////

    companion object {

        private val TAG = BluetoothManager::class.simpleName
        /**
         * This is the standard Bluetooth Serial Port Profile UUID.
         */
        private val uuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val CR: Byte = 0x0D
        private const val LF: Byte = 0x0A

        /**
         * Up to 8 KiB is read per call; longer data simply arrives over several reads.
         */
        private const val BUFFER_SIZE = 8_192
    }
}
