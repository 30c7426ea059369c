package com.solbevik.internacionaldeseguros

import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startShowsSplashAndHostsReactRoot() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val splash = ShadowDialog.getLatestDialog()
    assertTrue(splash.isShowing)
    val layout = splash.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    assertEquals(activity.getString(R.string.app_name), (layout.getChildAt(0) as TextView).text.toString())
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    assertEquals("InternacionaldeSeguros", root.jsModuleName)
  }
}
