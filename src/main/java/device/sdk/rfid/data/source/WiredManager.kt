/*
 * Turns a serial byte stream into text lines and sends commands back over the same port. The run
 * loop reads chunks from serialPort and feeds them to processBytes. processBytes keeps only
 * printable ASCII, CR and LF, and buffers them in _readBuffers until a CR LF pair ends a line.
 * That line is then passed to onReadLine on this thread. write may be called from other threads.
 */
package device.sdk.rfid.data.source

import android.util.Log
import device.common.SerialPort
import device.sdk.rfid.RFIDUtils

class WiredManager(val serialPort: SerialPort, val onReadLine: (String) -> Unit) : Thread() {
    /**
     * Holds the filtered bytes across reads until a CR LF arrives; only the reading thread touches
     * it.
     */
    private val _readBuffers: MutableList<Byte> = mutableListOf()

    companion object {
        private val TAG = WiredManager::class.simpleName
        private const val BUFFER_SIZE = 2048
        private const val CR: Byte = 0x0d
        private const val LF: Byte = 0x0a
    }

    override fun run() {
        super.run()

        try {
            // The loop ends when the thread is interrupted, or when read throws; the exception is
            // logged and the thread finishes.
            while (!currentThread().isInterrupted) {
                val readBuffers = ByteArray(BUFFER_SIZE)
                val readSize = serialPort.read(readBuffers)

                if (readSize > 0) {
                    // Only the first readSize bytes are valid, so just those are passed on.
                    processBytes(readBuffers.copyOfRange(0, readSize))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "run: Error occurred", e)
        }
    }


    private fun isAscii(b: Byte): Boolean {
        // Byte is signed, so 0x80 and above read as negative and fail the range check; tab (0x09)
        // and other control bytes are dropped too.
        return b in 32..127 || b == CR || b == LF
    }

    private fun processBytes(readBuffers: ByteArray) {
        readBuffers.forEach {
            if (isAscii(it)) {
                _readBuffers.add(it)

                // This is checked after every byte, so a line is sent as soon as its LF arrives,
                // and the rest of the chunk starts a new line.
                if (endsWithCrLf()) {
                    processReceivedData()
                }
            }
        }
    }

    private fun endsWithCrLf(): Boolean {
        return if (_readBuffers.size >= 2) {
            _readBuffers[_readBuffers.size - 2] == CR && _readBuffers.last() == LF
        } else {
            false
        }
    }

    private fun processReceivedData() {
        val receivedString = String(_readBuffers.toByteArray())

        // Because the buffer is flushed at its first CR LF, it usually holds one line: "OK\r\n"
        // splits into "OK" and "", and only "OK" is delivered.
        receivedString.split("\r\n").forEach {
            if (it.isNotBlank()) { // Skip empty lines
                onReadLine(it)
            }
        }

        _readBuffers.clear()
    }

    /**
     * Writers are serialized against each other. Failures are logged, not passed back to the caller.
     */
    @Synchronized
    fun write(bytes: ByteArray) {
        try {
            Log.d(TAG, "write: CMD: ${RFIDUtils.bytesToHex(bytes)}")
            serialPort.write(bytes)
        } catch (e: Exception) {
            Log.e(TAG, "write: Error occurred", e)
        }
    }
}
