/*
 * Send-side contract: try to resume, expose a resume token, complete with a value.
 */
package channel

import app.threadcontext.Symbol

interface SendOperation<in E> {
    fun tryResumeSend(idempotent: Any?): Symbol?
    
    val resumeToken: Any
    
    fun completeResumeSend(value: E)
}
