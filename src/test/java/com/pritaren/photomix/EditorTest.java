/*
 * Robolectric tests drive TestActivity from Home's camera and gallery tiles through the editor.
 * They cover result handling, the crop screen, the background list, the opacity and blur bars, the
 * change-photo dialog, reset and save. setUp prepares storage and providers through Host and
 * builds a fresh activity for each test. Helpers answer the intent started for a result by peeking
 * it, writing or handing over a picture, and replying. They then settle the main looper so posted
 * work and Picasso loads finish before any assertion. Native graphics mode gives the bitmaps real
 * pixels, which the pixel and alpha checks need.
 */
package com.pritaren.photomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritaren.photomix.data.DataModel;
import com.pritaren.photomix.fragment.HomeFragment;
import com.pritaren.photomix.fragment.Main_Fragment;
import com.pritaren.photomix.global.ConstantData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

/** The editor, from Home's tiles; and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Each test gets fresh files for the pictures it hands the gallery, and they are deleted after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the picture folder and both content providers
        // already exist when the screens first use them.
        Host.prepare();
        // Set before the activity is built, so any client MySingleton makes during the test uses
        // this address. MySingleton rebuilds because the text differs from the previous value.
        ConstantData.BASE_URL = "http://localhost:1/";
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Plays the camera: writes a picture into EXTRA_OUTPUT and answers RESULT_OK. */
    private void answerCamera() throws Exception {
        // Peeking leaves the started intent in place, and receiveResult later matches the reply to
        // it by that same intent.
        IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must belong to the FileProvider authority registered in Host.prepare, or
        // the write below could not open it.
        assertEquals("com.pritaren.photomix.provider", output.getAuthority());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // Only the picture's size matters here: a blank 60 x 30 PNG that decodes is enough for
            // the crop screen to show something.
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera's reply carries no data, because the picture travels through the EXTRA_OUTPUT
        // Uri written above.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Host.settle();
    }

    /** Plays the gallery: hands back a Uri of a picture, or no data. */
    private void answerGallery(Intent data) {
        IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        Host.settle();
    }

    private Intent picked() throws Exception {
        // Gives an 80 x 40 picture, red on its left half and blue on its right, as a file Uri in
        // the reply's data.
        return new Intent().setData(Uri.fromFile(Host.picture(folder.newFile(), 80, 40)));
    }

    /** The screen refused an answer it could not read with its toast; the toasts are cleared. */
    private void assertRefused() {
        // The text is matched exactly as the screen shows it. Resetting afterwards stops a later
        // check from seeing this old toast.
        assertEquals("Select Valide Image", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private void assertCropScreenShowsPicture() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.testLayout) instanceof Main_Fragment);
        assertEquals(View.VISIBLE, view(R.id.layout_image_crop).getVisibility());
        assertEquals(View.GONE, view(R.id.main_header_home).getVisibility());
        // The crop view gets its picture asynchronously, so the check is retried while the looper
        // runs, for up to about ten seconds.
        assertTrue(Host.pump(() -> ((ImageView) view(R.id.cropImageView)).getDrawable() != null));
    }

    /** Home's gallery tile, answered with a picture, then crop OK. */
    private ImageView editorWithForeground() throws Exception {
        // The gallery path is used because it needs no camera permission or provider write; crop
        // OK then turns the whole picture into the foreground.
        view(R.id.home_lay_gallery).performClick();
        answerGallery(picked());
        view(R.id.crop_ok_img).performClick();
        return (ImageView) view(R.id.myZoomageView);
    }

    private static Bitmap bitmap(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void cameraTileOpensCropScreenWithTakenPicture() throws Exception {
        // Granting CAMERA first lets the tile go straight to the camera. The request captured next
        // is compared after the round to show that a new one was made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        view(R.id.home_lay_camera).performClick();
        // The camera replies RESULT_OK with its output file deleted, so the screen must refuse it
        // just like an unreadable gallery answer.
        Host.answerCameraWithLostPicture(activity);
        assertRefused();
        // A permission request was made during the refused round, because the last request is no
        // longer the object captured before the click.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(View.GONE, view(R.id.layout_image_crop).getVisibility());

        // Pops the back stack once before the second round; the tile is then tapped again, and
        // this time the camera writes a real picture.
        activity.getSupportFragmentManager().popBackStackImmediate();
        view(R.id.home_lay_camera).performClick();
        answerCamera();
        assertCropScreenShowsPicture();
    }

    @Test
    public void galleryTileOpensCropScreenWithPickedPictureAndRefusesEmptyAnswer() throws Exception {
        // Both a null reply and an Intent without a data Uri count as empty, and each must be
        // refused with the toast.
        for (Intent empty : new Intent[]{null, new Intent()}) {
            view(R.id.home_lay_gallery).performClick();
            answerGallery(empty);
            assertRefused();
        }
        // After two refusals the Home fragment is still the one shown, so no empty crop screen was
        // pushed.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.testLayout) instanceof HomeFragment);

        view(R.id.home_lay_gallery).performClick();
        answerGallery(picked());
        assertCropScreenShowsPicture();
    }

    @Test
    public void cropOkAfterDraggingFrameMakesBlurredTranslucentForegroundOfFramedPart() throws Exception {
        view(R.id.home_lay_gallery).performClick();
        answerGallery(picked());
        assertCropScreenShowsPicture();
        // Moving the frame's right edge to the picture's middle leaves its left 40 x 40 half,
        // which is all red.
        Host.dragFrameToLeftHalf((ImageView) view(R.id.cropImageView));
        view(R.id.crop_ok_img).performClick();
        ImageView foreground = (ImageView) view(R.id.myZoomageView);
        Bitmap shown = bitmap(foreground);
        // 80 x 40 with the right half cut off leaves 40 x 40, so the foreground is exactly the
        // framed part.
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertTrue(Host.onlyRedHalf(shown));
        // The corner being more transparent than the centre shows the edges were blurred into
        // translucency, not only cropped.
        assertTrue(Color.alpha(shown.getPixel(0, 0)) < Color.alpha(shown.getPixel(20, 20)));
        // 225 is the foreground's starting alpha, before the opacity bar is touched.
        assertEquals(225, foreground.getImageAlpha());
        assertEquals(View.GONE, view(R.id.layout_image_crop).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_header_home).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_header_back_arrow).getVisibility());
    }

    @Test
    public void cropCancelClosesCropScreenWithoutForeground() throws Exception {
        view(R.id.home_lay_gallery).performClick();
        answerGallery(picked());
        view(R.id.crop_cancle_img).performClick();
        assertEquals(View.GONE, view(R.id.layout_image_crop).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_header_home).getVisibility());
        // Cancel must close the crop screen without leaving any foreground behind.
        assertNull(((ImageView) view(R.id.myZoomageView)).getDrawable());
    }

    @Test
    public void backgroundListShowsTappedBackgroundAndFooterTogglesIt() throws Exception {
        view(R.id.home_lay_gallery).performClick();
        answerGallery(picked());
        view(R.id.crop_cancle_img).performClick();
        // Settling lets the list lay out its rows, so getChildAt below finds them.
        Host.settle();
        RecyclerView list = (RecyclerView) view(R.id.rv_background);
        // The list has one row per entry in DataModel's dataset.
        assertEquals(new DataModel().dataset.length, list.getAdapter().getItemCount());

        list.getChildAt(1).findViewById(R.id.img_background_item).performClick();
        // The expected colour comes from data[1], the full background paired with row 1; only
        // pixel (0, 0) is compared.
        int expected = BitmapFactory.decodeResource(activity.getResources(), new DataModel().data[1]).getPixel(0, 0);
        assertEquals(expected, bitmap((ImageView) view(R.id.img_main_background)).getPixel(0, 0));

        // The background icon hides the list and its label shows it again.
        view(R.id.img_background).performClick();
        assertEquals(View.GONE, list.getVisibility());
        view(R.id.txt_background).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void adjustNeedsForegroundThenOpacityAndBlurBarsChangeIt() throws Exception {
        view(R.id.home_lay_gallery).performClick();
        answerGallery(picked());
        view(R.id.crop_cancle_img).performClick();
        view(R.id.img_adjust).performClick();
        // With no foreground yet, adjust only shows the toast and leaves the bars hidden.
        assertEquals("Please Select Image First", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.opacity_adjust).getVisibility());

        // The change-photo icon opens the choose dialog, which leads to the gallery and the crop
        // screen like Home's tile.
        view(R.id.img_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_choose_gallery).performClick();
        answerGallery(picked());
        view(R.id.crop_ok_img).performClick();
        ImageView foreground = (ImageView) view(R.id.myZoomageView);

        view(R.id.txt_adjust).performClick();
        assertEquals(View.VISIBLE, view(R.id.opacity_adjust).getVisibility());
        assertEquals(View.GONE, view(R.id.rv_background).getVisibility());
        ((SeekBar) view(R.id.img_opacity)).setProgress(100);
        // Starting from 225, moving the opacity bar to 100 must leave the foreground at alpha 155.
        assertEquals(155, foreground.getImageAlpha());
        // The bitmap is captured before the blur bar moves, since the change replaces the shown
        // bitmap.
        Bitmap before = bitmap(foreground);
        ((SeekBar) view(R.id.side_blur)).setProgress(5);
        // Pixel (2, 2) lies near the edge, where the blur changes transparency, so its alpha must
        // differ after progress 5.
        assertNotEquals(Color.alpha(before.getPixel(2, 2)), Color.alpha(bitmap(foreground).getPixel(2, 2)));
    }

    @Test
    public void changePhotoDialogLeadsBackToCropScreenFromCameraAndGallery() throws Exception {
        // Starts from an editor that already has a foreground, so the change-photo dialog replaces
        // an existing picture.
        editorWithForeground();
        view(R.id.txt_camera).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        choose.findViewById(R.id.img_choose_camera).performClick();
        // Choosing a source closes the dialog before the camera or gallery starts.
        assertFalse(choose.isShowing());
        Host.answerCameraWithLostPicture(activity);
        assertRefused();
        // The same dialog object is clicked again after the icon, so the screen reuses one dialog
        // rather than building a new one each time.
        view(R.id.img_camera).performClick();
        choose.findViewById(R.id.img_choose_camera).performClick();
        answerCamera();
        assertCropScreenShowsPicture();
        view(R.id.crop_cancle_img).performClick();

        view(R.id.img_camera).performClick();
        choose.findViewById(R.id.img_choose_gallery).performClick();
        // A gallery reply with no data is refused here just as it is from Home.
        answerGallery(null);
        assertRefused();
        view(R.id.img_camera).performClick();
        choose.findViewById(R.id.img_choose_gallery).performClick();
        answerGallery(picked());
        assertCropScreenShowsPicture();
    }

    @Test
    public void resetAsksThenClearsBothImagesAndSaveThenRefuses() throws Exception {
        editorWithForeground();
        view(R.id.main_header_back_arrow).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reset first asks, and nothing is cleared until the positive button is pressed.
        assertEquals("Clear Picture ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNull(((ImageView) view(R.id.myZoomageView)).getDrawable());
        // Reset clears the background too, not only the foreground.
        assertNull(((ImageView) view(R.id.img_main_background)).getDrawable());

        view(R.id.main_header_home).performClick();
        assertEquals("Please Select Image", ShadowToast.getTextOfLatestToast());
        // With both images cleared, save only shows the toast and writes no file into the cache
        // folder.
        assertFalse(new File(activity.getCacheDir(), "mixtmp.jpg").exists());
    }

    @Test
    public void saveWritesCompositeAndOpensSaveAndShare() throws Exception {
        editorWithForeground();
        view(R.id.main_header_home).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShare.class.getName(), next.getComponent().getClassName());
        // "main" marks a start from the editor; the file is always the same name in the app's
        // cache folder.
        assertEquals("main", next.getStringExtra("from"));
        File saved = new File(activity.getCacheDir(), "mixtmp.jpg");
        assertEquals(saved.getAbsolutePath(), next.getStringExtra("file_name"));
        Bitmap composite = BitmapFactory.decodeFile(saved.getPath());
        View editArea = view(R.id.edit_main_layout);
        // With a background set, the saved picture is as wide as the edit area it was drawn from.
        assertEquals(editArea.getWidth(), composite.getWidth());
        int background = BitmapFactory.decodeResource(activity.getResources(), new DataModel().data[0]).getPixel(0, 0);
        // Pixel (0, 0) matching data[0] shows the editor starts with the first background.
        assertEquals(background, composite.getPixel(0, 0));

        view(R.id.main_header_back_arrow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        view(R.id.img_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_choose_gallery).performClick();
        answerGallery(picked());
        view(R.id.crop_ok_img).performClick();
        view(R.id.main_header_home).performClick();
        Bitmap trimmed = BitmapFactory.decodeFile(saved.getPath());
        // After reset leaves no background, the saved picture shrinks to less than the edit area's
        // height but is not empty.
        assertTrue(trimmed.getHeight() > 0 && trimmed.getHeight() < editArea.getHeight());
    }
}
