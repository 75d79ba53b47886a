/*
 * Drives SaveAndShare under Robolectric with a fresh 30 x 20 mixtmp.jpg, opened through an Intent
 * carrying "file_name" and "from". In "main" mode the download option copies the picture, and
 * leaving first asks "Save Picture ?". In "saved" mode the same option deletes, and leaving asks
 * nothing. Downloads are looked for in the "Photo Mixer" folder under external storage. Results
 * are read back from Robolectric's shadows of notifications, started activities, dialogs, toasts
 * and the media scanner. The class-wide shadow makes MediaStore's getBitmap really decode the
 * file, so the activity gets the picture's true pixels.
 */
package com.pritaren.photomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaren.photomix.fragment.SaveImages_Fragment;
import com.pritaren.photomix.global.ConstantData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Download, share, leave, saved images and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SaveAndShareTest.DecodingMediaStore.class)
public class SaveAndShareTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * assertDownloaded expects exactly one file here, so the folder must hold nothing else when a
     * test downloads.
     */
    private final File savedDir = new File(Environment.getExternalStorageDirectory(), "Photo Mixer");
    private File mix;

    /** Plays the media scanner: it enters the file into the media store and answers its Uri. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        /**
         * The media-store Uri of the last scanned file, kept static so the delete test can query
         * that row after the click.
         */
        static Uri answer;

        /**
         * Only paths[0] is entered and answered. The callback runs before scanFile returns, so
         * whatever the app does with the Uri happens inside the click that started the scan.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            ContentValues entry = new ContentValues();
            entry.put(MediaStore.Images.Media.DISPLAY_NAME, new File(paths[0]).getName());
            answer = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
            callback.onScanCompleted(paths[0], answer);
        }
    }

    /** Plays the media store's decoder, which Robolectric leaves as a fixed 100 x 100 stub. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        /**
         * The try-with-resources closes the stream. If the data cannot be decoded, decodeStream's
         * null goes to the caller.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Each test gets a newly written mixtmp.jpg in the cache folder; the share test relies on that
     * name and assertDownloaded on its width of 30.
     */
    @Before
    public void setUp() throws Exception {
        Host.prepare();
        mix = Host.picture(new File(app.getCacheDir(), "mixtmp.jpg"), 30, 20);
    }

    /**
     * setup() runs the activity through create, start and resume. "from" picks the mode, and the
     * tests use only "main" and "saved".
     */
    private SaveAndShare open(File file, String from) {
        return Robolectric.buildActivity(SaveAndShare.class,
                new Intent(app, SaveAndShare.class).putExtra("file_name", file.getPath()).putExtra("from", from)).setup().get();
    }

    /**
     * The latest dialog must be the save prompt. The positive button saves before leaving, the
     * negative one leaves without saving, and Host.settle lets the follow-up work run before the
     * caller asserts.
     */
    private void answer(int button) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save Picture ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(button).performClick();
        Host.settle();
    }

    /**
     * A width of 30 shows the file is the mix picture itself, not a rescaled copy. The scanner
     * check works because ShadowMediaScannerConnection records every path it is handed.
     */
    private void assertDownloaded() {
        File[] saved = savedDir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("img_\\d+\\.jpg"));
        assertEquals(30, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void downloadCopiesIntoAppFolderNotifiesAndRefusesTwice() {
        SaveAndShare activity = open(mix, "main");
        activity.findViewById(R.id.option_download).performClick();
        assertDownloaded();
        // Takes the first notification, so the save must be the only one posted by then.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Photo Saved", posted.extras.getString(Notification.EXTRA_TITLE));
        Intent view = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.pritaren.photomix.provider", view.getData().getAuthority());
        // The provider Uri ends with the saved file's own name, e.g. img_123.jpg, so the
        // notification opens the new copy.
        assertTrue(view.getData().getPath().endsWith(savedDir.listFiles()[0].getName()));

        // A second click must not copy again: the activity remembers that it already downloaded.
        activity.findViewById(R.id.option_download).performClick();
        assertEquals("Already Download", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedDir.listFiles().length);
    }

    @Test
    public void shareOffersFileThroughProviderToFacebookWhatsappOrAnyApp() {
        SaveAndShare activity = open(mix, "main");
        int[] options = {R.id.option_facebook, R.id.option_whatsapp, R.id.option_share};
        String[] packages = {"com.facebook.katana", "com.whatsapp", null};
        // Each pass pops one started intent, so each click must start exactly one chooser.
        // Facebook and WhatsApp pin their packages, while the plain share leaves the package null.
        for (int i = 0; i < options.length; i++) {
            activity.findViewById(options[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.pritaren.photomix.provider", stream.getAuthority());
            // The shared stream is the mix file in the cache, offered through the provider, not a
            // downloaded copy.
            assertTrue(stream.getPath().endsWith("mixtmp.jpg"));
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text.contains("Photo Mixer") && text.contains("details?id=com.pritaren.photomix"));
        }
    }

    /**
     * Each case opens a fresh activity, because the one before has finished.
     */
    @Test
    public void leavingAsksToSaveThenClosesGoesHomeOrSaves() {
        SaveAndShare back = open(mix, "main");
        back.findViewById(R.id.main_header_back_arrow).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(back.isFinishing());

        SaveAndShare home = open(mix, "main");
        home.findViewById(R.id.main_header_home).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        // Masking checks that CLEAR_TOP is set, whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(home.isFinishing());

        // The system back key leads to the same prompt, and saving from it produces the same
        // single file as the download option.
        SaveAndShare yes = open(mix, "main");
        yes.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertDownloaded();
    }

    @Test
    public void savedTileListsSavedPicturesAndOpensOneToDelete() throws Exception {
        File first = Host.picture(new File(savedDir, "img_1.jpg"), 10, 10);
        Host.picture(new File(savedDir, "img_2.jpg"), 10, 10);
        // No MoreAppsServer is started in this test, so the base URL is pointed at localhost port
        // 1 instead.
        ConstantData.BASE_URL = "http://localhost:1/";
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.home_lay_savedImg).performClick();
        Host.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.testLayout) instanceof SaveImages_Fragment);
        RecyclerView list = activity.findViewById(R.id.rv_saved_images);
        assertEquals(2, list.getAdapter().getItemCount());

        // The first row must be img_1.jpg, so the list's order matters here. The click starts
        // SaveAndShare in "saved" mode with that file's absolute path.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(first.getAbsolutePath(), next.getStringExtra("file_name"));
        assertEquals("saved", next.getStringExtra("from"));

        SaveAndShare saved = Robolectric.buildActivity(SaveAndShare.class, next).setup().get();
        assertEquals("Delete", ((TextView) saved.findViewById(R.id.txt_delete_download)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.option_download)).getDrawable()).getBitmap();
        // sameAs compares pixels, so the option must show the delete drawable itself.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(saved.getResources(), R.drawable.delete)));
    }

    /**
     * AnsweringScanner gives the app a real media-store row for the picture. The delete must
     * remove that row, so the query counts 0, and then finish the activity.
     */
    @Test
    @Config(shadows = AnsweringScanner.class)
    public void deleteRemovesSavedPictureThroughMediaStoreAndCloses() {
        SaveAndShare activity = open(mix, "saved");
        activity.findViewById(R.id.option_download).performClick();
        assertEquals(0, app.getContentResolver().query(AnsweringScanner.answer, null, null, null, null).getCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedModeLeavesWithoutAskingToSave() {
        SaveAndShare back = open(mix, "saved");
        back.onBackPressed();
        assertTrue(back.isFinishing());
        SaveAndShare home = open(mix, "saved");
        home.findViewById(R.id.main_header_home).performClick();
        assertEquals(TestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // A null latest dialog proves that neither way out showed the save prompt.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
