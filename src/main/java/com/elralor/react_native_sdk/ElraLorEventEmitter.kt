/*
 * Forwards a named event and its payload to React Native's device event emitter. Each emit is
 * launched as a coroutine on the main dispatcher.
 */
package com.elralor.react_native_sdk

import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ElraLorEventEmitter(
    private val eventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter,
    private val mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    fun sendEvent(name: String, payload: Any) {
        mainScope.launch {
            eventEmitter.emit(name, payload)
        }
    }
}
