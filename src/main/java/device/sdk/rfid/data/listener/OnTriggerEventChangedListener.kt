/*
 * Callback interface that receives one TriggerEvent per trigger change.
 */
package device.sdk.rfid.data.listener

import device.sdk.rfid.data.enums.value.TriggerEvent

interface OnTriggerEventChangedListener {

    fun onTriggerEventChanged(triggerEvent: TriggerEvent)
}
