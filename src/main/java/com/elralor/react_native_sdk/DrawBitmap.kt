/*
 * Paints a frame into a TextureView through its lock, draw and post cycle.
 */
package com.elralor.react_native_sdk

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.TextureView

/**
 * Draws the bitmap scaled to the whole view. Does nothing while the view has no surface.
 */
fun drawBitmap(view: TextureView, bitmap: Bitmap) {
  val canvas = view.lockCanvas() ?: return
  try {
    canvas.drawBitmap(bitmap, null, Rect(0, 0, view.width, view.height), null)
  } finally {
    // In finally, so the locked canvas is posted even when drawing throws.
    view.unlockCanvasAndPost(canvas)
  }
}
