/*
 * Registers the preview view with React Native and keeps one image source in this singleton. A
 * source set before any view exists is applied when a view is created. A source set later is also
 * given to the newest live view.
 */
package com.elralor.react_native_sdk

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

object ElraLorPreviewViewManager :
    SimpleViewManager<ElraLorCameraPreview>() {
    override fun getName() = NAME

    private const val NAME = "ElraLorCameraPreview"

    /**
     * Holds only the most recently created view until it is dropped. Earlier views get no later
     * sources.
     */
    private var cameraPreview: ElraLorCameraPreview? = null

    private var imageDataSource: ImageDataSource? = null

    override fun createViewInstance(context: ThemedReactContext): ElraLorCameraPreview {
        val preview = ElraLorCameraPreview(context)
        cameraPreview = preview
        imageDataSource?.let { preview.setDataSource(it) }
        return preview
    }

    override fun onDropViewInstance(view: ElraLorCameraPreview) {
        super.onDropViewInstance(view)
        // The identity check keeps the reference when an older view is dropped after a newer one
        // was created.
        if (cameraPreview === view) {
            cameraPreview = null
        }
    }

    fun setDataSource(imageDataSource: ImageDataSource) {
        this.imageDataSource = imageDataSource
        cameraPreview?.setDataSource(imageDataSource)
    }
}
