/*
 * Exposes a handheld reader's tag operations and its settings as blocking calls over one shared
 * Communicator. Most methods follow the same path. MI900ME.Companion or MCU.Companion builds a
 * byte frame, and sendBuffers sends it tagged with a RunningState. ResultData.wait then returns
 * the reply as a String, an Integer code, an OperationData or a List, chosen by the DataType
 * passed in. Connection, listener, inventory, stop, raw write and rebootMCU calls only hand work
 * to the communicator and return without waiting. Masked tag calls and the pointer calls also
 * write static fields of SelectMask, which stay set after the call returns.
 */
package device.sdk.rfid;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

import device.sdk.rfid.consts.DeviceConst;
import device.sdk.rfid.consts.RFIDConst;
import device.sdk.rfid.consts.ResultConst;
import device.sdk.rfid.consts.ResultData;
import device.sdk.rfid.consts.SelectMask;
import device.sdk.rfid.consts.enums.DataType;
import device.sdk.rfid.data.enums.state.RunningState;
import device.sdk.rfid.data.enums.value.Config;
import device.sdk.rfid.data.listener.OnBatteryStatusChangedListener;
import device.sdk.rfid.data.listener.OnInventoryResultChangedListener;
import device.sdk.rfid.data.listener.OnStateChangedListener;
import device.sdk.rfid.data.listener.OnTriggerEventChangedListener;
import device.sdk.rfid.data.source.Communicator;
import device.sdk.rfid.data.source.data.MCU;
import device.sdk.rfid.data.source.data.MI900ME;
import device.sdk.rfid.data.utils.DataParse;
import device.sdk.rfid.model.OperationData;

import java.util.List;

public class RFIDController {

    private final static String TAG = RFIDController.class.getSimpleName();
    /**
     * Wait limit for tag read, write, kill and lock, for the region frequency list, for reboot and
     * for both factory resets. It is two and a half times PROTOCOL_TIMEOUT, in whatever unit
     * ResultData.wait takes.
     */
    private final static Long MANDATORY_TIMEOUT = 5000L;
    /**
     * Wait limit for reading or writing a single setting. Because it is public, code outside this
     * class can wait with the same limit.
     */
    public final static Long PROTOCOL_TIMEOUT = 2000L;

    /**
     * Every frame in this class goes out through this one communicator, always with false as the
     * third sendBuffers argument. The communicator also holds the connection and the listeners
     * registered below.
     */
    private final Communicator _communicator;

    /**
     * Built when the class loads. The constructor is public too, so callers can create more
     * controllers, and each one fetches its communicator from Communicator.Companion.instance().
     */
    private static final RFIDController instance = new RFIDController();

    public static RFIDController getInstance() {
        return instance;
    }

    public RFIDController() {
        this._communicator = Communicator.Companion.instance();
    }

    /**
     * The build's version name, never read from the device.
     */
    public String getVersionOfSDK() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Only starts the wired link. Success or failure is not returned here, and any report of it
     * comes from the communicator, for example through the state listener.
     */
    public void connect() {
        _communicator.connectToWired();
    }

    /**
     * Bluetooth counterpart of connect(), passing the device through unchanged.
     */
    public void connect(BluetoothDevice device) {
        _communicator.connectToBluetooth(device);
    }

    /**
     * Of the three disconnect calls, this one names no link type and leaves it to the communicator
     * to choose what to close.
     */
    public void disconnect() {
        _communicator.disconnect();
    }

    public void disconnectToBluetooth() {
        _communicator.disconnectToBluetooth();
    }

    public void disconnectToWired() {
        _communicator.disconnectToWired();
    }

    public void setOnInventoryResultChangedListener(@Nullable OnInventoryResultChangedListener listener) {
        _communicator.setOnInventoryResultChangedListener(listener);
    }

    public void setOnStateChangedListener(@Nullable OnStateChangedListener listener) {
        _communicator.setOnStateChangedListener(listener);
    }

    public void setOnBatteryStatusChangedListener(@Nullable OnBatteryStatusChangedListener listener) {
       _communicator.setOnBatteryStatusChangedListener(listener);
    }

    public void setOnTriggerEventChangedListener(@Nullable OnTriggerEventChangedListener listener) {
        _communicator.setOnTriggerEventChangedListener(listener);
    }

    /**
     * Sends the inventory frame and returns at once without ResultData.wait, so this call yields
     * no tag data. stop() sends the matching stop frame.
     */
    public void inventory() {
        byte[] buffers = MI900ME.Companion.inventory();
        _communicator.sendBuffers(buffers, RunningState.INVENTORY, false);
    }

    public void inventory(String tagData) {
        // The filter is stored in the static SelectMask.MASK before the frame is built, and it
        // stays there after the call. Each masked overload in this class overwrites it the same
        // way, so the field always holds the most recent filter given.
        SelectMask.MASK = tagData;
        byte[] buffers = MI900ME.Companion.inventory(tagData);
        _communicator.sendBuffers(buffers, RunningState.INVENTORY, false);
    }

    @Deprecated
    public void inventorySingle() {
        // Deprecated, but it still sends its frame under RunningState.INVENTORY and also returns
        // without waiting.
        byte[] buffers = MI900ME.Companion.inventorySingle();
        _communicator.sendBuffers(buffers, RunningState.INVENTORY, false);
    }

    public void stop() {
        // Sent under RunningState.STOP with no wait, so the call returns before the reader has
        // necessarily stopped.
        byte[] buffers = MI900ME.Companion.getStop();
        _communicator.sendBuffers(buffers, RunningState.STOP, false);
    }

    public OperationData readTag(String memBank, String startPtr, String length) {
        // memBank, startPtr and length reach the frame builder as strings, unchecked here. The
        // reply is awaited with MANDATORY_TIMEOUT and cast to OperationData. A null from wait
        // passes the cast and is returned as null.
        byte[] buffers = MI900ME.Companion.read(memBank, startPtr, length);
        _communicator.sendBuffers(buffers, RunningState.READ, false);
        return (OperationData) ResultData.wait(DataType.OPERATION, MANDATORY_TIMEOUT);
    }

    public OperationData readTag(String memBank, String startPtr, String length, String tagData) {
        // Same flow as the three-argument read, but tagData is first saved to SelectMask.MASK and
        // is also passed to the frame builder.
        SelectMask.MASK = tagData;
        byte[] buffers = MI900ME.Companion.read(memBank, startPtr, length, tagData);
        _communicator.sendBuffers(buffers, RunningState.READ, false);
        return (OperationData) ResultData.wait(DataType.OPERATION, MANDATORY_TIMEOUT);
    }

    public OperationData writeTag(String memBank, String startPtr, String writeData) {
        // Sent under RunningState.WRITE. The result arrives the same way as for readTag, as an
        // OperationData awaited for up to MANDATORY_TIMEOUT.
        byte[] buffers = MI900ME.Companion.write(memBank, startPtr, writeData);
        _communicator.sendBuffers(buffers, RunningState.WRITE, false);
        return (OperationData) ResultData.wait(DataType.OPERATION, MANDATORY_TIMEOUT);
    }

    public OperationData writeTag(String memBank, String startPtr, String writeData, String tagData) {
        // The filter is recorded before building, exactly as in the masked read.
        SelectMask.MASK = tagData;
        byte[] buffers = MI900ME.Companion.write(memBank, startPtr, writeData, tagData);
        _communicator.sendBuffers(buffers, RunningState.WRITE, false);
        return (OperationData) ResultData.wait(DataType.OPERATION, MANDATORY_TIMEOUT);
    }

    // Reserved memory bank, word 2
    public OperationData writeAccessPassword(String accessPwd) {
        // Delegates to writeTag with a fixed start word, so the timeout, RunningState.WRITE and
        // return type are those of a plain write. This writes tag memory, unlike
        // setAccessPassword, which changes a reader setting through setConfig.
        return writeTag(RFIDConst.RESERVED, "2", accessPwd);
    }

    public OperationData writeAccessPassword(String accessPwd, String tagData) {
        // SelectMask.MASK is set here and set again inside writeTag, both times to the same value.
        SelectMask.MASK = tagData;
        return writeTag(RFIDConst.RESERVED, "2", accessPwd, tagData);
    }

    // Reserved memory bank, word 0
    public OperationData writeKillPassword(String killPassword) {
        // Same delegation as writeAccessPassword, only with start word "0" in the reserved bank.
        return writeTag(RFIDConst.RESERVED, "0", killPassword);
    }

    public OperationData writeKillPassword(String killPassword, String tagData) {
        SelectMask.MASK = tagData;
        return writeTag(RFIDConst.RESERVED, "0", killPassword, tagData);
    }

    public OperationData killTag(String killPassword) {
        // Kill has its own frame builder and RunningState.KILL, but returns its result the same
        // way as the read and write calls.
        byte[] buffers = MI900ME.Companion.kill(killPassword);
        _communicator.sendBuffers(buffers, RunningState.KILL, false);
        return (OperationData) ResultData.wait(DataType.OPERATION, MANDATORY_TIMEOUT);
    }

    public OperationData killTag(String killPassword, String tagData) {
        // The masked kill records tagData in SelectMask.MASK before building, like the other
        // masked calls.
        SelectMask.MASK = tagData;
        byte[] buffers = MI900ME.Companion.kill(killPassword, tagData);
        _communicator.sendBuffers(buffers, RunningState.KILL, false);
        return (OperationData) ResultData.wait(DataType.OPERATION, MANDATORY_TIMEOUT);
    }

    public OperationData lockTag(String memMask, String actionMask) {
        // memMask and actionMask go to the builder as strings, unchecked here. The outcome comes
        // back as OperationData within MANDATORY_TIMEOUT.
        byte[] buffers = MI900ME.Companion.lock(memMask, actionMask);
        _communicator.sendBuffers(buffers, RunningState.LOCK, false);
        return (OperationData) ResultData.wait(DataType.OPERATION, MANDATORY_TIMEOUT);
    }

    public OperationData lockTag(String memMask, String actionMask, String tagData) {
        // The masked lock first overwrites SelectMask.MASK with tagData, as the other masked calls
        // do.
        SelectMask.MASK = tagData;
        byte[] buffers = MI900ME.Companion.lock(memMask, actionMask, tagData);
        _communicator.sendBuffers(buffers, RunningState.LOCK, false);
        return (OperationData) ResultData.wait(DataType.OPERATION, MANDATORY_TIMEOUT);
    }

    public String getVersionOfRFID() {
        // Setting reads from here on wait only PROTOCOL_TIMEOUT and cast the reply to String,
        // whatever text the reader returned.
        byte[] buffers = MI900ME.Companion.getConfig(Config.RFID_VERSION);
        _communicator.sendBuffers(buffers, RunningState.RFID_FIRMWARE, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public String getPower() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.POWER);
        _communicator.sendBuffers(buffers, RunningState.POWER, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setPower(String newValue) {
        // A setter returns the reply's Integer unboxed to int. The reply must therefore be an
        // Integer, and a null would throw NullPointerException on unboxing. Callers compare the
        // code with ResultConst.SUCCESS or FAIL.
        byte[] buffers = MI900ME.Companion.setConfig(Config.POWER, newValue);
        _communicator.sendBuffers(buffers, RunningState.POWER, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getLinkProfile() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.LINK_PROFILE);
        _communicator.sendBuffers(buffers, RunningState.LINK_PROFILE, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setLinkProfile(String newValue) {
        // newValue is passed to setConfig as text, with no range check here. The same holds for
        // every String setter in this class.
        byte[] buffers = MI900ME.Companion.setConfig(Config.LINK_PROFILE, newValue);
        _communicator.sendBuffers(buffers, RunningState.LINK_PROFILE, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getStartQ() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.START_Q);
        _communicator.sendBuffers(buffers, RunningState.START_Q, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setStartQ(String newValue) {
        // Start, minimum and maximum Q are three separate settings. Nothing here checks that
        // minimum ≤ start ≤ maximum.
        byte[] buffers = MI900ME.Companion.setConfig(Config.START_Q, newValue);
        _communicator.sendBuffers(buffers, RunningState.START_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getMinQ() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.MIN_Q);
        _communicator.sendBuffers(buffers, RunningState.MIN_Q, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setMinQ(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.MIN_Q, newValue);
        _communicator.sendBuffers(buffers, RunningState.MIN_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getMaxQ() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.MAX_Q);
        _communicator.sendBuffers(buffers, RunningState.MAX_Q, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setMaxQ(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.MAX_Q, newValue);
        _communicator.sendBuffers(buffers, RunningState.MAX_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isIncrementQ() {
        // Calls equals on the value from wait, so the result is true only for RFIDConst.ENABLE.
        // Any other text, including an empty string, gives false, and a null reply throws
        // NullPointerException.
        byte[] buffers = MI900ME.Companion.getConfig(Config.INCREMENT_Q);
        _communicator.sendBuffers(buffers, RunningState.INCREMENT_Q, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(RFIDConst.ENABLE);
    }

    public String getIncrementQ() {
        // Same query as isIncrementQ, but it returns the raw text instead of comparing it.
        byte[] buffers = MI900ME.Companion.getConfig(Config.INCREMENT_Q);
        _communicator.sendBuffers(buffers, RunningState.INCREMENT_Q, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableIncrementQ(boolean isEnabled) {
        // true sends RFIDConst.ENABLE and false sends RFIDConst.DISABLE. The String form below
        // sends the caller's text as given.
        byte[] buffers = MI900ME.Companion.setConfig(Config.INCREMENT_Q, isEnabled ? RFIDConst.ENABLE : RFIDConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.INCREMENT_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setIncrementQ(String isEnabled) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.INCREMENT_Q, isEnabled);
        _communicator.sendBuffers(buffers, RunningState.INCREMENT_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isDecrementQ() {
        // Decrement and fixed Q follow the same trio of calls as increment Q: a boolean test, a
        // raw getter and two setters.
        byte[] buffers = MI900ME.Companion.getConfig(Config.DECREMENT_Q);
        _communicator.sendBuffers(buffers, RunningState.DECREMENT_Q, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(RFIDConst.ENABLE);
    }

    public String getDecrementQ() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.DECREMENT_Q);
        _communicator.sendBuffers(buffers, RunningState.DECREMENT_Q, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableDecrementQ(boolean isEnabled) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.DECREMENT_Q, isEnabled ? RFIDConst.ENABLE : RFIDConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.DECREMENT_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setDecrementQ(String isEnabled) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.DECREMENT_Q, isEnabled);
        _communicator.sendBuffers(buffers, RunningState.DECREMENT_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isFixedQ() {
        // Same comparison as the other is-methods: only RFIDConst.ENABLE counts as true.
        byte[] buffers = MI900ME.Companion.getConfig(Config.FIXED_Q);
        _communicator.sendBuffers(buffers, RunningState.FIXED_Q, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(RFIDConst.ENABLE);
    }

    public String getFixedQ() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.FIXED_Q);
        _communicator.sendBuffers(buffers, RunningState.FIXED_Q, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableFixedQ(boolean isEnabled) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.FIXED_Q, isEnabled ? RFIDConst.ENABLE : RFIDConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.FIXED_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setFixedQ(String isEnabled) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.FIXED_Q, isEnabled);
        _communicator.sendBuffers(buffers, RunningState.FIXED_Q, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    // Search mode: "0" dual target, "1" single target A, "2" single target B
    public String getSearchMode() {
        // Makes two round trips in turn, dual target and then single target. Each can wait up to
        // PROTOCOL_TIMEOUT, so the call may take about twice that.
        String dualTarget = getDualTarget();
        String singleTarget = getSingleTarget();

        // If either reply is empty, the method reports "" rather than a mode worked out from one
        // setting alone.
        if(dualTarget.isEmpty() || singleTarget.isEmpty()) {
            return "";
        }

        // Dual is checked first, so an enabled dual target hides the single target value. Dual
        // ENABLE with single "1" still gives TARGET_DUAL. Otherwise single "0" gives
        // TARGET_SINGLE_A and "1" gives TARGET_SINGLE_B. Any other single value falls through to
        // "".
        if(dualTarget.equals(RFIDConst.ENABLE)) {
            return RFIDConst.TARGET_DUAL;
        }
        else if(singleTarget.equals("0")) {
            return RFIDConst.TARGET_SINGLE_A;
        }
        else if(singleTarget.equals("1")) {
            return RFIDConst.TARGET_SINGLE_B;
        }

        return "";
    }

    public int setSearchMode(String searchMode) {
        if(searchMode.equals(RFIDConst.TARGET_DUAL)) {
            // Dual mode only switches dual target on and leaves the stored single target as it
            // was.
            return setDualTarget(RFIDConst.ENABLE);
        }

        // disable dual target
        if(setDualTarget(RFIDConst.DISABLE) == ResultConst.FAIL) {
            return ResultConst.FAIL;
        }

        if(searchMode.equals(RFIDConst.TARGET_SINGLE_A)) {
            return setSingleTarget("0");
        }
        else if(searchMode.equals(RFIDConst.TARGET_SINGLE_B)) {
            return setSingleTarget("1");
        }

        // An unknown mode string returns FAIL, but by this point dual target has already been set
        // to disabled.
        return ResultConst.FAIL;
    }


    private String getDualTarget() {
        // Private helper used only by the search mode pair, sent under RunningState.DUAL_TARGET.
        byte[] buffers = MI900ME.Companion.getConfig(Config.DUAL_TARGET);
        _communicator.sendBuffers(buffers, RunningState.DUAL_TARGET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    private int setDualTarget(String dualState) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.DUAL_TARGET, dualState);
        _communicator.sendBuffers(buffers, RunningState.DUAL_TARGET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }


    private String getSingleTarget() {
        // The single target setting is tracked under RunningState.QUERY_TARGET, not under a state
        // named after the setting.
        byte[] buffers = MI900ME.Companion.getConfig(Config.SINGLE_TARGET);
        _communicator.sendBuffers(buffers, RunningState.QUERY_TARGET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    private int setSingleTarget(String singleState) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.SINGLE_TARGET, singleState);
        _communicator.sendBuffers(buffers, RunningState.QUERY_TARGET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getSession() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.SESSION);
        _communicator.sendBuffers(buffers, RunningState.SESSION, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setSession(String newValue) {
        // The session value is sent unchecked. setPointModileDefault uses this call with
        // RFIDConst.SESSION_1.
        byte[] buffers = MI900ME.Companion.setConfig(Config.SESSION, newValue);
        _communicator.sendBuffers(buffers, RunningState.SESSION, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getTarget() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.TARGET);
        _communicator.sendBuffers(buffers, RunningState.TARGET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setTarget(String newValue) {
        // Target, action and bank below are plain get/set pairs. Each uses its own Config key and
        // RunningState.
        byte[] buffers = MI900ME.Companion.setConfig(Config.TARGET, newValue);
        _communicator.sendBuffers(buffers, RunningState.TARGET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getAction() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.ACTION);
        _communicator.sendBuffers(buffers, RunningState.ACTION, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setAction(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.ACTION, newValue);
        _communicator.sendBuffers(buffers, RunningState.ACTION, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getBank() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.MEM_BANK);
        _communicator.sendBuffers(buffers, RunningState.BANK_MEMORY, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setBank(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.MEM_BANK, newValue);
        _communicator.sendBuffers(buffers, RunningState.BANK_MEMORY, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getPointer() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.POINTER);
        _communicator.sendBuffers(buffers, RunningState.POINTER, false);
        String pointer = (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);

        // A non-empty reply also refreshes the static SelectMask.POINTER. An empty reply leaves
        // the earlier value in place.
        if(!pointer.isEmpty()) {
            SelectMask.POINTER = pointer;
        }

        return pointer;
    }

    public int setPointer(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.POINTER, newValue);
        _communicator.sendBuffers(buffers, RunningState.POINTER, false);
        int resultCode = (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);

        // The cached pointer changes only on SUCCESS, so SelectMask.POINTER keeps the last value
        // the device accepted or reported. For example, setPointer("32") answered with FAIL leaves
        // it unchanged.
        if(resultCode == ResultConst.SUCCESS) {
            SelectMask.POINTER = newValue;
        }

        return resultCode;
    }

    public String getAccessPassword() {
        // Reads the reader's configured access password, a separate thing from the password stored
        // in a tag's reserved bank.
        byte[] buffers = MI900ME.Companion.getConfig(Config.PASSWORD);
        _communicator.sendBuffers(buffers, RunningState.PASSWORD, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setAccessPassword(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.PASSWORD, newValue);
        _communicator.sendBuffers(buffers, RunningState.PASSWORD, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getPacketOption() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.PACKET);
        _communicator.sendBuffers(buffers, RunningState.PACKET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setPacketOption(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.PACKET, newValue);
        _communicator.sendBuffers(buffers, RunningState.PACKET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public String getIdleTime() {
        // The deprecated settings below keep the same send-and-wait pattern and PROTOCOL_TIMEOUT
        // as the current ones.
        byte[] buffers = MI900ME.Companion.getConfig(Config.IDLE);
        _communicator.sendBuffers(buffers, RunningState.IDLE, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setIdleTime(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.IDLE, newValue);
        _communicator.sendBuffers(buffers, RunningState.IDLE, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public String getDuration() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.DURATION);
        _communicator.sendBuffers(buffers, RunningState.DURATION, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setDuration(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.DURATION, newValue);
        _communicator.sendBuffers(buffers, RunningState.DURATION, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public String getDwellTime() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.DWELL_TIME);
        _communicator.sendBuffers(buffers, RunningState.DWELL_TIME, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setDwellTime(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.DWELL_TIME, newValue);
        _communicator.sendBuffers(buffers, RunningState.DWELL_TIME, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public String getRegion() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.REGION);
        _communicator.sendBuffers(buffers, RunningState.REGION, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setRegion(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.REGION, newValue);
        _communicator.sendBuffers(buffers, RunningState.REGION, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public String getSuspend() {
        byte[] buffers = MI900ME.Companion.getConfig(Config.SUSPEND);
        _communicator.sendBuffers(buffers, RunningState.SUSPEND, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setSuspend(String newValue) {
        byte[] buffers = MI900ME.Companion.setConfig(Config.SUSPEND, newValue);
        _communicator.sendBuffers(buffers, RunningState.SUSPEND, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public List<String> getRegionFrequencies() {
        byte[] buffers = MI900ME.Companion.regionFrequencies();
        _communicator.sendBuffers(buffers, RunningState.REGION_FREQUENCIES, false);
        // The reply is cast unchecked to List<String>, and this call waits the longer
        // MANDATORY_TIMEOUT.
        return (List<String>) ResultData.wait(DataType.COLLECTION, MANDATORY_TIMEOUT);
    }

    @Deprecated
    public int setFrequency(String newValue) {
        // Frequency, protected modulation, hopping and CW power each use a dedicated MI900ME
        // builder instead of setConfig.
        byte[] buffers = MI900ME.Companion.frequency(newValue);
        _communicator.sendBuffers(buffers, RunningState.FREQUENCY, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setProtectModulation(Boolean isEnable) {
        // The boxed Boolean is passed to the builder as is, so a null reaches it unchanged.
        byte[] buffers = MI900ME.Companion.protectModulation(isEnable);
        _communicator.sendBuffers(buffers, RunningState.PROTECTED_MODULATION, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setHopping(Boolean isEnable) {
        byte[] buffers = MI900ME.Companion.hopping(isEnable);
        _communicator.sendBuffers(buffers, RunningState.HOPPING, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setContinuousWavePower(String newValue) {
        byte[] buffers = MI900ME.Companion.continuousWavePower(newValue);
        _communicator.sendBuffers(buffers, RunningState.CW_POWER, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int reboot() {
        byte[] buffers = MI900ME.Companion.reboot();
        _communicator.sendBuffers(buffers, RunningState.REBOOT, false);
        // Waits MANDATORY_TIMEOUT for the reboot result code. rebootMCU at the end of the class
        // does not wait at all.
        return (Integer) ResultData.wait(DataType.CODE, MANDATORY_TIMEOUT);
    }

    public boolean isContinuousMode() {
        // From here on, frames come from MCU.Companion and on/off values use DeviceConst
        // constants, not RFIDConst. Only DeviceConst.CONTINUOUS counts as true here.
        byte[] buffers = MCU.Companion.getCommand(MCU.CONTINUOUS_MODE);
        _communicator.sendBuffers(buffers, RunningState.GET_CONTINUOUSE_MODE, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(DeviceConst.CONTINUOUS);
    }

    public String getContinuousMode() {
        byte[] buffers = MCU.Companion.getCommand(MCU.CONTINUOUS_MODE);
        _communicator.sendBuffers(buffers, RunningState.GET_CONTINUOUSE_MODE, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableContinuousMode(boolean isEnable) {
        // true selects DeviceConst.CONTINUOUS and false selects DeviceConst.TRIGGER, so false
        // switches to trigger mode rather than sending a disable value.
        byte[] buffers = MCU.Companion.setCommand(MCU.CONTINUOUS_MODE, isEnable ? DeviceConst.CONTINUOUS : DeviceConst.TRIGGER);
        _communicator.sendBuffers(buffers, RunningState.SET_CONTINUOUSE_MODE, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setContinuousMode(String isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.CONTINUOUS_MODE, isEnable);
        _communicator.sendBuffers(buffers, RunningState.SET_CONTINUOUSE_MODE, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getBuzzerVolume() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BUZZER_VOLUME);
        _communicator.sendBuffers(buffers, RunningState.GET_BUZZER_VOLUME, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setBuzzerVolume(String newValue) {
        // The volume text is forwarded as given. The MCU side decides which values it accepts and
        // returns the code.
        byte[] buffers = MCU.Companion.setCommand(MCU.BUZZER_VOLUME, newValue);
        _communicator.sendBuffers(buffers, RunningState.SET_BUZZER_VOLUME, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getIntoSleepModeTime() {
        byte[] buffers = MCU.Companion.getCommand(MCU.INTO_SLEEP_MODE);
        // The sleep time setting is tracked under the GET_ and SET_DEVICE_SUSPEND_TIME states.
        _communicator.sendBuffers(buffers, RunningState.GET_DEVICE_SUSPEND_TIME, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setIntoSleepModeTime(String newValue) {
        byte[] buffers = MCU.Companion.setCommand(MCU.INTO_SLEEP_MODE, newValue);
        _communicator.sendBuffers(buffers, RunningState.SET_DEVICE_SUSPEND_TIME, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getTriggerKeymap() {
        byte[] buffers = MCU.Companion.getCommand(MCU.KEY_MAPPING);
        _communicator.sendBuffers(buffers, RunningState.GET_TRIGGER_KEYMAP, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setTriggerKeymap(String newValue) {
        // The keymap value is forwarded unchecked, the same way as the other MCU String setters.
        byte[] buffers = MCU.Companion.setCommand(MCU.KEY_MAPPING, newValue);
        _communicator.sendBuffers(buffers, RunningState.SET_TRIGGER_KEYMAP, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isVibrate() {
        byte[] buffers = MCU.Companion.getCommand(MCU.VIBRATE);
        _communicator.sendBuffers(buffers, RunningState.GET_VIBRATE, false);
        // true only when the reply equals DeviceConst.ENABLE. Any other reply gives false.
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(DeviceConst.ENABLE);
    }

    public String getVibrate() {
        byte[] buffers = MCU.Companion.getCommand(MCU.VIBRATE);
        _communicator.sendBuffers(buffers, RunningState.GET_VIBRATE, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableVibrate(boolean isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.VIBRATE, isEnable ? DeviceConst.ENABLE : DeviceConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.SET_VIBRATE, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setVibrate(String isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.VIBRATE, isEnable);
        _communicator.sendBuffers(buffers, RunningState.SET_VIBRATE, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public String getScannerOperationMode() {
        // Deprecated, but it still uses its own GET_ and SET_SCANNER_OPERATION states.
        byte[] buffers = MCU.Companion.getCommand(MCU.SCANNER_TRANSMIT_CASE);
        _communicator.sendBuffers(buffers, RunningState.GET_SCANNER_OPERATION, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int setScannerOperationMode(String operationMode) {
        byte[] buffers = MCU.Companion.setCommand(MCU.SCANNER_TRANSMIT_CASE, operationMode);
        _communicator.sendBuffers(buffers, RunningState.SET_SCANNER_OPERATION, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isEnabledTrigger() {
        byte[] buffers = MCU.Companion.getCommand(MCU.TRIGGER_ENABLED);
        _communicator.sendBuffers(buffers, RunningState.GET_TRIGGER_STATE, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(DeviceConst.ENABLE);
    }

    public String getEnabledTrigger() {
        byte[] buffers = MCU.Companion.getCommand(MCU.TRIGGER_ENABLED);
        _communicator.sendBuffers(buffers, RunningState.GET_TRIGGER_STATE, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnabledTrigger(boolean isEnable) {
        // The boolean and String overloads send the same MCU.TRIGGER_ENABLED command. Only the
        // source of the value differs.
        byte[] buffers = MCU.Companion.setCommand(MCU.TRIGGER_ENABLED, isEnable ? DeviceConst.ENABLE : DeviceConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.SET_TRIGGER_STATE, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setEnabledTrigger(String isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.TRIGGER_ENABLED, isEnable);
        _communicator.sendBuffers(buffers, RunningState.SET_TRIGGER_STATE, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getNotificationIntervalTime() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_INTERVAL);
        _communicator.sendBuffers(buffers, RunningState.GET_NOTIFICATION_INTERVAL, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setNotificationIntervalTime(String newValue) {
        // The interval text goes out unchanged, and its unit is set by the MCU side.
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_INTERVAL, newValue);
        _communicator.sendBuffers(buffers, RunningState.SET_NOTIFICATION_INTERVAL, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isBatteryLevelReceived() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_BAT_LEVEL);
        // The four battery event toggles share RunningState.MCU_GET and MCU_SET with the plain MCU
        // queries further down. The state alone does not tell these replies apart; only the MCU
        // constant in the frame differs.
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(DeviceConst.ENABLE);
    }

    public String getBatteryLevelReceived() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_BAT_LEVEL);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableBatteryLevelReceive(boolean isEnable) {
        // Enable and disable map to DeviceConst.ENABLE and DISABLE, like every MCU boolean setter
        // except continuous mode.
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_BAT_LEVEL, isEnable ? DeviceConst.ENABLE : DeviceConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setBatteryLevelReceived(String isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_BAT_LEVEL, isEnable);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isChargeStatusReceived() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_BAT_CHARGED);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(DeviceConst.ENABLE);
    }

    public String getChargeStatusReceived() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_BAT_CHARGED);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableChargeStatusReceive(boolean isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_BAT_CHARGED, isEnable ? DeviceConst.ENABLE : DeviceConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setChargeStatusReceived(String isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_BAT_CHARGED, isEnable);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isBatteryVoltageReceived() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_BAT_VOLTAGE);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(DeviceConst.ENABLE);
    }

    public String getBatteryVoltageReceived() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_BAT_VOLTAGE);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableBatteryVoltageReceive(boolean isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_BAT_VOLTAGE, isEnable ? DeviceConst.ENABLE : DeviceConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setBatteryVoltageReceived(String isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_BAT_VOLTAGE, isEnable);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public boolean isBatteryTemperatureReceived() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_BAT_TEMPERATURE);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT).equals(DeviceConst.ENABLE);
    }

    public String getBatteryTemperatureReceived() {
        byte[] buffers = MCU.Companion.getCommand(MCU.EVENT_BAT_TEMPERATURE);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int setEnableBatteryTemperatureReceive(boolean isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_BAT_TEMPERATURE, isEnable ? DeviceConst.ENABLE : DeviceConst.DISABLE);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int setBatteryTemperatureReceived(String isEnable) {
        byte[] buffers = MCU.Companion.setCommand(MCU.EVENT_BAT_TEMPERATURE, isEnable);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public String getConnectedCase() {
        // Returns the raw reply with no parsing, unlike the battery getters below.
        byte[] buffers = MCU.Companion.getCommand(MCU.CONNECT_CASE);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public String getBatteryLevel() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BAT_LEVEL);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        // The raw reply is formatted by DataParse.parseLevel before it is returned, so that helper
        // decides what an empty reply becomes.
        String result = (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
        return DataParse.Companion.parseLevel(result);
    }

    public String getChargeStatus() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BAT_CHARGE_STATE);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        String result = (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
        // Charge state, voltage and temperature each pass their raw reply through a matching
        // DataParse helper.
        return DataParse.Companion.parseChargeStatus(result);
    }

    public String getBatteryVoltage() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BAT_VOLTAGE);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        String result = (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
        return DataParse.Companion.parseVoltage(result);
    }

    public String getBatteryTemperature() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BAT_TEMPERATURE);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        String result = (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
        return DataParse.Companion.parseTemperature(result);
    }

    public String getBatteryHealth() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BAT_HEALTH);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        String result = (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
        // Health reuses parseLevel, so it is formatted the same way as the battery level.
        return DataParse.Companion.parseLevel(result);
    }

    @Deprecated
    public String getPartNumber() {
        // Deprecated part number query. It still returns the raw string under MCU_GET.
        byte[] buffers = MCU.Companion.getCommand(MCU.PART_NUMBER);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public String getVersionOfBluetooth() {
        // The version, name, address and power class queries all return the raw reply cast to
        // String.
        byte[] buffers = MCU.Companion.getCommand(MCU.BT_FW_VERSION);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public String getDeviceName() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BT_NAME);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public String getMacAddress() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BT_ADDRESS);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public String getPowerClass() {
        byte[] buffers = MCU.Companion.getCommand(MCU.BT_POWER_CLASS);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public String getVersionOfMCU() {
        byte[] buffers = MCU.Companion.getCommand(MCU.MCU_FW_VERSION);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public String getRevision() {
        byte[] buffers = MCU.Companion.getCommand(MCU.MCU_HW_REVISION);
        _communicator.sendBuffers(buffers, RunningState.MCU_GET, false);
        return (String) ResultData.wait(DataType.VALUE, PROTOCOL_TIMEOUT);
    }

    public int resetConfigurations() {
        // Runs the factory reset and then setPointModileDefault, stopping at the first FAIL. If
        // the reset fails, none of the follow-up settings are written. In the worst case the call
        // waits MANDATORY_TIMEOUT plus four PROTOCOL_TIMEOUT waits (two for the search mode, one
        // each for session and link profile): 5000 + 4 × 2000 = 13000.
        if(defaultAll() == ResultConst.FAIL) {
            return ResultConst.FAIL;
        }

        if(setPointModileDefault() == ResultConst.FAIL) {
            return ResultConst.FAIL;
        }

        return ResultConst.SUCCESS;
    }

    public int resetConfigurationsOnlyRFID() {
        // Same sequence as resetConfigurations, but the first step sends MCU.RESET_RFID instead of
        // MCU.RESET.
        if(defaultOnlyRFID() == ResultConst.FAIL) {
            return ResultConst.FAIL;
        }

        if(setPointModileDefault() == ResultConst.FAIL) {
            return ResultConst.FAIL;
        }

        return ResultConst.SUCCESS;
    }

    public int launchedBeep() {
        // An action command with no value, sent under MCU_SET and returning the code.
        byte[] buffers = MCU.Companion.actionCommand(MCU.LAUNCHED_BEEP);
        _communicator.sendBuffers(buffers, RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public int defaultAll() {
        // Public, and it waits MANDATORY_TIMEOUT. Calling it alone does not apply
        // setPointModileDefault.
        byte[] buffers = MCU.Companion.actionCommand(MCU.RESET);
        _communicator.sendBuffers(buffers, RunningState.MCU_FACTORY_DEFAULT, false);
        return (Integer) ResultData.wait(DataType.CODE, MANDATORY_TIMEOUT);
    }

    private int defaultOnlyRFID() {
        // Private. It is reached only through resetConfigurationsOnlyRFID.
        byte[] buffers = MCU.Companion.actionCommand(MCU.RESET_RFID);
        _communicator.sendBuffers(buffers, RunningState.MCU_FACTORY_DEFAULT, false);
        return (Integer) ResultData.wait(DataType.CODE, MANDATORY_TIMEOUT);
    }

    private int setPointModileDefault() {
        // Applies single target A, then RFIDConst.SESSION_1, then link profile "285", returning
        // FAIL at the first failure. Settings written before that failure stay in place.
        if(setSearchMode(RFIDConst.TARGET_SINGLE_A) == ResultConst.FAIL) {
            return ResultConst.FAIL;
        }

        if(setSession(RFIDConst.SESSION_1) == ResultConst.FAIL) {
            return ResultConst.FAIL;
        }

        if(setLinkProfile("285") == ResultConst.FAIL) {
            return ResultConst.FAIL;
        }

        return ResultConst.SUCCESS;
    }

    @Deprecated
    public int intoSuspendMode() {
        // The deprecated mode switches send fixed ASCII command text built here instead of through
        // MCU.Companion, each ending in a carriage return and line feed. getBytes() encodes it
        // with the platform default charset.
        String command = ">pmspamps1\r\n";
        _communicator.sendBuffers(command.getBytes(), RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int intoRFUMode(String rfu) {
        // rfu is inserted verbatim by String.format, and a null argument becomes the text "null".
        String command = String.format(">pmspsrfu%s\r\n", rfu);
        _communicator.sendBuffers(command.getBytes(), RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    @Deprecated
    public int intoUpdateMode() {
        String command = ">pmspsmouota\r\n";
        _communicator.sendBuffers(command.getBytes(), RunningState.MCU_SET, false);
        return (Integer) ResultData.wait(DataType.CODE, PROTOCOL_TIMEOUT);
    }

    public void write(byte[] bytes) {
        // Passes the bytes to the communicator as given, with no RunningState and no wait, so this
        // class collects no result for them.
        _communicator.write(bytes);
    }

    public void write(int singleByte) {
        // Single-byte form of the raw write, with the same lack of state and reply handling.
        _communicator.write(singleByte);
    }

    public void rebootMCU() {
        // Unlike the deprecated reboot(), this sends fixed command text and returns without
        // waiting for any reply.
        String command = ">pmspamrb\r\n";
        _communicator.sendBuffers(command.getBytes(), RunningState.MCU_SET, false);
    }
}
