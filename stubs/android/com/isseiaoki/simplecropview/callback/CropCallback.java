/*
 * Replacement for SimpleCropView's crop callback (not served here), written from this app's
 * calls.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {

    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
