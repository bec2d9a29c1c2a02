package io.pelradex.sdk.utils.images;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;

// Native receiver for ImageLoadCallbacks; when set, Unity gets nothing.
public interface OnImageLoadListener {
    void ImageLoadSuccess(String localFilePath, ImageContext imageContext);
    /**
     * errorCode is a shared ErrorCodes constant, and its getErrorContext map is shared too.
     */
    void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode);
    void ImagePreLoadingCompleted();
}
