/*
 * Holds string constants for session lifecycle, session state and native SDK version calls, each
 * equal to its own name.
 */
package com.elralor.react_native_sdk

/**
 * The class declares no abstract members, only the companion's constants.
 */
internal abstract class NativeBridgeApi {
  companion object {
    const val createSession = "createSession"
    const val startSession = "startSession"
    const val stopSession = "stopSession"
    const val terminateSession = "terminateSession"
    const val getSessionState = "getSessionState"
    const val getNativeSdkVersion = "getNativeSdkVersion"
  }
}
