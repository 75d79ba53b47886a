/*
 * Replacement for SimpleCropView's load callback (not served here), written from this app's
 * calls.
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
