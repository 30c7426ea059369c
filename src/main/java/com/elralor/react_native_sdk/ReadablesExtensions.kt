/*
 * Adds null-tolerant readers to ReadableMap and type-dispatching writers to WritableMap and
 * WritableArray; toReadableArray builds its array through push, so it follows push's type rules.
 */
package com.elralor.react_native_sdk

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

fun ReadableMap.optString(key: String): String? {
  return if (hasKey(key)) getString(key) else null
}

fun ReadableMap.optInt(key: String): Int? {
  return if (hasKey(key)) getInt(key) else null
}

fun ReadableMap.optDouble(key: String): Double? {
  return if (hasKey(key)) getDouble(key) else null
}

/**
 * An absent key yields false instead of null, so a missing flag reads as false.
 */
fun ReadableMap.optBoolean(key: String): Boolean {
  return if (hasKey(key)) {
    getBoolean(key)
  } else false
}

/**
 * Any other type, such as Long or Float, matches no branch and is not written.
 */
fun WritableMap.put(key: String, value: Any) {
  when (value) {
    is String -> putString(key, value)
    is Int -> putInt(key, value)
    is Double -> putDouble(key, value)
    is Boolean -> putBoolean(key, value)
    is ReadableMap -> putMap(key, value)
    is ReadableArray -> putArray(key, value)
  }
}

fun WritableArray.push(value: Any) {
  when (value) {
    is String -> pushString(value)
    is Int -> pushInt(value)
    is Double -> pushDouble(value)
    is Boolean -> pushBoolean(value)
    is ReadableMap -> pushMap(value)
    is ReadableArray -> pushArray(value)
  }
}

/**
 * Each element goes through push, so a list like listOf(1, 2L) yields an array holding only 1.
 */
fun List<Any>.toReadableArray(): ReadableArray {
  return Arguments.createArray().apply {
    this@toReadableArray.forEach {
      push(it)
    }
  }
}
