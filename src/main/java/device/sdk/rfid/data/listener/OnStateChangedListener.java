package device.sdk.rfid.data.listener;

import androidx.annotation.NonNull;

import device.sdk.rfid.data.enums.state.ConnectState;
import device.sdk.rfid.data.enums.state.RunningState;

/**
 * Both callbacks default to no-ops, so a listener can watch only running or only connection state.
 */
public interface OnStateChangedListener {

    /**
     * Operation status change
     *
     * @param runningState Operation status
     */
    default void onRunningState(@NonNull RunningState runningState) {
    }

    /**
     * Connection status change
     *
     * @param connectState Connection status
     */
    default void onConnectState(@NonNull ConnectState connectState) {
    }
}
