/*
 * Covers three outcomes of image loading: success with a local path, failure with an error code,
 * and the end of preloading. Each method picks its destination per call, and the Unity path is
 * guarded so that an app without the Unity player classes only gets a verbose log line.
 */
package io.pelradex.sdk.utils.images;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends image results to a registered listener if one is set, otherwise to the Unity "PelradexSDK"
 * object as JSON messages.
 */
public class ImageLoadCallbacks {
    /**
     * Null selects the Unity fallback; set only by the one-argument constructor and never changed
     * afterwards.
     */
    private OnImageLoadListener imageLoadListener = null;

    public ImageLoadCallbacks() {
    }

    public ImageLoadCallbacks(OnImageLoadListener listener) {
        imageLoadListener = listener;
    }

    /**
     * Unity receives {"localPath": path, "imageContext": {"id", "imageType", "imageUrl"}}, built
     * with Gson, in a "ImageLoadSuccess" message.
     */
    public void imageLoadSuccess(String localFilePath, ImageContext imageContext) {
        if (imageLoadListener != null) {
            imageLoadListener.ImageLoadSuccess(localFilePath, imageContext);
        } else {
            try {
                JsonObject result = new JsonObject();
                result.addProperty("localPath", localFilePath);
                JsonObject context = new JsonObject();
                context.addProperty("id", imageContext.id);
                context.addProperty("imageType", imageContext.imageType);
                context.addProperty("imageUrl", imageContext.imageUrl);
                result.add("imageContext", context);
                UnityPlayer.UnitySendMessage("PelradexSDK", "ImageLoadSuccess", result.toString());
            } catch (NoClassDefFoundError ex) {
                LoggingUtil.v("You need to register the ImageLoadListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * The failure payload holds the same imageContext fields plus an errorCode object with the
     * error's id, name and message; it is built with org.json, whose put can throw the
     * JSONException caught below.
     */
    public void imageLoadFailed(ImageContext imageContext, ErrorCodes errorCodes) {
        if (imageLoadListener != null) {
            imageLoadListener.ImageLoadFailed(imageContext, errorCodes);
        } else {
            try {
                JSONObject root = new JSONObject();
                JSONObject context = new JSONObject();
                context.put("id", imageContext.id);
                context.put("imageType", imageContext.imageType);
                context.put("imageUrl", imageContext.imageUrl);
                root.put("imageContext", context);
                JSONObject errorCode = new JSONObject();
                errorCode.put("id", errorCodes.getId());
                errorCode.put("name", errorCodes.getName());
                errorCode.put("message", errorCodes.getMessage());
                root.put("errorCode", errorCode);
                UnityPlayer.UnitySendMessage("PelradexSDK", "ImageLoadFailed", root.toString());
            } catch (NoClassDefFoundError | JSONException ex) {
                LoggingUtil.v("You need to register the ImageLoadListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void imagePreLoadingCompleted() {
        if (imageLoadListener != null) {
            imageLoadListener.ImagePreLoadingCompleted();
        } else {
            try {
                // The body is an empty string; only the method name tells Unity that preloading
                // finished.
                UnityPlayer.UnitySendMessage("PelradexSDK", "ImagePreloadingCompleted", "");
            } catch (NoClassDefFoundError ex) {
                LoggingUtil.v("You need to register the ImageLoadListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
