/*
 * Exposes a stream of ImageData values for consumers to collect.
 */
package com.elralor.react_native_sdk

import com.elralor.sdk.api.images.ImageData

import kotlinx.coroutines.flow.Flow

interface ImageDataSource {
  val images: Flow<ImageData>
}
