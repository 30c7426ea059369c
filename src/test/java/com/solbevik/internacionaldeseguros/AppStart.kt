package com.solbevik.internacionaldeseguros

import android.view.ViewGroup
import android.widget.TextView
import com.elralor.react_native_sdk.JsSide
import com.elralor.react_native_sdk.ShadowArguments
import com.facebook.react.ReactRootView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start (README): MainActivity under Robolectric, then the JS side played once through
 * the bridge. Run with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class AppStart {
  @Test fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val splash = ShadowDialog.getLatestDialog()
    val layout = splash.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    println("Splash dialog showing=${splash.isShowing}: ${layout.javaClass.simpleName} with \"${(layout.getChildAt(0) as TextView).text}\"")
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    println("Content: ${root.javaClass.simpleName} for \"${root.jsModuleName}\"")

    val js = JsSide()
    println("createSession -> ${js.call("createSession")}")
    js.await("READY") { "READY" in js.states() }
    for (call in listOf("getSessionState", "startSession", "getNativeSdkVersion", "terminateSession")) {
      println("$call -> ${js.call(call, "duration", 30.0)}")
    }
    js.await("TERMINATED") { "TERMINATED" in js.states() }
    js.events.forEach { (name, data) -> println("JS got $name $data") }
  }
}
