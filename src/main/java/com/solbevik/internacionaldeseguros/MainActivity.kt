/*
 * Runs the React Native app inside an Android activity, showing the native splash screen first and
 * choosing Fabric rendering through the new-architecture flag.
 */
package com.solbevik.internacionaldeseguros

import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {
  /**
   * Must match the name the JavaScript side registers its root component under.
   */
  override fun getMainComponentName(): String = "InternacionaldeSeguros"

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreen.show(this) // Debe mostrarse antes de super.oncreate
    // Passing null drops any saved instance state, so a recreated activity starts fresh.
    super.onCreate(null)
  }

  /**
   * mainComponentName reads the value returned above.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
