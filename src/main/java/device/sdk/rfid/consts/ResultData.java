package device.sdk.rfid.consts;

import android.util.Log;

import device.sdk.rfid.consts.enums.DataType;
import device.sdk.rfid.data.enums.state.RunningState;
import device.sdk.rfid.data.source.Communicator;
import device.sdk.rfid.model.OperationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Save data to wait in the same place
 */
public class ResultData {

    private static final String TAG = ResultData.class.getName();

    private static final Communicator communicator = Communicator.Companion.instance();

    /**
     * Multithreaded manual lock
     */
    public static final Object lock = new Object();

    /**
     * Return the result code
     */
    public static int code = ResultConst.FAIL;

    /**
     * Returns the result message
     */
    public static String value = "";

    /**
     * Returns the result collection
     */
    public static List<String> collection = new ArrayList<>();

    /**
     * Returned content
     */
    public static OperationData operation = OperationData.Companion.build();

    /**
     * Set by release() and reset by clear(), so a reply that comes before wait() is not lost
     */
    private static boolean released = false;

    public static void clear() {
        code = ResultConst.FAIL;
        value = "";
        collection.clear();
        operation = OperationData.Companion.build();
        released = false;
    }

    /**
     * @param type    Type
     * @param timeout Overtime (MS). When there is no return or return overtime, the manual lock is forcibly released
     * @return Return value
     */
    public static Object wait(DataType type, Long timeout) {
        // Communicator.sendBuffers clears the result before the command goes out, so a timeout
        // returns the defaults (-1, "", empty list) rather than the previous operation's result.
        synchronized (lock) {
            try {
                // Whatever the responder stored before calling release() is returned, even when it
                // came before this call. A timeout of 0 waits until notified.
                if (!released)
                    lock.wait(timeout);
                return switch (type) {
                    case CODE -> ResultData.code;
                    case VALUE -> ResultData.value;
                    case COLLECTION -> ResultData.collection;
                    case OPERATION -> ResultData.operation;
                };
            } catch (Exception ignored) {
                // On interruption, or a null timeout failing to unbox, the defaults are returned.
                clear();
                return switch (type) {
                    case CODE -> ResultData.code;
                    case VALUE -> ResultData.value;
                    case COLLECTION -> ResultData.collection;
                    case OPERATION -> ResultData.operation;
                };
            }
        }
    }

    /**
     * Manual unlock method
     */
    public static void release() {
        // notify() wakes only one waiting thread. MASK is reset and the running state returns to
        // WAIT for the next operation.
        synchronized (lock) {
            try {
                released = true;
                lock.notify();
                SelectMask.MASK = "";
                communicator.setRunningState(RunningState.WAIT);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "release: " + e.getLocalizedMessage());
            }
        }
    }

}
