/*
 * Robolectric tests start MainActivity with a picture Uri in the "file_path" extra, so it opens on
 * the crop screen. One test then walks through crop, background choice, opacity, save, reset and
 * the change-photo refusals. assertTrimKeepsShape takes any trim function, so another copy of trim
 * can be held to the same edge cases; the last test applies it to MainActivity.trim.
 */
package com.pritaren.photomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pritaren.photomix.data.DataModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.UnaryOperator;


/** MainActivity, the editor as an activity; and its copy of trim. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editorActivityCropsSetsBackgroundAdjustsSavesAndResets() throws Exception {
        // Called here instead of in a setUp, since this class has one test that needs the
        // providers.
        Host.prepare();
        Uri picture = Uri.fromFile(Host.picture(folder.newFile(), 80, 40));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("file_path", picture.toString())).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_image_crop).getVisibility());
        // Before any drag, the crop view holds the full 80-pixel-wide picture.
        assertEquals(80, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cropImageView)).getDrawable()).getBitmap().getWidth());

        Host.dragFrameToLeftHalf(activity.findViewById(R.id.cropImageView));
        activity.findViewById(R.id.crop_ok_img).performClick();
        ImageView foreground = activity.findViewById(R.id.myZoomageView);
        // Dragging the frame to the left half leaves a 40-pixel-wide foreground.
        assertEquals(40, ((BitmapDrawable) foreground.getDrawable()).getBitmap().getWidth());
        assertTrue(Host.onlyRedHalf(((BitmapDrawable) foreground.getDrawable()).getBitmap()));
        assertEquals(225, foreground.getImageAlpha());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_image_crop).getVisibility());

        Host.settle();
        ((RecyclerView) activity.findViewById(R.id.rv_background)).getChildAt(2).performClick();
        ImageView background = activity.findViewById(R.id.img_main_background);
        int expected = BitmapFactory.decodeResource(activity.getResources(), new DataModel().data[2]).getPixel(0, 0);
        assertEquals(expected, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));

        activity.findViewById(R.id.img_adjust).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.opacity_adjust).getVisibility());
        ((SeekBar) activity.findViewById(R.id.img_opacity)).setProgress(100);
        assertEquals(155, foreground.getImageAlpha());

        activity.findViewById(R.id.main_header_home).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShare.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("from"));
        // The saved picture's corner is the chosen background's colour, so the composite puts the
        // background behind the foreground.
        assertEquals(expected, BitmapFactory.decodeFile(next.getStringExtra("file_name")).getPixel(0, 0));

        activity.findViewById(R.id.main_header_back_arrow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNull(foreground.getDrawable());
        assertNull(background.getDrawable());

        activity.findViewById(R.id.img_camera).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.img_choose_camera).performClick();
        Host.answerCameraWithLostPicture(activity);
        assertEquals("Select Valide Image", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.img_camera).performClick();
        choose.findViewById(R.id.img_choose_gallery).performClick();
        // The gallery reply has no data. No settle is needed, because the refusal toast is shown
        // at once.
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Select Valide Image", ShadowToast.getTextOfLatestToast());
        // After both refusals the crop screen stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_image_crop).getVisibility());
    }

    /** Draws opaque pixels from (left, top) to (right, bottom), both inclusive, on 10 x 8. */
    static Bitmap shape(int left, int top, int right, int bottom) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the drawn rectangle is opaque
        // green.
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        for (int x = left; x <= right; x++) {
            for (int y = top; y <= bottom; y++) {
                bitmap.setPixel(x, y, 0xFF00FF00);
            }
        }
        return bitmap;
    }

    /** Trimming keeps every pixel of a shape at the right and bottom edges, and of a single pixel. */
    public static void assertTrimKeepsShape(UnaryOperator<Bitmap> trim) {
        // Columns 6 to 9 and rows 5 to 7 give a 4 x 3 block touching the right and bottom edges. A
        // trim that stopped one short there would lose its last column or row, which the pixel
        // check at (3, 2) catches.
        Bitmap corner = trim.apply(shape(6, 5, 9, 7));
        assertEquals(4, corner.getWidth());
        assertEquals(3, corner.getHeight());
        assertEquals(0xFF00FF00, corner.getPixel(3, 2));
        // A single pixel at (3, 2) must trim to exactly 1 x 1, with the pixel kept.
        Bitmap dot = trim.apply(shape(3, 2, 3, 2));
        assertEquals(1, dot.getWidth());
        assertEquals(1, dot.getHeight());
        assertEquals(0xFF00FF00, dot.getPixel(0, 0));
    }

    @Test
    public void trimKeepsWholeShape() {
        // MainActivity.trim takes and returns a Bitmap, so it fits the UnaryOperator directly.
        assertTrimKeepsShape(MainActivity::trim);
    }
}
