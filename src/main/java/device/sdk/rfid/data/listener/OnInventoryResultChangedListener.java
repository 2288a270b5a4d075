package device.sdk.rfid.data.listener;

import androidx.annotation.NonNull;

import device.sdk.rfid.model.InventoryData;

/**
 * The default is a no-op, so implementing this interface alone does nothing until overridden.
 */
public interface OnInventoryResultChangedListener {

    /**
     * Inventory result changes
     *
     * @param inventoryData Inventory result
     */
    default void onInventoryResultChanged(@NonNull InventoryData inventoryData) {
    }

}
