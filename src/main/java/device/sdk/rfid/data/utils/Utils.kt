package device.sdk.rfid.data.utils

import android.os.Build

class Utils {
    companion object {
        private val TAG = Utils::class.simpleName

        private val _connectableModels = mutableListOf(
            "PM84",
            "PM86",
            "PM95",
            "PM90"
        )

        // True when the device model is one of the models with a UART-connected reader
        fun isEnabledUart(): Boolean {
            // This is a substring match against each listed name, so a model "PM8" also counts
            // because of PM84.
            return _connectableModels.any { model ->
                model.contains(Build.MODEL)
            }
        }
    }
}
