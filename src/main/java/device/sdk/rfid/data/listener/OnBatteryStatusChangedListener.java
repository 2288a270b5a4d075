package device.sdk.rfid.data.listener;

import androidx.annotation.NonNull;

/**
 * Every method is a no-op default, so implementers override only the notifications they need.
 * Values arrive as strings.
 */
public interface OnBatteryStatusChangedListener {

    /**
     * Battery capacity level changes
     *
     * @param level Battery capacity %
     */
    default void onLevelChanged(@NonNull String level) {
    }

    /**
     * Battery charging status changes
     *
     * @param chargeStatus Charging status
     */
    default void onChargeStatusChanged(@NonNull String chargeStatus) {
    }

    /**
     * Battery voltage changes
     *
     * @param voltage Battery voltage mV
     */
    default void onVoltageChanged(@NonNull String voltage) {
    }

    /**
     * Battery temperature changes
     *
     * @param temperature Battery temperature
     */
    default void onTemperatureChanged(@NonNull String temperature) {
    }

    /**
     * Battery status changes
     *
     * @param readLine status
     */
    @Deprecated
    default void onBatteryNotificationChanged(@NonNull String readLine) {
    }

}
