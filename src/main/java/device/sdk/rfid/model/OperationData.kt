/*
 * Serializable value bundling an operation's running state, result code, read text and write
 * result; build supplies a default starting instance.
 */
package device.sdk.rfid.model

import device.sdk.rfid.consts.ResultConst
import device.sdk.rfid.data.enums.state.RunningState
import kotlinx.serialization.Serializable

@Serializable
data class OperationData(

    /**
     * 状态
     */
    val runningState: RunningState,

    /**
     * 返回码
     */
    val resultCode: Int,

    /**
     * 读的值
     */
    val readLine: String,

    /**
     * 写的结果
     */
    val writeResult: String = ""
){

    companion object{

        /**
         * Starts in WAIT with a FAIL code and no read text, so callers must overwrite these once
         * the operation reports.
         */
        fun build():OperationData {
            return OperationData(RunningState.WAIT, ResultConst.FAIL, "")
        }
    }
}
