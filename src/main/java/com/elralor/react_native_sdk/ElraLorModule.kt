/*
 * Exposes one session to JS through a single promise-based call that dispatches on the method
 * name. createSession builds the session, sends its events to JS as maps and feeds its frames to
 * the preview. The other session calls use that stored session.
 */
package com.elralor.react_native_sdk

import com.elralor.sdk.MonitorContext
import com.elralor.sdk.SessionConfig
import com.elralor.sdk.SessionUtils.CoordinateSystem
import com.elralor.sdk.api.HealthMonitorException
import com.elralor.sdk.api.images.ImageData
import com.elralor.sdk.api.session.Session
import com.elralor.sdk.session.EnabledVitalSigns
import com.elralor.sdk.session.SessionImpl
import com.elralor.sdk.stubs.CentreRegionAnalyzer
import com.elralor.sdk.stubs.FolderCamera
import com.elralor.sdk.stubs.LicenseService
import com.elralor.sdk.stubs.PulseRateEngine
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.io.File
import java.lang.reflect.Modifier
import java.util.Properties
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class ElraLorModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private var session: Session? = null

  override fun getName() = NAME

  /**
   * Runs the bridge call that one of NativeBridgeApi's constants names. A HealthMonitorException
   * rejects with its code, and its domain and code in the user info.
   */
  @ReactMethod
  fun call(method: String, args: ReadableMap, promise: Promise) {
    try {
      promise.resolve(
          when (method) {
            // let { null } resolves with null instead of Kotlin's Unit.
            NativeBridgeApi.createSession -> createSession(args).let { null }
            // A missing duration becomes 0, which the tests see refused with 7002.
            NativeBridgeApi.startSession -> session().start((args.optInt("duration") ?: 0).toLong()).let { null }
            NativeBridgeApi.stopSession -> session().stop().let { null }
            NativeBridgeApi.terminateSession -> session().terminate().let { null }
            NativeBridgeApi.getSessionState -> session().state.name
            NativeBridgeApi.getNativeSdkVersion -> SDK_VERSION
            else -> throw IllegalArgumentException("No bridge call $method")
          })
    } catch (e: HealthMonitorException) {
      // Caught before its supertype RuntimeException so the numeric code survives; JS sees "reject
      // 7002 INITIALIZATION error 7002".
      val info = Arguments.createMap().apply {
        put("domain", e.domain)
        put("code", e.errorCode)
      }
      promise.reject(e.errorCode.toString(), e.message, e, info)
    } catch (e: RuntimeException) {
      // Covers unknown method names and calls made before createSession, such as "reject
      // getSessionState".
      promise.reject(method, e)
    }
  }

  private fun session() = session ?: throw IllegalStateException("No session")

  private fun createSession(args: ReadableMap) {
    // Durations default to 10 and 300 seconds. With minDuration 5, a 4-second start is refused and
    // a 30-second one reaches the licence check.
    val config = SessionConfig(
        EnabledVitalSigns(),
        args.optBoolean("recordingEnabled"),
        args.optString("recordingDirectory") ?: File(reactApplicationContext.filesDir, "recordings").path,
        (args.optInt("minDuration") ?: 10).toLong(),
        (args.optInt("maxDuration") ?: 300).toLong())
    // An unknown name makes valueOf throw, which rejects createSession.
    val coordinateSystem = args.optString("coordinateSystem")?.let(CoordinateSystem::valueOf) ?: CoordinateSystem.IMAGE
    val emitter = ElraLorEventEmitter(reactApplicationContext.getJSModule(RCTDeviceEventEmitter::class.java))
    // With replay 1 and DROP_OLDEST, tryEmit never fails or blocks the frame thread, and a preview
    // that subscribes late still gets the newest frame.
    val frames = MutableSharedFlow<ImageData>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    // One instance fills both the third slot and the StartGuard slot.
    val license = LicenseService()
    session = SessionImpl(
        MonitorContext(FolderCamera(), config, coordinateSystem),
        PulseRateEngine(),
        license,
        { emitter.sendEvent(it.type.name, payload(it.data)) },
        license,
        CentreRegionAnalyzer(),
        { frames.tryEmit(it) })
    ElraLorPreviewViewManager.setDataSource(object : ImageDataSource {
      override val images = frames
    })
  }

  companion object {
    const val NAME = "ElraLorSdk"

    private val SDK_VERSION = Properties().apply {
      ElraLorModule::class.java.getResourceAsStream("/elralor-sdk.properties")!!.use { load(it) }
    }.getProperty("version")

    /** An event's data as a JS map: an object's fields by name, any other value under "value". */
    private fun payload(data: Any?): Any = when (val value = toJs(data)) {
      is ReadableMap -> value
      // Events without data, such as those built with SessionEvent(type), arrive as an empty map.
      null -> Arguments.createMap()
      else -> Arguments.createMap().apply { put("value", value) }
    }

    /**
     * Ints and Doubles pass unchanged and other numbers become Doubles, so a Long survives
     * toReadableArray, which drops Longs. Enums send their name, so a READY state reaches JS as
     * {value: "READY"}. Other objects are read by reflection from the fields declared on their own
     * class, so ErrorData arrives as {domain, code} with its null details skipped.
     */
    private fun toJs(value: Any?): Any? = when (value) {
      null, is String, is Boolean, is Int, is Double -> value
      is Number -> value.toDouble()
      is Enum<*> -> value.name
      is Map<*, *> -> Arguments.createMap().apply { value.forEach { (k, v) -> toJs(v)?.let { put(k.toString(), it) } } }
      is Collection<*> -> value.mapNotNull(::toJs).toReadableArray()
      else -> toJs(value.javaClass.declaredFields.filterNot { Modifier.isStatic(it.modifiers) || it.isSynthetic }
          .associate { it.isAccessible = true; it.name to it.get(value) })
    }
  }
}
