/*
 * Builds the home screen: a banner ad, plus buttons for camera, gallery, saved images, more apps
 * and a popup menu for sharing or rating the app. A camera capture is written to a new file
 * exposed through a FileProvider URI, while a gallery pick returns a content URI. Either URI
 * becomes the "file_path" argument of a Main_Fragment, which replaces the content of testLayout;
 * if GoogleAds has an interstitial loaded, that ad is shown first. Request code 1 means camera and
 * 2 means gallery, and onActivityResult depends on those values.
 */
package com.pritaren.photomix.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pritaren.photomix.Ads.GoogleAds;
import com.pritaren.photomix.MainActivity;
import com.pritaren.photomix.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nanchen.compresshelper.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeFragment extends Fragment {
    private AdView mAdView;
    /**
     * openCamera sets this before the camera starts, and onActivityResult reads it for request
     * code 1. If the fragment is recreated in between, the field is null, and the exception that
     * follows is caught there.
     */
    Uri photoURI;
    private static String TAG = "HomeFragment";
    File photoFile;
    View layout;
    FragmentManager fragmentManager;
    Bundle bundle;
    MenuInflater menuInflater;
    Menu mymenu;
    boolean iscreateMenu = false;
    GoogleAds googleAds;
    /**
     * One instance exists per onCreateView, and each camera or gallery result sets its arguments
     * before showing it.
     */
    Main_Fragment main_fragment;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Built lazily by myClickListener so that every button shares one listener instance.
     */
    private View.OnClickListener clickListener;


    /**
     * Handles the share and rate entries and is called by both the options menu and the popup menu
     * listener. Rating first tries the market scheme in the Play Store app and falls back to the
     * web page when no activity can handle that intent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String appPackageName = getActivity().getPackageName();
        switch (item.getItemId()) {
            case R.id.share_app:
                shareImage();
                break;
            case R.id.rate_us:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the layout, prepares ads and the fragment manager, and wires the five buttons to
     * the one shared listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.activity_home, container, false);
        // googleAds.showAd() is used below as an interstitial: it is checked with isLoaded, shown,
        // given a close listener, and loaded again afterwards.
        googleAds = new GoogleAds(getActivity());
        main_fragment = new Main_Fragment();
        fragmentManager = getActivity().getSupportFragmentManager();

        mAdView = layout.findViewById(R.id.adView);
        // Registering these test device ids makes AdMob serve test ads on those devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("017C5434E27CF096D7985133F75D0BD7")
                .build();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mAdView.loadAd(adRequest);

        layout.findViewById(R.id.home_lay_camera).setOnClickListener(myClickListener());
        layout.findViewById(R.id.home_lay_gallery).setOnClickListener(myClickListener());
        layout.findViewById(R.id.home_lay_savedImg).setOnClickListener(myClickListener());
        layout.findViewById(R.id.home_lay_moreApps).setOnClickListener(myClickListener());
        layout.findViewById(R.id.myMenu).setOnClickListener(myClickListener());

        return layout;
    }

    /**
     * Returns the cached listener and creates it on the first call. The listener dispatches on the
     * clicked view's id, and ids it does not list are ignored.
     */
    public View.OnClickListener myClickListener() {
        if (clickListener == null) {
            return clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.home_lay_camera:
                            // Request codes 1 and 2 are matched in onActivityResult to tell a
                            // camera result from a gallery result.
                            openCamera(1);
                            break;
                        case R.id.home_lay_gallery:
                            openGallery(2);
                            break;
                        case R.id.myMenu:
                            // Popup items are routed to onOptionsItemSelected, so the popup and
                            // the options menu share one handler.
                            PopupMenu popup = new PopupMenu(getActivity(), v);
                            popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    onOptionsItemSelected(item);
                                    return true;
                                }
                            });

                            popup.show();
                            break;
                        case R.id.home_lay_savedImg:
                            // When an interstitial is ready, navigation waits until it is closed;
                            // otherwise the saved images screen opens at once.
                            if (googleAds.showAd().isLoaded()) {
                                googleAds.showAd().show();
                                // Setting the listener after show() still works, because
                                // onAdClosed fires only later, when the user dismisses the ad.
                                googleAds.showAd().setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        SaveImages_Fragment saveImages_fragment = new SaveImages_Fragment();
                                        // Loads the next interstitial so that a later navigation
                                        // can show one.
                                        googleAds.showAd().loadAd(new AdRequest.Builder().build());
                                        // The close callback can arrive after the activity has
                                        // saved its state, where commit would throw;
                                        // commitAllowingStateLoss avoids that.
                                        fragmentManager.beginTransaction().replace(R.id.testLayout, saveImages_fragment).addToBackStack(null).commitAllowingStateLoss();
                                    }
                                });
                            } else {
                                SaveImages_Fragment saveImages_fragment = new SaveImages_Fragment();
                                // Here the click runs while the fragment is in the foreground, so
                                // a plain commit is used.
                                fragmentManager.beginTransaction().replace(R.id.testLayout, saveImages_fragment).addToBackStack(null).commit();
                            }
                            break;
                        case R.id.home_lay_moreApps:
                            MoreApps_Fragment moreApps_fragment = new MoreApps_Fragment();
                            fragmentManager.beginTransaction().replace(R.id.testLayout, moreApps_fragment).addToBackStack(null).commit();
                            break;
                    }
                }
            };
        } else {
            return clickListener;
        }
    }


    /**
     * Shares a text message with the app name and a Play Store link built from the package name;
     * for example, package com.example.app gives details?id=com.example.app.
     */
    private void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

        String shareText = "\n " + getResources().getString(R.string.app_name) + "\n";
        shareText = shareText + "\n" + "Edit your photo with awesome background ! Download Free Now ! " + "\n\n";
        shareText = shareText + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + " \n\n";
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(share, "Share App!"));
    }

    /**
     * The result returns to onActivityResult with REQUEST_IMAGE as the request code, and the
     * picked image's content URI is in the result data.
     */
    private void openGallery(int REQUEST_IMAGE) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, REQUEST_IMAGE);

    }

    /**
     * Creates a file for the photo, exposes it through the app's FileProvider authority and asks
     * the camera to write the full-size image there. If file creation fails, the error is only
     * logged and no camera starts, so the tap has no visible effect.
     */
    private void openCamera(int REQUEST_IMAGE) {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Reset so that a failed createImageFile leaves null instead of the previous photo's file.
        photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            Log.v(TAG, "Exception while creating file: " + ex.toString());
        }
        if (photoFile != null) {

            Log.d(TAG, "Photofile not null ==>> " + photoFile);
            // A FileProvider content URI is needed because file URIs cannot be passed to other
            // apps on newer Android versions; the authority has to match the provider declared in
            // the manifest.
            photoURI = FileProvider.getUriForFile(getActivity(), "com.pritaren.photomix.provider", photoFile);
            Bundle extras = new Bundle();
            if (photoURI != null) {
                // The camera writes there instead of returning a thumbnail.
                extras.putParcelable(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                extras.putParcelable(MediaStore.EXTRA_OUTPUT, null);
            }
            cameraIntent.putExtras(extras);
            // With EXTRA_OUTPUT set, the photo is read back from photoURI rather than from the
            // result intent.
            startActivityForResult(cameraIntent, REQUEST_IMAGE);

        }

    }

    /**
     * Acts only on RESULT_OK with request code 1 (camera) or 2 (gallery); a cancel or any other
     * code does nothing. Both branches put the image URI into main_fragment's arguments and
     * navigate to it, after an interstitial if one is loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A fresh Bundle each time keeps arguments from an earlier result from carrying over.
        bundle = new Bundle();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            try {
                intent.putExtra("file_path", photoURI.toString());
                // photoURI is null if this fragment instance did not start the camera; the
                // NullPointerException then falls into the catch below, which shows a toast.
                bundle.putString("file_path", photoURI.toString());
                main_fragment.setArguments(bundle);

                if (googleAds.showAd().isLoaded()) {
                    googleAds.showAd().show();

                    googleAds.showAd().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The ad is reloaded only after navigation has been committed, so the
                            // next screen opens without waiting for a new ad.
                            fragmentManager.beginTransaction().replace(R.id.testLayout, main_fragment).addToBackStack(null).commitAllowingStateLoss();
                            googleAds.showAd().loadAd(new AdRequest.Builder().build());
                        }
                    });
                } else {
                    fragmentManager.beginTransaction().replace(R.id.testLayout, main_fragment).addToBackStack(null).commitAllowingStateLoss();
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "onActivityResult: " + e.getMessage());
                Toast.makeText(getActivity(), "Select Valide Image", Toast.LENGTH_SHORT).show();
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 2
                ) {
            try {
                // Any exception here is only printed, and the steps below run anyway using the
                // original content URI.
                FileUtil.getTempFile(getActivity(), data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // data.getData() is the picked content URI; a null data intent throws inside this
                // try and ends in the toast.
                intent.putExtra("file_path", data.getData().toString());
                bundle.putString("file_path", data.getData().toString());
                main_fragment.setArguments(bundle);
                if (googleAds.showAd().isLoaded()) {
                    googleAds.showAd().show();

                    googleAds.showAd().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            fragmentManager.beginTransaction().replace(R.id.testLayout, main_fragment).addToBackStack(null).commitAllowingStateLoss();
                            googleAds.showAd().loadAd(new AdRequest.Builder().build());
                        }
                    });
                } else {
                    fragmentManager.beginTransaction().replace(R.id.testLayout, main_fragment).addToBackStack(null).commitAllowingStateLoss();
                }


            } catch (Exception e) {
                Log.d(TAG, "onActivityResult: " + e.getMessage());
                Toast.makeText(getActivity(), "Select Valide Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates an empty file in the public Pictures directory named "JPEG_", then a yyyyMMdd_HHmmss
     * timestamp, then a random part added by createTempFile, then ".jpg". Because of the random
     * part, two captures in the same second do not collide. Throws IOException if the directory
     * cannot be written.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").
                format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName, ".jpg", storageDir
        );
        Log.d(TAG, "Path: " + image.getAbsolutePath());
        return image;

    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
