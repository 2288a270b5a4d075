/*
 * Runs a single shared link to an RFID reader over either a UART serial port or Bluetooth, and
 * turns the reader's replies into state, trigger, battery and result notifications. Commands go
 * out through sendBuffers, which wakes the reader when needed, records the running state, clears
 * the last result and writes to the transport chosen by the connection case. Both transports pass
 * every received line to onReadPacket, which handles suspend, power-off, trigger and battery
 * notifications itself and gives the rest to DataAnalyzer. The analyzer's verdict either releases
 * ResultData, arms a 10-second failure timeout, or releases it and sends a stop, while callers
 * block in ResultData.wait. Until the connect state is CONNECTED, only the "<pmsprE00"
 * acknowledgement is acted on.
 */
package device.sdk.rfid.data.source

import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import device.common.SerialPort
import device.sdk.Control
import device.sdk.rfid.RFIDController
import device.sdk.rfid.consts.ResultConst
import device.sdk.rfid.consts.ResultData
import device.sdk.rfid.consts.enums.DataType
import device.sdk.rfid.data.enums.state.Analyzed
import device.sdk.rfid.data.enums.state.ConnectState
import device.sdk.rfid.data.enums.state.RunningState
import device.sdk.rfid.data.enums.value.ConnectionCase
import device.sdk.rfid.data.enums.value.TriggerEvent
import device.sdk.rfid.data.listener.OnBatteryStatusChangedListener
import device.sdk.rfid.data.listener.OnInventoryResultChangedListener
import device.sdk.rfid.data.listener.OnStateChangedListener
import device.sdk.rfid.data.listener.OnTriggerEventChangedListener
import device.sdk.rfid.data.source.data.MI900ME
import device.sdk.rfid.data.utils.DataParse
import device.sdk.rfid.data.utils.Utils

import java.util.regex.Pattern

class Communicator {
    companion object {
        private val TAG = Communicator::class.simpleName
        /**
         * The instance is built when the companion is first used, so its init, and any exception
         * from registerSerialPort, happens on the first instance() call.
         */
        private val communicator: Communicator = Communicator()
        fun instance(): Communicator { return communicator }

        /**
         * sendBuffers waits on _locker for up to 3000 ms after a wake-up and then sleeps 500 ms,
         * about 3.5 s before a woken command goes out.
         */
        private const val WAKEUP_DELAY = 3000L
        private const val WAKEUP_DELAY_SHORT = 500L

        /**
         * A battery packet such as "<pmspnbtib80,c1" loses its prefix and is split on commas into
         * items like "b80" and "c1", each tagged by one of these letters.
         */
        private const val NOTIFY_SPLIT = ","
        private const val NOTIFY_LEVEL = "b"
        private const val NOTIFY_CHARGE_STATUS = "c"
        private const val NOTIFY_VOLTAGE = "v"
        private const val NOTIFY_TEMPERATURE = "t"

        /**
         * Five zero bytes sent ahead of a command to bring the reader out of suspend.
         */
        private val CMD_WAKEUP: ByteArray = byteArrayOf(0x0, 0x0, 0x0, 0x0, 0x0)
        private val CMD_LAUNCH_BEEP: ByteArray = ">pmspabep1\r\n".toByteArray()
    }

    /**
     * Held for the whole of sendBuffers and used as the wait object for the wake-up delay.
     */
    private val _locker: Object = Object()
    /**
     * Bound to its own thread, so the timeout failure's wake-up and wait never block the main thread.
     */
    private val _timeoutHandler: Handler = Handler(HandlerThread("$TAG").apply { start() }.looper)
    private val _analyzer: DataAnalyzer = DataAnalyzer()
    /**
     * Last command kind sent; SLEEP forces a wake-up in sendBuffers, and the analyzer and timeout
     * logic judge replies against it.
     */
    private var _runningState: RunningState = RunningState.WAIT
    /**
     * Selects the transport for every write; NONE makes writes silently do nothing.
     */
    private var _connectionCase: ConnectionCase = ConnectionCase.NONE
    private var _connectState: ConnectState = ConnectState.DISCONNECTED
    // Packets that are ignored instead of being passed to the analyzer
    private val _exceptAnalyzer: List<String> = listOf(
        "<S0f",
        "<pmsE00",
        "<pmspnmps0",
        "<pmspnmps1",
    )

    /**
     * Set only when UART is enabled at construction; _bluetoothManager is set only by
     * connectToBluetooth.
     */
    private lateinit var _serialPort: SerialPort
    private lateinit var _wiredManager: WiredManager
    private lateinit var _bluetoothManager: BluetoothManager

    private var _onStateChanged: OnStateChangedListener? = null
    private var _onTriggerEventChanged: OnTriggerEventChangedListener? = null
    private var _onBatteryStatusChanged: OnBatteryStatusChangedListener? = null
    private var _onInventoryResultChangedListener: OnInventoryResultChangedListener? = null

    init {
        if (Utils.isEnabledUart())
            registerSerialPort()
    }

    /**
     * Also handed to the analyzer, which produces inventory results from the packets it parses.
     */
    fun setOnInventoryResultChangedListener(listener: OnInventoryResultChangedListener?) {
        _onInventoryResultChangedListener = listener
        _analyzer.setOnInventoryResultChangedListener(listener)
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener?) { _onStateChanged = listener }
    fun setOnBatteryStatusChangedListener(listener: OnBatteryStatusChangedListener?) { _onBatteryStatusChanged = listener }
    fun setOnTriggerEventChangedListener(listener: OnTriggerEventChangedListener?) { _onTriggerEventChanged = listener }

    /**
     * With no active connection this returns without changing any state.
     */
    fun disconnect() {
        when (_connectionCase) {
            ConnectionCase.NONE -> {}
            ConnectionCase.WIRED -> disconnectToWired()
            ConnectionCase.BT -> disconnectToBluetooth()
        }
    }

    /**
     * Each call builds a new BluetoothManager in place of any earlier one; the connection case is
     * set later through its callback, not here.
     */
    fun connectToBluetooth(device: BluetoothDevice) {
        setConnectState(ConnectState.CONNECTING)
        _bluetoothManager = BluetoothManager(
            onReadLine = { onReadPacket(readPacket = it) },
            onConnectStateChanged = { setConnectState(connectState = it) },
            onConnectionCaseChanged = { setConnectionCase(cc = it) },
        )

        _bluetoothManager.connect(device)
    }

    /**
     * Returns without a state change if connectToBluetooth was never called.
     */
    fun disconnectToBluetooth() {
        if (!this::_bluetoothManager.isInitialized)
            return

        setConnectState(ConnectState.DISCONNECTING)
        _bluetoothManager.disconnect()
    }

    fun connectToWired() {
        setConnectState(ConnectState.CONNECTING)

        if (this::_wiredManager.isInitialized) {
            // Set before sending so sendBuffers routes the beep and wake-up bytes to the wired
            // manager.
            setConnectionCase(ConnectionCase.WIRED)
            sendBuffers(CMD_LAUNCH_BEEP, RunningState.LAUNCH, isWakeUp = true)

            // While not yet CONNECTED, onReadPacket sets the code to SUCCESS and releases the wait
            // when it sees "<pmsprE00"; any other code or a timeout ends in FAIL.
            val code: Int = ResultData.wait(DataType.CODE, RFIDController.PROTOCOL_TIMEOUT) as Int
            if (code == ResultConst.SUCCESS) {
                setConnectState(ConnectState.CONNECTED)
                return
            }

            setConnectState(ConnectState.FAIL)
            return
        }

        // Reached when UART was not enabled at construction, so no serial port exists.
        setConnectState(ConnectState.FAIL)
    }

    fun disconnectToWired() {
        setConnectState(ConnectState.DISCONNECTING)
        if (this::_wiredManager.isInitialized) {
            // The result of this beep is waited on for up to 5000 ms but ignored; the state
            // becomes DISCONNECTED either way.
            sendBuffers(CMD_LAUNCH_BEEP, RunningState.LAUNCH, isWakeUp = true)

            ResultData.wait(DataType.CODE, 5000)
            setConnectionCase(ConnectionCase.NONE)
            setConnectState(ConnectState.DISCONNECTED)
            return
        }

        setConnectState(ConnectState.FAIL)
    }

    /**
     * Locks both this and _locker. _locker.wait releases only _locker, so onReadPacket, also
     * synchronized on this, cannot run during the wake-up delay.
     */
    @Synchronized fun sendBuffers(bytes: ByteArray, runningState: RunningState, isWakeUp: Boolean = false) {
        synchronized(_locker) {
            // Wake the reader up first and give it time before sending the actual command
            if ((_runningState == RunningState.SLEEP) || isWakeUp) {
                when (_connectionCase) {
                    ConnectionCase.NONE -> {}
                    ConnectionCase.WIRED -> _wiredManager.write(CMD_WAKEUP)
                    ConnectionCase.BT -> _bluetoothManager.write(bytes = CMD_WAKEUP)
                }

                _locker.wait(WAKEUP_DELAY)

                Thread.sleep(WAKEUP_DELAY_SHORT)
            }

            // The state is set before the write so the reply is analyzed against the new command.
            setRunningState(runningState)
            // The reply can come before the caller reaches ResultData.wait, so the last result is
            // cleared before the command goes out. A stop is never awaited, and after a failure it
            // leaves the released result to its waiter.
            if (runningState != RunningState.STOP)
                ResultData.clear()

            when (_connectionCase) {
                ConnectionCase.NONE -> {}
                ConnectionCase.WIRED -> _wiredManager.write(bytes)
                ConnectionCase.BT -> _bluetoothManager.write(bytes)
            }
        }
    }

    /**
     * Writes straight to Bluetooth with no wake-up or state change, so it must only be called
     * after connectToBluetooth.
     */
    @Synchronized fun write(bytes: ByteArray) { _bluetoothManager.write(bytes) }

    @Synchronized fun write(data: Int) { _bluetoothManager.write(data) }

    /**
     * Notifies the listener on every call, even when the state does not change.
     */
    fun setRunningState(state: RunningState) {
        _runningState = state
        _onStateChanged?.onRunningState(_runningState)
        Log.d(TAG, "setRunningState: ${_runningState}")
    }

    /**
     * Turns on the 3.3 V expansion power if it reads "0", then picks the serial device node by
     * model. On Android 13 and later the port is opened at 1,000,000 baud; earlier versions pass
     * the same settings to the constructor. An unsupported model throws out of init.
     */
    private fun registerSerialPort() {
        val control = Control()
        if (control.getExpansion3p3vPower() == "0")
            control.setExpansion3p3vPower(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _serialPort = when {
                Build.MODEL.contains("PM95") -> SerialPort("/dev/ttyHS1")
                Build.MODEL.contains("PM84") -> SerialPort("/dev/ttyS1")
                Build.MODEL.contains("PM90") -> SerialPort("/dev/ttyMSM0")
                else -> throw(Exception("Not supported device"))
            }

            // A port that is already open is cleared before it is opened again.
            if (_serialPort.isOpened) {
                Log.d(TAG, "registerSerialPort: opened serial port clear")
                _serialPort.clear()
            } else {
                Log.d(TAG, "registerSerialPort: opened serial port clear")
            }

            _serialPort.openPort(1_000_000, 0, false)
        } else {
            _serialPort =
                if (Build.MODEL.contains("PM86"))
                    SerialPort("/dev/ttyMSM0", 1_000_000, 0, false)
                else if (Build.MODEL.contains("PM90")) {
                    SerialPort("/dev/ttyMSM0", 1_000_000, 0, false)
                } else
                    throw(Exception("Not supported device"))
        }

        _wiredManager = WiredManager(
            serialPort = _serialPort,
            onReadLine = { onReadPacket(readPacket = it) },
        )
        // From here every line read from the port goes to onReadPacket.
        _wiredManager.start()
    }

    private fun setConnectionCase(cc: ConnectionCase) { _connectionCase = cc }

    private fun setConnectState(connectState: ConnectState) {
        _connectState = connectState
        _onStateChanged?.onConnectState(_connectState)
    }

    private fun releaseSuspendMode() = setRunningState(RunningState.WAKE_UP)
    private fun intoSuspendMode() = setRunningState(RunningState.SLEEP)

    /**
     * The checks run in a fixed order. Any packet wakes the running state from SLEEP, then suspend
     * and power-off notices, trigger, ">start", battery and "<I03A" are handled before the
     * analyzer sees anything.
     */
    @Synchronized private fun onReadPacket(readPacket: String) {
        if (_connectState != ConnectState.CONNECTED) {
            // Taken while connecting and disconnecting, so the wired beep's acknowledgement
            // reaches ResultData even though the link is not CONNECTED.
            if (readPacket.contains("<pmsprE00")) {
                Log.d(TAG, "onReadPacket: You ever tried connecting? response packet PM protocol, $readPacket, $_runningState")
                ResultData.code = ResultConst.SUCCESS
                analyzedOK()
            } else
                Log.d(TAG, "onReadPacket: Devices is disconnected, response packet is $readPacket, $_runningState")
            return
        }

        Log.d(TAG, "onReadPacket: $readPacket, onRunningState: $_runningState")

        if (_runningState == RunningState.SLEEP)
            releaseSuspendMode()

        if (readPacket.contains("<pmspnmps1")) {
            intoSuspendMode()
            return
        }

        if (readPacket.contains("<pmspnmps2") || readPacket.contains("pwr=0")) {
            disconnect()
            return
        }

        if (readPacket.contains("\$t="))
            return analyzerTrigger(readPacket)

        // ">start" lines are dropped unless a reboot is in progress.
        if (_runningState != RunningState.REBOOT && readPacket.contains(">start"))
            return

        if (readPacket.contains("<pmspnbti"))
            return analyzerHardwareEvent(readPacket)

        if (readPacket.contains("<I03A")) {
            analyzedOK()
            return
        }

        // An exact match against the list, unlike the substring checks above.
        if (_exceptAnalyzer.contains(readPacket))
            return

        when (_analyzer.analyzed(readPacket, _runningState)) {
            Analyzed.OK -> analyzedOK()
            Analyzed.WAIT -> analyzedWait()
            Analyzed.FAIL -> analyzedFailed()
        }
    }

    private fun analyzedOK() {
        // Cancels any pending timeout so it cannot fire after the result is released.
        _timeoutHandler.removeCallbacksAndMessages(null)
        ResultData.release()
    }

    /**
     * Every WAIT verdict restarts the timer, so in states other than WAIT, STOP and INVENTORY a
     * failure fires 10 s after the last intermediate reply. Those three states may wait without
     * limit.
     */
    private fun analyzedWait() {
        _timeoutHandler.removeCallbacksAndMessages(null)
        when (_runningState) {
            RunningState.WAIT, RunningState.STOP, RunningState.INVENTORY -> {}
            else -> _timeoutHandler.postDelayed({ analyzedFailed() }, 10000)
        }
    }

    /**
     * Runs either on the packet thread or on the timeout thread. The STOP it sends does not clear
     * ResultData, so the waiter still sees the released result.
     */
    private fun analyzedFailed() {
        _timeoutHandler.removeCallbacksAndMessages(null)
        ResultData.release()
        sendBuffers(MI900ME.stop, RunningState.STOP)
    }

    /**
     * Collects each "t=<digits>" match, with the last one winning. "$t=3" gives SCANNER_PRESS, and
     * a missing or unparsable value gives RFID_RELEASE.
     */
    private fun analyzerTrigger(readPacket: String) {
        val pattern = "(t)=(\\d+)"
        val matcher = Pattern.compile(pattern).matcher(readPacket)

        val map: HashMap<String, Int> = hashMapOf()
        while(matcher.find()) {
            val key: String? = matcher.group(1)
            val value: Int? = matcher.group(2)?.toIntOrNull()
            if ((key != null) && (value != null))
                map[key] = value
        }

        val event: TriggerEvent = when (map["t"]) {
            1 -> TriggerEvent.RFID_PRESS
            2 -> TriggerEvent.SCANNER_RELEASE
            3 -> TriggerEvent.SCANNER_PRESS
            else -> TriggerEvent.RFID_RELEASE
        }
        Log.d(TAG, "analyzerTrigger: triggerEvent=${event}")
        _onTriggerEventChanged?.onTriggerEventChanged(triggerEvent = event)
    }

    /**
     * For "<pmspnbtib80,c1,v4100" the level gets "80", the charge status "1" and the voltage
     * "4100". Unknown items are skipped, and the whole remainder also goes to
     * onBatteryNotificationChanged.
     */
    private fun analyzerHardwareEvent(readPacket: String) {
        val value = readPacket.replace("<pmspnbti", "")
        val items = value.split(NOTIFY_SPLIT)
        for (item in items) {
            when {
                item.startsWith(NOTIFY_CHARGE_STATUS) -> {
                    // replace removes every occurrence of the tag letter, not only the leading
                    // one.
                    val status: String = item.replace(NOTIFY_CHARGE_STATUS, "")
                    val chargeStatus: String = DataParse.parseChargeStatus(status)
                    _onBatteryStatusChanged?.onChargeStatusChanged(chargeStatus)
                }
                item.startsWith(NOTIFY_LEVEL) -> {
                    val level: String = item.replace(NOTIFY_LEVEL, "")
                    val batteryLevel: String = DataParse.parseLevel(level)
                    _onBatteryStatusChanged?.onLevelChanged(batteryLevel)
                }
                item.startsWith(NOTIFY_VOLTAGE) -> {
                    val voltage: String = item.replace(NOTIFY_VOLTAGE, "")
                    val batteryVoltage: String = DataParse.parseVoltage(voltage)
                    _onBatteryStatusChanged?.onVoltageChanged(batteryVoltage)
                }
                item.startsWith(NOTIFY_TEMPERATURE) -> {
                    val temperature: String = item.replace(NOTIFY_TEMPERATURE, "")
                    val batteryTemperature: String = DataParse.parseTemperature(temperature)
                    _onBatteryStatusChanged?.onTemperatureChanged(batteryTemperature)
                }
            }
        }

        _onBatteryStatusChanged?.onBatteryNotificationChanged(value)
    }
}
