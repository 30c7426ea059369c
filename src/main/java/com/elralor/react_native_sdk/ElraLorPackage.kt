/*
 * Registers the bridge module and the preview view manager with React Native. Each call builds a
 * new module for its context, while the view manager is one shared object.
 */
package com.elralor.react_native_sdk

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ElraLorPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(ElraLorModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      listOf(ElraLorPreviewViewManager)
}
