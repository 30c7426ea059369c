/*
 * Acts as JS for the module tests. The module comes from ElraLorPackage on a context whose JS
 * modules are all one recording emitter, and each promise call becomes a string. Waits keep the
 * main looper running.
 */
package com.elralor.react_native_sdk

import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.util.concurrent.CopyOnWriteArrayList
import org.mockito.Mockito
import org.mockito.stubbing.Answer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays JS: calls the bridge module and records the events that reach its RCTDeviceEventEmitter. */
class JsSide {
  val events = CopyOnWriteArrayList<Pair<String, ReadableMap>>()
  /**
   * The cast holds because the module's payload always builds a map.
   */
  private val emitter = RCTDeviceEventEmitter { name, data -> events += name to data as ReadableMap }
  val context = object : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
    // Any JS module request gets the emitter; any other interface fails the cast.
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)
  }
  private val module = ElraLorPackage().createNativeModules(context).single() as ElraLorModule

  /** The promise's answer, as "resolve value" or "reject code message userInfo". */
  fun call(method: String, vararg args: Any): String {
    val answers = mutableListOf<String>()
    // Every call on the mock answers through here, recording the method name and its non-Throwable
    // arguments.
    val promise = Mockito.mock(Promise::class.java, Answer<Any?> {
      answers += (listOf(it.method.name) + it.arguments.filter { a -> a !is Throwable }).joinToString(" ")
      null
    })
    module.call(method, JavaOnlyMap.of(*args), promise)
    // Exactly one answer per call, or the test fails.
    return answers.single()
  }

  fun states() = events.filter { it.first == "SESSION_STATE" }.map { it.second.getString("value") }

  fun await(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // Polls every 20 ms for up to 10 seconds, idling the main looper so that work posted there
    // runs.
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "waiting for $what" }
      Thread.sleep(20)
      shadowOf(Looper.getMainLooper()).idle()
    }
  }
}
