/*
 * Shows the images from an ImageDataSource on a TextureView by collecting its images flow and
 * passing each image, with this view, to drawBitmap. Setting a source cancels the previous
 * collection job. Detaching cancels the current job, and attaching again runs the setter once more
 * to restart it.
 */
package com.elralor.react_native_sdk

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ElraLorCameraPreview : TextureView {

    /**
     * This is null until a source is set. After a detach it still holds the cancelled Job, which
     * is how onAttachedToWindow knows to restart.
     */
    private var collection: Job? = null

    private var imageDataSource: ImageDataSource? = null
        set(value) {
            field = value
            // Each source replaces the collection of the one before. It runs on the main
            // dispatcher, so every frame is drawn on the UI thread.
            collection?.cancel()
            // With a null source, collection becomes null. The new scope has no parent, so
            // cancelling this Job is the only way to stop it.
            collection = value?.images?.onEach {
                drawBitmap(this, it.image)
            }?.launchIn(CoroutineScope(Dispatchers.Main))
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attributeSet, defStyleAttr, defStyleRes)

    fun setDataSource(imageDataSource: ImageDataSource) {
        this.imageDataSource = imageDataSource
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Collection stopped at detach starts again.
        if (collection?.isActive == false) {
            // Assigning the field to itself runs the setter again. With no source the job is null,
            // so isActive is null rather than false and the check skips this line.
            imageDataSource = imageDataSource
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops any further images from reaching drawBitmap once the view leaves
        // the window.
        collection?.cancel()
        super.onDetachedFromWindow()
    }
}
