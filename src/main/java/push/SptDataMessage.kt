/*
 * Wraps a DataMessage and by default reads its content and globalId into properties.
 */
package push

import pushmode.DataMessage

data class SptDataMessage(val dataMessage: DataMessage
                          ,val content:String? = dataMessage.content
                          ,val globalId:String? = dataMessage.globalId)
