package device.sdk.rfid.data.source

import android.util.Log

import device.sdk.rfid.consts.ResultConst
import device.sdk.rfid.consts.ResultData
import device.sdk.rfid.consts.SelectMask
import device.sdk.rfid.data.enums.state.Analyzed
import device.sdk.rfid.data.enums.state.RunningState
import device.sdk.rfid.data.enums.value.Config
import device.sdk.rfid.data.enums.value.Mandatory
import device.sdk.rfid.data.listener.OnInventoryResultChangedListener
import device.sdk.rfid.model.InventoryData
import device.sdk.rfid.model.OperationData

/**
 *`DataAnalyzer` is a utility class responsible for analyzing and processing data received from RFID devices.
 */
internal class DataAnalyzer {
    // Private listener for tracking the changes in inventory results.
    private var _onInventoryResultChanged: OnInventoryResultChangedListener? = null

    // Sets an `OnInventoryResultChangedListener` to track changes in inventory results.
    fun setOnInventoryResultChangedListener(listener: OnInventoryResultChangedListener?) {
        // With a null listener, inventory results are parsed but not delivered.
        _onInventoryResultChanged = listener
    }

    // A companion object to hold static methods and properties for the `DataAnalyzer` class.
    companion object {
        // Regular expression pattern for matching received data lines.
        private val regexPattern =
            Regex("([0-9A-F]+)(?:;R([0-9A-F]+))?(?:;F([0-9A-F]+))?(?:;K([0-9A-F]+))?")

        // Tag for logging purposes.
        private val TAG = DataAnalyzer::class.simpleName
    }

    // Analyzes the received data based on the current running state of the RFID operations.
    @Synchronized
    fun analyzed(readLine: String, runningState: RunningState): Analyzed {
        return when (runningState) {
            // A ping completes on any line, whatever its content.
            RunningState.PING -> Analyzed.OK
            RunningState.INVENTORY -> analyzerInventory(readLine)
            RunningState.READ -> analyzerMandatory(
                runningState,
                readLine,
                Mandatory.READ
            ) // RFID Mandatory object contains several methods read, write, kill and lock.
            RunningState.WRITE -> analyzerMandatory(runningState, readLine, Mandatory.WRITE)
            RunningState.KILL -> analyzerMandatory(runningState, readLine, Mandatory.KILL)
            RunningState.LOCK -> analyzerMandatory(runningState, readLine, Mandatory.LOCK)

            // RFID Configuration object contains several methods link_profile, session etc.
            RunningState.RFID_FIRMWARE -> analyzerConfiguration(readLine, Config.RFID_VERSION)
            RunningState.POWER -> analyzerConfiguration(readLine, Config.POWER)
            RunningState.LINK_PROFILE -> analyzerConfiguration(readLine, Config.LINK_PROFILE)
            RunningState.START_Q -> analyzerConfiguration(readLine, Config.START_Q)
            RunningState.MIN_Q -> analyzerConfiguration(readLine, Config.MIN_Q)
            RunningState.MAX_Q -> analyzerConfiguration(readLine, Config.MAX_Q)
            RunningState.INCREMENT_Q -> analyzerConfiguration(readLine, Config.INCREMENT_Q)
            RunningState.DECREMENT_Q -> analyzerConfiguration(readLine, Config.DECREMENT_Q)
            RunningState.FIXED_Q -> analyzerConfiguration(readLine, Config.FIXED_Q)
            RunningState.DUAL_TARGET -> analyzerConfiguration(readLine, Config.DUAL_TARGET)
            RunningState.QUERY_TARGET -> analyzerConfiguration(readLine, Config.SINGLE_TARGET)

            RunningState.SESSION -> analyzerConfiguration(readLine, Config.SESSION)
            RunningState.TARGET -> analyzerConfiguration(readLine, Config.TARGET)
            RunningState.ACTION -> analyzerConfiguration(readLine, Config.ACTION)
            RunningState.BANK_MEMORY -> analyzerConfiguration(readLine, Config.MEM_BANK)
            RunningState.POINTER -> analyzerConfiguration(readLine, Config.POINTER)
            RunningState.MASK -> analyzerConfiguration(readLine, Config.MASK)
            RunningState.PASSWORD -> analyzerConfiguration(readLine, Config.PASSWORD)
            RunningState.PACKET -> analyzerConfiguration(readLine, Config.PACKET)
            RunningState.REGION -> analyzerConfiguration(readLine, Config.REGION)
            RunningState.IDLE -> analyzerConfiguration(readLine, Config.IDLE)
            RunningState.DURATION -> analyzerConfiguration(readLine, Config.DURATION)
            RunningState.DWELL_TIME -> analyzerConfiguration(readLine, Config.DWELL_TIME)
            RunningState.SUSPEND -> analyzerConfiguration(readLine, Config.SUSPEND)

            RunningState.REBOOT, RunningState.HOPPING, RunningState.REGION_FREQUENCIES,
            RunningState.PROTECTED_MODULATION, RunningState.CW_POWER, RunningState.FREQUENCY,
            -> analyzerCheckedACK(readLine, runningState)

            // MCU methods for getting configuration.
            RunningState.GET_DEVICE_SUSPEND_TIME, RunningState.GET_CONTINUOUSE_MODE,
            RunningState.GET_BUZZER_VOLUME, RunningState.GET_TRIGGER_KEYMAP,
            RunningState.GET_VIBRATE, RunningState.GET_SCANNER_OPERATION,
            RunningState.GET_TRIGGER_STATE, RunningState.GET_NOTIFICATION_INTERVAL,
            RunningState.MCU_GET,
            -> analyzerGetMcu(readLine)

            // MCU methods for setting configuration.
            RunningState.SET_DEVICE_SUSPEND_TIME, RunningState.SET_CONTINUOUSE_MODE,
            RunningState.SET_BUZZER_VOLUME, RunningState.SET_TRIGGER_KEYMAP,
            RunningState.SET_VIBRATE, RunningState.SET_SCANNER_OPERATION,
            RunningState.SET_TRIGGER_STATE, RunningState.SET_NOTIFICATION_INTERVAL,
            RunningState.MCU_SET,
            -> analyzerSetMcu(readLine)

            RunningState.MCU_FACTORY_DEFAULT -> {

                // Other lines during a factory reset are ignored until the reply carrying "<pmspr"
                // arrives.
                if (readLine.contains("<pmspr")) {
                    analyzerSetMcu(readLine)
                } else {
                    Analyzed.WAIT
                }
            }

            else -> Analyzed.WAIT
        }
    }

    // Handles MANDATORY data analysis, specifically for READ, WRITE, KILL, or LOCK operations.
    private fun analyzerMandatory(
        runningState: RunningState,
        readLine: String,
        mandatory: Mandatory,
    ): Analyzed {
        // The first matching prefix wins: start, then stop, then success, then error or result.
        return if (readLine.startsWith(mandatory.start)) {
            // A start line resets the shared operation to code -1 with empty data, so a later
            // success or result line must overwrite it.
            ResultData.operation = OperationData(runningState, ResultConst.FAIL, "")
            Analyzed.WAIT
        } else if (readLine.startsWith(mandatory.stop)) {
            return Analyzed.OK
        } else if (readLine.startsWith(mandatory.success)) {
            try {
                // The payload is the second space-separated token. A line with fewer than two
                // tokens returns FAIL.
                val response = removeACK(readLine, mandatory.success).split(" ")
                ResultData.operation = OperationData(runningState, ResultConst.SUCCESS, response[1])
                Analyzed.WAIT
            } catch (ex: Exception) {
                Analyzed.FAIL
            }
        } else {
            // The error text is checked before the result text, so a line holding both is parsed
            // from the error part.
            val result = if (readLine.contains(mandatory.error)) {
                removeACK(readLine, mandatory.error)
            } else if (readLine.contains(mandatory.result)) {
                removeACK(readLine, mandatory.result)
            } else {
                "UNKNOWN"
            }
            if (result.contains("UNKNOWN")) {
                return Analyzed.FAIL
            }

            try {
                // Handle response result contains, example => 12345678 00
                val data = result.split(" ")
                // The code after the space is hex. "12345678 1A" stores data "12345678" with code
                // 26.
                ResultData.operation = OperationData(runningState, data[1].toInt(16), data[0])
            } catch (ex: Exception) {
                return Analyzed.FAIL
            }

            return Analyzed.WAIT
        }
    }

    // Handles the analysis of inventory data.
    private fun analyzerInventory(readLine: String): Analyzed {
        return when {
            // Check if the readLine starts with "<I0fT"
            readLine.startsWith("<I0fT") -> {
                // Extract the relevant part of the string after "<I0fT"
                val extractedValue = removeACK(readLine, "<I0fT")

                // Apply the regex to the extracted string
                val matchResult = regexPattern.find(extractedValue)

                // If a match is found, extract groups
                matchResult?.let { result ->
                    val epc = result.groupValues[1]  // EPC value
                    // Optional groups that did not match come back as empty strings. The checks
                    // below rely on that, not on null.
                    val rssi = result.groupValues[2]       // RSSI value
                    val frequency = result.groupValues[3]  // Frequency value
                    val checksum = result.groupValues[4]   // Checksum value

                    // The model's readLine holds only the EPC, not the raw line.
                    var inventoryData = InventoryData.default().copy(readLine = epc)

                    if (rssi.isNotEmpty()) {
                        val rssiDecimal = try {
                            // RSSI is read as an unsigned 16-bit hex value in tenths. "01F4" is
                            // 500, which gives 50.0. A value that can't be parsed becomes 0.0
                            // rather than failing the line.
                            rssi.toUShort(16).toDouble() / 10.0  // Convert RSSI to decimal
                        } catch (e: Exception) {
                            0.0
                        }
                        inventoryData = inventoryData.copy(rssi = rssiDecimal)
                    }

                    if (frequency.isNotEmpty()) {
                        inventoryData = inventoryData.copy(frequency = frequency)
                    }

                    if (checksum.isNotEmpty()) {
                        inventoryData = inventoryData.copy(checksum = checksum)
                    }

                    // With no mask, every tag is reported.
                    if (SelectMask.MASK.isEmpty()) {
                        _onInventoryResultChanged?.onInventoryResultChanged(inventoryData)
                        return Analyzed.WAIT
                    }
                    // Tags that fail the mask are dropped without notice. Inventory still keeps
                    // waiting for more lines.
                    if (compareWithMask(inventoryData.readLine)) {
                        _onInventoryResultChanged?.onInventoryResultChanged(inventoryData)
                        return Analyzed.WAIT
                    } else {
                        return Analyzed.WAIT
                    }
                }

                // If no match is found, print a message
                println("No match found")
                // An unparsable tag line does not end the inventory.
                Analyzed.WAIT
            }
            // This marker ends the inventory. Every other line keeps it running.
            readLine.startsWith("<I03A") -> {
                Analyzed.OK
            }
            readLine.startsWith("<I0fA") -> {
                Analyzed.WAIT
            }
            else -> {
                // Default case: return WAIT
                Analyzed.WAIT
            }
        }
    }

    // Handles the analysis of various configurations.
    private fun analyzerConfiguration(readLine: String, config: Config): Analyzed {
        Log.d(TAG, "Communicator: analyzerConfiguration clear 1")
        // Shared results are cleared first, so a value or code from an earlier command can't leak
        // into this one. Any line returns OK. A line without the expected marker leaves the
        // results empty.
        ResultData.clear()
        // Check if the line contains the expected config identifier
        if (readLine.contains("<IG${config.char}V")) {
            // Extract value using removeACK function
            val value = removeACK(readLine, "<IG${config.char}V")
            // Store the extracted value as a string in ResultData
            ResultData.value = value
        } else if (readLine.contains("<IS${config.char}V")) {
            // Set ResultData.code = 1 if the line contains '<IS<CHAR>V'
            ResultData.code = ResultConst.SUCCESS
        } else {
            // Clear ResultData if neither condition is met
            Log.d(TAG, "Communicator: analyzerConfiguration clear 2")
            ResultData.clear()
        }
        // Return the status of the analysis
        return Analyzed.OK
    }

    // Function to convert a hex character to bits (as a list of booleans)
    private fun hexCharToBits(hexChar: Char): List<Boolean> {
        val value = hexChar.toString().toInt(16)
        // Bits come out most significant first, so 'A' (10) gives [true, false, true, false]. A
        // non-hex character throws NumberFormatException.
        return (3 downTo 0).map { (value and (1 shl it)) != 0 }
    }

    // Function to convert a hex string into a binary bit list
    private fun hexStringToBitList(hex: String): List<Boolean> {
        return hex.flatMap { hexCharToBits(it) }
    }

    // Function to compare the specific bits of data with the select mask
    private fun compareWithMask(
        dataHex: String
    ): Boolean {
        val maskHex = SelectMask.MASK

        // The pointer is shifted back by 16 bits before indexing the EPC bits, so a POINTER of 32
        // compares starting at bit 16 of the EPC. A tag whose bits don't reach from the pointer to
        // the end of the mask does not match.
        val bitPointer = SelectMask.POINTER.toInt() - 16

        // Convert hex strings to binary bit lists
        val dataBits = hexStringToBitList(dataHex)
        val maskBits = hexStringToBitList(maskHex)
        if (bitPointer < 0 || bitPointer + maskBits.size > dataBits.size)
            return false

        // Extract specific bits from the data at the given pointer
        val dataBitsToCompare = dataBits.subList(bitPointer, bitPointer + maskBits.size)

        // Compare the extracted data bits with the mask bits
        return dataBitsToCompare == maskBits
    }

    // Checks for ACKs based on the current state.
    private fun analyzerCheckedACK(readLine: String, runningState: RunningState): Analyzed {
        return when (runningState) {
            RunningState.REBOOT -> {
                ResultData.code =
                    if (readLine.contains(">start")) ResultConst.SUCCESS else ResultConst.FAIL
                Analyzed.OK
            }

            RunningState.HOPPING -> {
                // OK is returned whatever the line holds. Success or failure is carried only by
                // code: 1 or -1.
                ResultData.code = if (readLine.contains("<IEoA")) ResultConst.SUCCESS else ResultConst.FAIL
                Analyzed.OK
            }

            RunningState.REGION_FREQUENCIES -> {
                // Lines after the start marker are gathered until the end marker. The start marker
                // clears earlier entries.
                if (readLine.contains(">IEDS  :S")) {
                    Log.d(TAG, "Communicator: analyzerCheckedACK clear")
                    ResultData.clear()
                    Analyzed.WAIT
                } else if (readLine.contains(">IEDS  :E")) {
                    Analyzed.OK
                } else {
                    ResultData.collection.add(readLine)
                    Analyzed.WAIT
                }
            }

            RunningState.PROTECTED_MODULATION -> {
                ResultData.code = if (readLine.contains("<IEcA") ||
                    readLine.contains("<IE3A")
                ) ResultConst.SUCCESS else ResultConst.FAIL // Check for 'c' and '3'
                Analyzed.OK
            }

            RunningState.CW_POWER -> {
                ResultData.code = if (readLine.contains("<IEpA:")) ResultConst.SUCCESS else ResultConst.FAIL
                Analyzed.OK
            }

            RunningState.FREQUENCY -> {
                ResultData.code = if (readLine.contains("<IEnA")) ResultConst.SUCCESS else ResultConst.FAIL
                Analyzed.OK
            }

            else -> {
                ResultData.code = ResultConst.FAIL
                Analyzed.OK
            }
        }
    }

    // Analyzes configuration responses for MCU.
    private fun analyzerGetMcu(readLine: String): Analyzed {
        // A reply without "<pmspv" still completes with an empty value.
        ResultData.value = if (readLine.contains("<pmspv")) removeACK(
            readLine, "<pmspv"
        ) else ""
        return Analyzed.OK
    }

    // Analyzes set commands for MCU.
    private fun analyzerSetMcu(readLine: String): Analyzed {
        Log.d(TAG, "analyzerSetMcu: ")
        // Any line containing "E00" counts as success.
        ResultData.code = if (readLine.contains("E00")) ResultConst.SUCCESS else ResultConst.FAIL
        return Analyzed.OK
    }

    // Removes the ACK portion from a line of data.
    @Synchronized
    private fun removeACK(line: String, ack: String): String {
        // Every occurrence of ack is removed, not only a leading one.
        return line.replace(ack, "")
    }
}
