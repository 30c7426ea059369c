/*
 * Drives the bridge module through JsSide as JS would: call answers, state events, preview drawing
 * and subscription, and the argument helpers. The Config instruments the bridge package so that
 * ShadowArguments applies to Arguments there.
 */
package com.elralor.react_native_sdk

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.elralor.sdk.api.images.ImageData
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ThemedReactContext
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.mockito.stubbing.Answer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class ElraLorModuleTest {
  private val js = JsSide()

  @Test fun sessionCallsAndEventsAsJsSeesThem() {
    // JS numbers arrive as doubles; the maximum keeps its default of 300.
    assertEquals("resolve null", js.call("createSession", "minDuration", 5.0))
    js.await("READY") { "READY" in js.states() }
    assertEquals("resolve READY", js.call("getSessionState"))
    // 4 is below the minimum of 5, so the bounds check refuses before licensing. Numbers in the
    // user info come back as doubles.
    assertEquals("reject 7002 INITIALIZATION error 7002 {code=7002.0, domain=INITIALIZATION}", js.call("startSession", "duration", 4.0))
    assertEquals("reject 1001 LICENSE error 1001 {code=1001.0, domain=LICENSE}", js.call("startSession", "duration", 30.0))
    assertEquals("resolve null", js.call("terminateSession"))
    js.await("TERMINATED") { "TERMINATED" in js.states() }
    assertEquals(listOf("INITIALIZING", "READY", "TERMINATING", "TERMINATED"), js.states())
    // The only ERROR event is the licence error the session raises as it is created; refused
    // starts reject without one.
    val error = js.events.single { it.first == "ERROR" }.second
    assertEquals("LICENSE", error.getString("domain"))
    assertEquals(1001, error.getInt("code"))
  }

  @Test fun nativeSdkVersionIsTheBuilds() {
    assertEquals("resolve 1.0.0", js.call("getNativeSdkVersion"))
    // Without a session, the call rejects with the method name as its code.
    assertEquals("reject getSessionState", js.call("getSessionState").substringBefore(" java"))
  }

  @Test fun previewDrawsTheSessionFrames() {
    val drawn = CopyOnWriteArrayList<Any>()
    // Mocks the facade class of DrawBitmap.kt so each drawBitmap call records its view and still
    // draws.
    Mockito.mockStatic(Class.forName("com.elralor.react_native_sdk.DrawBitmapKt"), Answer<Any?> {
      drawn += it.arguments[0]
      it.callRealMethod()
    }).use {
      val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
      val preview = ElraLorPreviewViewManager.createView(1, ThemedReactContext(js.context, activity), null, null, JSResponderHandler())
      js.call("createSession")
      // Passes once a frame from the session has flowed through the preview's source to drawBitmap
      // on this view.
      js.await("a drawn frame") { preview in drawn }
      js.call("terminateSession")
    }
  }

  @Test fun previewCollectsOnlyItsLatestSourceWhileAttached() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val preview = ElraLorCameraPreview(activity)
    val first = MutableSharedFlow<ImageData>()
    val second = MutableSharedFlow<ImageData>()
    // Idles the main looper first so that pending subscriptions and cancellations have run.
    val subscribers = { shadowOf(Looper.getMainLooper()).idle(); first.subscriptionCount.value to second.subscriptionCount.value }
    preview.setDataSource(object : ImageDataSource { override val images = first })
    assertEquals(1 to 0, subscribers())
    preview.setDataSource(object : ImageDataSource { override val images = second })
    assertEquals(0 to 1, subscribers())
    activity.setContentView(preview)
    (preview.parent as ViewGroup).removeView(preview)
    // Removed from its window, the preview collects nothing; attached again, only the latest
    // source resumes.
    assertEquals(0 to 0, subscribers())
    activity.setContentView(preview)
    assertEquals(0 to 1, subscribers())
  }

  @Test fun mapHelpersReadArgumentsAndSkipUnsupportedValues() {
    val args = JavaOnlyMap.of("n", 2.0)
    // optInt reads 2.0 as 2, and missing keys give null and false. toReadableArray drops the Long
    // and widens the Int.
    assertEquals(2, args.optInt("n"))
    assertEquals(null, args.optString("s"))
    assertEquals(false, args.optBoolean("b"))
    val array = listOf("a", 1L, 2).toReadableArray()
    assertEquals(listOf("a", 2.0), array.toArrayList())
  }
}
