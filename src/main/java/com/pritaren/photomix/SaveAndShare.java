/*
 * Shows a finished picture whose path comes in the launching intent, and lets the user save,
 * delete or share it. onCreate reads the "file_name" and "from" extras, sends the four option
 * icons and both header buttons to onClick, and builds a save prompt. A "from" of "saved" turns
 * the first option from download into delete. downloadImage copies the picture as a JPEG into a
 * folder named after the app on external storage, scanFile deletes it through the media store, and
 * shareImage passes it to other apps through a FileProvider. The flags isSaved and isHome decide
 * whether leaving asks first and where the user goes.
 */
package com.pritaren.photomix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class SaveAndShare extends AppCompatActivity implements View.OnClickListener {

    private String TAG = SaveAndShare.class.getSimpleName();
    /**
     * Static, so the path read in onCreate is shared by every instance of this activity until the
     * next onCreate overwrites it; downloadImage, scanFile and shareImage all work on it.
     */
    private static String filePath = null;
    ImageView finalImage;
    ImageView optionDownload, optionFacebook, optionWhatsApp, optionShare;
    View header;
    Button header_btnBack_arrow, header_home;
    /**
     * Caller's mode: only "saved" is tested. It turns download into delete and lets back and home
     * leave without the save prompt.
     */
    String from;
    AlertDialog.Builder alertBuilder;
    /**
     * Becomes true once a copy exists in the app folder, whether just written or already there. It
     * blocks repeat downloads and skips the exit prompt; a failed save leaves it false.
     */
    boolean isSaved = false;
    /**
     * Set by the home button before the prompt shows, so that answering No goes to TestActivity
     * instead of only closing this screen.
     */
    boolean isHome = false;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);

        // For Banner Ads...
        mAdView = findViewById(R.id.adView);
        // Requests from the added test devices get test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("017C5434E27CF096D7985133F75D0BD7").build();
        mAdView.loadAd(adRequest);


        // Read before any listener can fire, since every click handler depends on filePath and
        // from.
        filePath = getIntent().getStringExtra("file_name");
        from = getIntent().getStringExtra("from");

        optionDownload = findViewById(R.id.option_download);
        optionFacebook = findViewById(R.id.option_facebook);
        optionWhatsApp = findViewById(R.id.option_whatsapp);
        optionShare = findViewById(R.id.option_share);

        optionDownload.setOnClickListener(this);
        optionFacebook.setOnClickListener(this);
        optionWhatsApp.setOnClickListener(this);
        optionShare.setOnClickListener(this);

        header = findViewById(R.id.main_header_save_share);
        finalImage = findViewById(R.id.img_final_save_share);

        // Header
        header_btnBack_arrow = header.findViewById(R.id.main_header_back_arrow);
        header_home = header.findViewById(R.id.main_header_home);

        // set properties
        header_btnBack_arrow.setVisibility(View.VISIBLE);
        header_home.setVisibility(View.VISIBLE);

        // On Click
        header_home.setOnClickListener(this);
        header_btnBack_arrow.setOnClickListener(this);

        // Alert Builder
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage("Save Picture ?");
        // Yes saves but does not close the screen. The dialog callback already runs on the UI
        // thread, so runOnUiThread runs downloadImage at once. If the save succeeds, isSaved is
        // true and the next back press finishes.
        alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadImage();
                    }
                });
            }
        });
        // With isHome set, No returns to TestActivity and clears the activities above it if it is
        // already in the stack; otherwise it only finishes.
        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isHome) {
                    Intent intent = new Intent(SaveAndShare.this, TestActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });


        // Without a path the preview keeps whatever the layout gives it.
        if (null != filePath) {
            finalImage.setImageURI(Uri.parse(filePath));
        }
        // In "saved" mode the picture is already stored, so the first option becomes Delete, which
        // onClick handles through scanFile.
        if (from.equals("saved")) {
            TextView txt_delete_download = findViewById(R.id.txt_delete_download);
            optionDownload.setImageResource(R.drawable.delete);
            txt_delete_download.setText("Delete");
        }

    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing can be lost (saved mode or a finished save); otherwise it
        // asks whether to save.
        if (from.equals("saved")) {
            finish();
        } else if (isSaved) {
            finish();
        } else {
            alertBuilder.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.option_download:
                // onClick already runs on the UI thread, so this Runnable runs immediately and the
                // save or delete happens on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSaved == false) {
                            // Passing true makes scanFile look up the file's media-store entry,
                            // delete it and finish the screen.
                            if (from.equals("saved")) {
                                scanFile(filePath, true);
                            } else {
                                downloadImage();
                            }
                        } else {
                            Toast.makeText(SaveAndShare.this, "Already Download", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;
            case R.id.option_facebook:
                shareImage("facebook");
                break;
            case R.id.option_whatsapp:
                shareImage("whatsapp");
                break;
            case R.id.option_share:
                shareImage("share");
                break;
            case R.id.main_header_back_arrow:
                onBackPressed();
                break;
            case R.id.main_header_home:
                // Set before any branch so that the No button of the prompt also goes home.
                isHome = true;
                // Same exit rule as onBackPressed, except that leaving opens TestActivity with
                // CLEAR_TOP.
                if (isSaved) {

                    Intent intent = new Intent(SaveAndShare.this, TestActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (from.equals("saved")) {
                    Intent intent = new Intent(SaveAndShare.this, TestActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    alertBuilder.show();
                }


                break;
        }
    }

    /**
     * "facebook" and "whatsapp" limit the intent to one app package each; any other value leaves
     * the choice of app to the chooser.
     */
    private void shareImage(String shareTo) {

        Intent share = new Intent(Intent.ACTION_SEND);
        if (shareTo.equals("facebook")) {
            share.setPackage("com.facebook.katana");
        }

        if (shareTo.equals("whatsapp")) {
            share.setPackage("com.whatsapp");
        }

        share.setType("image/*");

        File imageFileToShare = new File(filePath);
        // The authority must match the FileProvider declared for the app, and getUriForFile throws
        // IllegalArgumentException when the file lies outside that provider's configured paths.
        Uri photoURI = FileProvider.getUriForFile(
                getApplicationContext(),
                "com.pritaren.photomix.provider",
                imageFileToShare);

        share.putExtra(Intent.EXTRA_STREAM, photoURI);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

        // The text holds the app name and a store listing link whose id parameter is
        // getPackageName().
        String shareText = "\n " + getResources().getString(R.string.app_name) + "\n\n";
        shareText += "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.putExtra(Intent.EXTRA_CONTENT_ANNOTATIONS, shareText);
        startActivity(Intent.createChooser(share, "Share Image!"));
    }

    /**
     * It first checks whether the app folder holds a file with the source's own name. Only when
     * none exists does it decode the source, write a new JPEG under a random name, scan it so
     * galleries list it, and post a notification. Both outcomes set isSaved; errors leave it false
     * and show "Save Failed".
     */
    private void downloadImage() {

        File file = new File(filePath);

        File direct = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));

        if (!direct.exists()) {
            File directory = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/");
            directory.mkdirs();
            Log.d(TAG, "downloadImage: " + directory.getAbsolutePath());
        }

        File newfile = new File(direct, file.getName());
        if (newfile.exists()) {
            Log.d(TAG, "downloadImage: " + newfile.getPath());
            Log.d(TAG, "downloadImage: exists ");

            isSaved = true;
            Toast.makeText(this, "File already exist", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "downloadImage: name = " + newfile.getPath());
            Log.d(TAG, "downloadImage: not exists");

            // n lies in 0..999999 and is used both as the file-name suffix and as the notification
            // number; for example, n = 4821 gives img_4821.jpg.
            int n = new Random().nextInt(1000000);

            String fname = "img_" + n + ".jpg";

            File final_file = new File(direct, fname);

            try {
                // Decodes the whole source into memory, then re-encodes it at JPEG quality 100,
                // the highest setting. The try-with-resources closes the stream even if compress
                // throws.
                Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
                try (FileOutputStream output = new FileOutputStream(final_file)) {
                    // JPEG, as the file's name and scanned type say.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                }

                // The path and image/jpeg type let the media scanner index the new file; no
                // completion callback is needed here.
                MediaScannerConnection.scanFile(this, new String[]{final_file.getPath()}, new String[]{"image/jpeg"}, null);
                Toast.makeText(SaveAndShare.this, "Download", Toast.LENGTH_SHORT).show();

                isSaved = true;
                Notifications notifications = new Notifications(SaveAndShare.this);
                notifications.addNotification(final_file.getAbsolutePath(), n, final_file.getName());

            } catch (FileNotFoundException e) {
                Log.d(TAG, "onClick: error " + e.toString());
                e.printStackTrace();
                Toast.makeText(SaveAndShare.this, "Save Failed", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Log.d(TAG, "onClick: download error " + e.toString());
                e.printStackTrace();
                Toast.makeText(SaveAndShare.this, "Save Failed", Toast.LENGTH_SHORT).show();
            }


        }

    }


    /**
     * Asks the media scanner for the file's content URI. When isDelete is true and a URI comes
     * back, that entry is deleted through the content resolver and the screen closes. A null URI
     * leaves everything as it was.
     */
    private void scanFile(String path, final boolean isDelete) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{path},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (isDelete) {
                                if (uri != null) {
                                    getContentResolver().delete(uri, null, null);
                                    finish();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Log.v(TAG, "scanFile() :: DISP IMG FOR SHARING ACTIVITY :: " + e.toString());
        }
    }
}
