/*
 * Supplies the device's side for the Robolectric tests: granted permissions, a pictures folder in
 * external storage, and registered content providers. It also plays a camera whose picture is lost
 * and runs the main looper until work settles. The remaining helpers write two-colour test
 * pictures, drag the crop frame with touch events, check pixels and draw views. prepare() must run
 * before an activity is built. The answer helpers expect an activity that has just started a
 * request for a result.
 */
package com.pritaren.photomix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The device's part for the start example and the tests. */
public final class Host {

    private Host() {
    }

    /** Storage and camera granted, as a user answering the app's request would. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Pictures inside external storage, as on a device, and the manifest's content providers,
     * which Robolectric creates only on demand. FileProvider keeps its paths in a static cache,
     * which would outlive this test's storage folders.
     */
    public static void prepare() throws ReflectiveOperationException {
        // Pointing the public directory into external storage keeps Pictures inside the same
        // folder that Environment.getExternalStorageDirectory() reports.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // The field name must match FileProvider's static field; if it were renamed,
        // getDeclaredField would throw, which prepare passes on.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Registers Picasso's provider under the authority the manifest gives it, so Picasso.get()
        // finds its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pritaren.photomix.com.squareup.picasso");
        ProviderInfo fileProvider = new ProviderInfo();
        fileProvider.authority = "com.pritaren.photomix.provider";
        // FileProvider throws SecurityException on attach unless grantUriPermissions is true, and
        // it must not be exported.
        fileProvider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(fileProvider);
    }

    /** Plays a camera that answers RESULT_OK with its picture gone: the output file is deleted. */
    public static void answerCameraWithLostPicture(Activity activity) {
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Deleting through the resolver removes the file behind the output Uri, so the RESULT_OK
        // reply points at nothing.
        activity.getContentResolver().delete(started.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        settle();
    }

    /** Runs the main looper until done holds, for at most about ten seconds; returns done. */
    public static boolean pump(BooleanSupplier done) {
        // 100 rounds of 100 ms give about ten seconds of looper time, plus about two seconds of
        // real sleep for background threads.
        return pump(done, 100);
    }

    /** Runs the main looper for about half a second, letting posted work and Picasso finish. */
    public static void settle() {
        // The condition never holds, so all 5 rounds run: about 500 ms of looper time and about
        // 100 ms of real time.
        pump(() -> false, 5);
    }

    private static boolean pump(BooleanSupplier done, int rounds) {
        // The loop stops as soon as done holds, so a quick load costs no more rounds.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives threads off the main looper, such as Picasso's decoding,
                // time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs whatever is due at the current clock, and only then is done checked for
        // the return value.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Writes a w x h PNG, its left half opaque red and its right half opaque blue. */
    public static File picture(File file, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // The clip covers the left w / 2 columns. For w = 80, columns 0 to 39 are red and 40 to 79
        // stay blue; an odd width leaves the extra column blue.
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        // The parent folder is created for callers that pass a file in a folder not made yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Drags, as a finger would, the bottom right corner of the crop view's frame, which starts
     * around the shown picture, left to the middle of the picture's width.
     */
    public static void dragFrameToLeftHalf(ImageView crop) {
        settle();
        Drawable picture = crop.getDrawable();
        RectF shown = new RectF(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
        // The image matrix maps the picture's own bounds to where the view draws it, giving touch
        // coordinates on the shown picture.
        crop.getImageMatrix().mapRect(shown);
        long now = SystemClock.uptimeMillis();
        // All three events share the same down time and use view coordinates. The move and the up
        // stay on the bottom edge, so only the right side moves.
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.right, shown.bottom, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, shown.centerX(), shown.bottom, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, shown.centerX(), shown.bottom, 0));
    }

    /**
     * True when the bitmap holds red from picture's left half and nothing bluer than red from its
     * right half; JPEG copies add a little blue to red.
     */
    public static boolean onlyRedHalf(Bitmap bitmap) {
        boolean red = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // One pixel bluer than red, anywhere, fails at once. A JPEG red such as (254, 0,
                // 3) still passes.
                if (Color.blue(pixel) > Color.red(pixel)) {
                    return false;
                }
                // At least one pixel must be redder than blue, so a fully transparent bitmap,
                // where both are 0, gives false.
                red |= Color.red(pixel) > Color.blue(pixel);
            }
        }
        return red;
    }

    /** Draws the view as the screen shows it. */
    public static Bitmap draw(View view) {
        // Measuring exactly at the current size and laying out at (0, 0) makes the drawing match
        // the screen. A view of width or height 0 makes createBitmap throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
