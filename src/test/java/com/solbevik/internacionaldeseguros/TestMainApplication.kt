package com.solbevik.internacionaldeseguros

import com.facebook.soloader.SoLoader

/**
 * The JVM cannot load React Native's native libraries (Hermes, JNI): SoLoader's test mode makes
 * every load, and SoLoader.init itself, do nothing.
 */
class TestMainApplication : MainApplication() {
  override fun onCreate() {
    SoLoader.setInTestMode()
    super.onCreate()
  }
}
