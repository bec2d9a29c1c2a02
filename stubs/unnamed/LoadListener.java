// Small replacement for an outside image loader that cannot be had here.
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

/** Called on the main thread; view is always null here. */
public interface LoadListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, LoadFailure failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
