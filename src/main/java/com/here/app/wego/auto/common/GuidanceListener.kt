/*
 * Process-wide event bus: send launches a main-dispatcher coroutine that emits each GuidanceEvent
 * into guidanceFlow, which collectors can only read.
 */
package com.here.app.wego.auto.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object GuidanceListener {

    /**
     * With no replay, only collectors already subscribed when emit runs receive an event.
     */
    private val _guidanceFlow =  MutableSharedFlow<GuidanceEvent>(replay = 0)

    val guidanceFlow: SharedFlow<GuidanceEvent> = _guidanceFlow.asSharedFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun send(event: GuidanceEvent) {
        scope.launch {
            _guidanceFlow.emit(event)
        }
    }

}
