/*
 * Hosts React Native for the app, registering the bridge package beside the core and splash-screen
 * packages. The host starts the JS module "index" on Hermes and the old architecture, without
 * developer support.
 */
package com.solbevik.internacionaldeseguros

import android.app.Application
import com.elralor.react_native_sdk.ElraLorPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import org.devio.rn.splashscreen.SplashScreenReactPackage

open class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> =
            listOf(MainReactPackage(), SplashScreenReactPackage(), ElraLorPackage())

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  override fun onCreate() {
    super.onCreate()
    // SoLoader is initialised at creation so React Native's native libraries can load.
    SoLoader.init(this, false)
  }
}
