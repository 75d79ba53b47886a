/*
 * Working replacement for SimpleCropView's crop view (not served here), written from this app's
 * calls: load decodes the Uri into the view. Over the shown picture it draws a crop frame, at
 * first around the whole shown picture; in FREE mode the user drags a corner to resize it to any
 * shape, or drags inside it to move it, and it stays within the picture. crop decodes the source
 * Uri and hands back the part inside the frame, mapped from view coordinates to the shown
 * drawable through the image matrix and then scaled to the source's pixels. Failures reach
 * onError.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode { FREE }

    private static final int NONE = -1;
    private static final int MOVE = 4;

    /** The frame in view coordinates; valid only while framed. */
    private final RectF frame = new RectF();
    private boolean framed;
    /** What the finger holds: a corner (0 top left, clockwise to 3 bottom left), MOVE or NONE. */
    private int grip = NONE;
    private float lastX;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** How near a corner a touch grips it, and the frame's least width and height. */
    private final float handle;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = 24 * density;
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2 * density);
    }

    /** FREE is the only mode: the frame takes any shape. */
    public void setCropMode(CropMode mode) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        framed = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        framed = false;
    }

    /** Maps the drawable's coordinates to the view's: the image matrix, then the padding. */
    private Matrix toView() {
        Matrix toView = new Matrix(getImageMatrix());
        toView.postTranslate(getPaddingLeft(), getPaddingTop());
        return toView;
    }

    /** The shown picture's bounds in view coordinates. */
    private RectF shown() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        toView().mapRect(bounds);
        return bounds;
    }

    private RectF frame() {
        if (!framed) {
            frame.set(shown());
            framed = true;
        }
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF f = frame();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int corner = 0; corner < 4; corner++) {
            canvas.drawCircle(cornerX(corner), cornerY(corner), handle / 3, paint);
        }
    }

    private float cornerX(int corner) {
        return corner == 1 || corner == 2 ? frame.right : frame.left;
    }

    private float cornerY(int corner) {
        return corner >= 2 ? frame.bottom : frame.top;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        RectF f = frame();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                grip = f.contains(x, y) ? MOVE : NONE;
                for (int corner = 0; corner < 4; corner++) {
                    if (Math.hypot(x - cornerX(corner), y - cornerY(corner)) <= handle) {
                        grip = corner;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                RectF picture = shown();
                if (grip == MOVE) {
                    f.offset(Math.max(picture.left - f.left, Math.min(picture.right - f.right, x - lastX)),
                            Math.max(picture.top - f.top, Math.min(picture.bottom - f.bottom, y - lastY)));
                } else if (grip != NONE) {
                    if (grip == 1 || grip == 2) {
                        f.right = Math.min(picture.right, Math.max(f.left + handle, x));
                    } else {
                        f.left = Math.max(picture.left, Math.min(f.right - handle, x));
                    }
                    if (grip >= 2) {
                        f.bottom = Math.min(picture.bottom, Math.max(f.top + handle, y));
                    } else {
                        f.top = Math.max(picture.top, Math.min(f.bottom - handle, y));
                    }
                }
                invalidate();
                break;
            default:
                grip = NONE;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** The part of the decoded source inside the frame; the whole source before any frame. */
    private Bitmap inFrame(Bitmap source) {
        Drawable drawable = getDrawable();
        Matrix toDrawable = new Matrix();
        if (!framed || drawable == null || !toView().invert(toDrawable)) {
            return source;
        }
        RectF part = new RectF(frame);
        toDrawable.mapRect(part);
        float scaleX = (float) source.getWidth() / drawable.getIntrinsicWidth();
        float scaleY = (float) source.getHeight() / drawable.getIntrinsicHeight();
        int left = Math.max(0, Math.round(part.left * scaleX));
        int top = Math.max(0, Math.round(part.top * scaleY));
        int right = Math.min(source.getWidth(), Math.round(part.right * scaleX));
        int bottom = Math.min(source.getHeight(), Math.round(part.bottom * scaleY));
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    private Bitmap decode(Uri uri) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /**
         * Decodes and calls back on the calling thread before returning, where SimpleCropView
         * loads on a background thread and answers later.
         */
        public void execute(LoadCallback callback) {
            try {
                setImageBitmap(decode(uri));
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess();
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        /**
         * Crops and calls back before returning, where SimpleCropView crops in the background and
         * answers on the main thread.
         */
        public void execute(CropCallback callback) {
            Bitmap cropped;
            try {
                cropped = inFrame(decode(uri));
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(cropped);
        }
    }
}
