/*
 * Buffers method channel calls until a channel is connected, then sends them in the order they
 * were enqueued. Once connected, each enqueue is sent straight away.
 */
package com.here.app.wego

import io.flutter.plugin.common.MethodChannel
import java.util.ArrayDeque

class CallQueue {
        private val callQueue = ArrayDeque<Call>()
        private var channel: MethodChannel? = null

        private fun flush() {
                // While no channel is connected, calls simply stay queued.
                val channel = this.channel ?: return
                while (callQueue.isNotEmpty()) {
                        val call = callQueue.pop()
                        channel.invokeMethod(call.method, call.arguments)
                }
        }

        fun connect(channel: MethodChannel) {
                this.channel = channel
                flush()
        }

        fun enqueue(method: String, arguments: Any?) {
                callQueue.addLast(Call(method, arguments))
                flush()
        }
}
