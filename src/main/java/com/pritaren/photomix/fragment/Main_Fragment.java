/*
 * Lets the user crop a chosen photo, lay it over a picked background, soften its edges and fade
 * it, then save the result and open the share screen. An image arrives either as the "file_path"
 * argument or from the camera or gallery through onActivityResult. Each source is compressed to a
 * local file whose URI goes in cropUri and is shown in the crop panel. The crop OK button passes
 * cropUri to saveData, which puts the cropped bitmap in the zoomable view and keeps it in
 * sideBlurBit for the blur bar. The header check button runs downloadImage, which captures the
 * views to a cached PNG and starts SaveAndShare, possibly after an ad.
 */
package com.pritaren.photomix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pritaren.photomix.Ads.GoogleAds;
import com.pritaren.photomix.R;
import com.pritaren.photomix.SaveAndShare;
import com.pritaren.photomix.SetBackground;
import com.pritaren.photomix.adapter.Adapter_Background;
import com.pritaren.photomix.data.DataModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.jsibbold.zoomage.ZoomageView;
import com.nanchen.compresshelper.CompressHelper;
import com.nanchen.compresshelper.FileUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("ALL")
public class Main_Fragment extends Fragment {
    private static final String TAG = "Main_Fragment";
    RelativeLayout editMainlayout, cropLayout, opacityAdjust;
    ImageView imageView_backgroud, img_ok, img_reset, okCrop, cancleCrop;
    SeekBar seekBarOpacity,seekBarSideBlur;
    AlertDialog.Builder dialogBuilder, resetAlertBuilder;
    AlertDialog alertDialog;
    View view_footer, view_header;
    View layout;
    ProgressDialog p_dialog;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    /**
     * Items handed to Adapter_Background, filled one by one from dataModel.dataset in initialize.
     */
    ArrayList<Integer> backgroud_data_Alist;
    SetBackground setBackground;
    ZoomageView zoomageView;
    ImageView choose_camera, choose_gallery;
    File photoFile;
    /**
     * cropUri is the file URI of the compressed copy now in the crop panel. Each load path sets
     * it, and the crop OK button passes it to saveData.
     */
    Uri saveUri,cropUri;
    /**
     * Holds the cropped bitmap before any blur. Each blur bar change rebuilds from this copy, so
     * blur never stacks on an already blurred image.
     */
    Bitmap sideBlurBit;
    String filePath;
    /**
     * Instance flag that outlives the view, so the crop step for the "file_path" argument runs at
     * most once even if onCreateView and initialize run again.
     */
    boolean ishow = false;

    private CropImageView mCropView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // filePath may be null; initialize then only logs and skips the crop step.
        filePath = getArguments().getString("file_path");
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_main, container, false);
        Log.d(TAG, "onCreateView: ");
        // One Intent serves every save; downloadImage replaces its extras with the new file path
        // before each start.
        saveAndShare = new Intent(getActivity(), SaveAndShare.class);
        googleAds = new GoogleAds(getActivity());
        getPermission();
        initialize(layout);
        return layout;

    }

    /**
     * The request goes through the activity with code 1, so the grant result is delivered there;
     * initialize runs right after this call without waiting for the answer.
     */
    public void getPermission() {
        // Both permissions are asked for whenever either one is denied.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        }
    }

    private void initialize(View layout) {
        view_footer = layout.findViewById(R.id.main_footer);
        view_header = layout.findViewById(R.id.main_header);
        view_header.findViewById(R.id.main_header_back_arrow).setBackgroundResource(R.drawable.refresh_button);
        view_header.findViewById(R.id.main_header_home).setBackgroundResource(R.drawable.check);

        view_header.findViewById(R.id.main_header_back_arrow).setOnClickListener(getClickListener());
        view_header.findViewById(R.id.main_header_home).setOnClickListener(getClickListener());
        zoomageView = layout.findViewById(R.id.myZoomageView);
        imageView_backgroud = layout.findViewById(R.id.img_main_background);
        recyclerView = layout.findViewById(R.id.rv_background);
        // The constructor asks for a reversed layout, but the setReverseLayout(false) call after
        // it wins, so items are laid out unreversed.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        llm.setReverseLayout(false);
        recyclerView.setLayoutManager(llm);
        // Final because the anonymous SetBackground below reads dataModel.data when an item is
        // picked.
        final DataModel dataModel = new DataModel();

        p_dialog = new ProgressDialog(getActivity());
        p_dialog.setMessage("Wait...");


        seekBarOpacity = layout.findViewById(R.id.img_opacity);
        seekBarSideBlur = layout.findViewById(R.id.side_blur);
        resetAlertBuilder = new AlertDialog.Builder(getActivity());
        resetAlertBuilder.setMessage("Clear Picture ?");
        okCrop = layout.findViewById(R.id.crop_ok_img);
        cancleCrop = layout.findViewById(R.id.crop_cancle_img);
        mCropView = layout.findViewById(R.id.cropImageView);
        mCropView.setCropMode(CropImageView.CropMode.FREE);
        cropLayout = layout.findViewById(R.id.layout_image_crop);
        editMainlayout = layout.findViewById(R.id.edit_main_layout);
        // Caching is enabled here for editMainlayout; getBitMap turns it off after each capture.
        editMainlayout.setDrawingCacheEnabled(true);
        editMainlayout.buildDrawingCache(true);
        opacityAdjust = layout.findViewById(R.id.opacity_adjust);

        okCrop.setOnClickListener(getClickListener());
        cancleCrop.setOnClickListener(getClickListener());


        // First pass with an argument path: compress it, show it in the crop panel and hide both
        // header buttons until crop OK or cancel. On a later pass the buttons are simply shown
        // again.
        if (!ishow) {
            if (filePath != null) {
                Log.d(TAG, "onCreate: file path" + filePath);
                try {
                    File oldFile = FileUtil.getTempFile(getActivity(), Uri.parse(filePath));
                    File newFile = CompressHelper.getDefault(getActivity()).compressToFile(oldFile);

                    cropUri = Uri.fromFile(newFile);
                    // Picasso fills the crop view here, while the camera path loads it with
                    // mCropView.load(...).execute instead.
                    Picasso.get().load(Uri.fromFile(newFile)).into(mCropView);

                    cropLayout.setVisibility(View.VISIBLE);
                    // The reset and save buttons stay hidden while the crop panel is up, so
                    // neither can act on a half-finished crop.
                    view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.GONE);
                    view_header.findViewById(R.id.main_header_home).setVisibility(View.GONE);

                    ishow = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure ishow stays false and the crop panel stays hidden.
                    Toast.makeText(getActivity(), "Select Valide Image", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.d(TAG, "initialize: filePath");
            }
        } else {
            view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.VISIBLE);
            view_header.findViewById(R.id.main_header_home).setVisibility(View.VISIBLE);
            Log.d(TAG, "initialize: hear crop not set ");
        }

        backgroud_data_Alist = new ArrayList<Integer>();
        // The adapter reports a position, and the picture is then taken from dataModel.data, a
        // different array from the dataset the list was filled from. Clearing the drawable first
        // drops the old picture before the new resource is set.
        setBackground = new SetBackground() {
            @Override
            public void setBackground(int position) {
                imageView_backgroud.setImageDrawable(null);
                imageView_backgroud.setImageResource(dataModel.data[position]);
            }
        };
        for (int i = 0; i < dataModel.dataset.length; i++) {
            backgroud_data_Alist.add(dataModel.dataset[i]);
        }
        adapter = new Adapter_Background(backgroud_data_Alist, setBackground, getActivity());
        recyclerView.setAdapter(adapter);

        // Each change blurs sideBlurBit again with the new progress as both the inset and the blur
        // radius. If no crop has happened yet, sideBlurBit is null and sideblur returns null, so
        // the zoomable view is cleared.
        seekBarSideBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {
                // The listener already runs on the UI thread, so runOnUiThread runs the update at
                // once rather than queueing it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zoomageView.setImageBitmap(sideblur(sideBlurBit,progress));
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress goes straight to setAlpha: 0 leaves the overlay fully opaque, and higher values
        // fade it.
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setAlpha(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The camera/gallery dialog is built once and reused. Its two icons share the fragment's
        // click listener, and each choice dismisses the dialog after launching its intent.
        View view = getLayoutInflater().inflate(R.layout.choose_dialog, null, false);
        choose_camera = view.findViewById(R.id.img_choose_camera);
        choose_gallery = view.findViewById(R.id.img_choose_gallery);
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);
        alertDialog = dialogBuilder.create();


        view_footer.findViewById(R.id.img_background).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.txt_background).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.img_camera).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.txt_camera).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.img_adjust).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.txt_adjust).setOnClickListener(getClickListener());

        // These two ids have no case of their own in the click switch, so they fall to the default
        // branch, which makes the background list INVISIBLE.
        layout.findViewById(R.id.reset_data_btn).setOnClickListener(getClickListener());
        layout.findViewById(R.id.ok_save_btn).setOnClickListener(getClickListener());
        choose_camera.setOnClickListener(getClickListener());
        choose_gallery.setOnClickListener(getClickListener());


        // Yes clears both background and overlay and hides both panels. sideBlurBit is not
        // cleared, so the blur bar can still redraw the last crop.
        resetAlertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                imageView_backgroud.setImageDrawable(null);
                zoomageView.setScaleType(ImageView.ScaleType.CENTER);
                zoomageView.setImageDrawable(null);
                opacityAdjust.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                dialogInterface.dismiss();
            }
        });
        resetAlertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Shows the list and picks item 0. A background drawable is therefore set from the start,
        // so downloadImage takes the whole-layout capture until the user resets.
        recyclerView.setVisibility(View.VISIBLE);
        setBackground.setBackground(0);

    }


    /**
     * One listener is created lazily and shared by every clickable view here, including the
     * chooser dialog icons. The switch on view id picks the action.
     */
    public View.OnClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.img_background:
                        case R.id.txt_background:
                            setVisiblity();
                            break;
                        case R.id.img_camera:
                        case R.id.txt_camera:
                            // Both bottom panels close before the chooser opens, so no panel stays
                            // over the new image.
                            opacityAdjust.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            alertDialog.show();
                            break;
                        case R.id.img_choose_camera:
                            openCamera(1);
                            alertDialog.dismiss();
                            break;
                        case R.id.img_choose_gallery:
                            openGallery(2);
                            alertDialog.dismiss();
                            break;
                        case R.id.img_adjust:
                        case R.id.txt_adjust:
                            // The opacity panel toggles only when an overlay image exists. Opening
                            // it always hides the background list, so at most one panel shows.
                            if (zoomageView.getDrawable() != null) {
                                opacityAdjust.setVisibility(opacityAdjust.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                opacityAdjust.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "Please Select Image First", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.main_header_back_arrow:
                            // Reset asks for confirmation only if there is something to clear.
                            // With both views empty the click does nothing.
                            if (imageView_backgroud.getDrawable() != null || zoomageView.getDrawable() != null) {
                                resetAlertBuilder.show();
                            }
                            break;
                        case R.id.main_header_home:
                            if (imageView_backgroud.getDrawable() != null || zoomageView.getDrawable() != null) {
                                // The progress dialog is shown before the capture, and
                                // downloadImage dismisses it on success and on each caught
                                // exception.
                                p_dialog.show();
                                downloadImage();
                            } else {
                                Toast.makeText(getActivity(), "Please Select Image", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.crop_ok_img:
                            // Crops from the compressed copy last loaded; saveData restores the
                            // header buttons on success.
                            saveData(cropUri);
                            break;
                        case R.id.crop_cancle_img:
                            // Cancel only hides the panel and restores the header. cropUri and the
                            // overlay image are left as they were.
                            cropLayout.setVisibility(View.GONE);
                            view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.VISIBLE);
                            view_header.findViewById(R.id.main_header_home).setVisibility(View.VISIBLE);
                            break;
                        default:
                            recyclerView.setVisibility(View.INVISIBLE);
                    }
                }
            };
        }
        return clickListener;
    }

    /**
     * Toggles the background list and always closes the opacity panel, so the two panels never
     * show together.
     */
    private void setVisiblity() {
        recyclerView.setVisibility(recyclerView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        opacityAdjust.setVisibility(View.GONE);
    }

    /**
     * The request code passed in, 2 from the click handler, is what onActivityResult uses to take
     * the gallery branch.
     */
    private void openGallery(int REQUEST_IMAGE) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, REQUEST_IMAGE);
    }

    /**
     * The photo file is created first and its FileProvider URI is passed as EXTRA_OUTPUT. The URI
     * is kept in photoURI because onActivityResult reads the image from there, not from the
     * returned Intent. If the file can't be created, no camera intent starts.
     */
    private void openCamera(int REQUEST_IMAGE) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            Log.v(TAG, "Exception while creating file: " + ex.toString());
        }
        if (photoFile != null) {
            Log.d(TAG, "Photofile not null ==>> " + photoFile);
            // The authority string must match the provider declared for this app, or getUriForFile
            // throws.
            photoURI = FileProvider.getUriForFile(getActivity(), "com.pritaren.photomix.provider", photoFile);
            Bundle extras = new Bundle();
            if (photoURI != null) {
                extras.putParcelable(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                extras.putParcelable(MediaStore.EXTRA_OUTPUT, null);
            }
            cameraIntent.putExtras(extras);
            startActivityForResult(cameraIntent, REQUEST_IMAGE);
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile adds its own digits between prefix and suffix, so a name is "JPEG_" plus
        // the timestamp, an underscore, those digits and ".jpg", in the public Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        Log.d(TAG, "Path: " + image.getAbsolutePath());
        return image;
    }

    Uri photoURI;
    Intent saveAndShare;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File oldFile = null;
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            try {
                // If the camera file can't be read, the method returns after the toast, before
                // cropUri or the crop panel change.
                oldFile = FileUtil.getTempFile(getActivity(), photoURI);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Select Valide Image", Toast.LENGTH_SHORT).show();
                return;
            }
            File newFile = CompressHelper.getDefault(getActivity()).compressToFile(oldFile);
            Log.d(TAG, "onActivityResult: camera " +photoURI);
            cropUri = Uri.fromFile(newFile);
            // Loads through CropImageView's own loader, reporting to mLoadCallback, which only
            // logs.
            mCropView.load(Uri.fromFile(newFile)).execute(mLoadCallback);

            cropLayout.setVisibility(View.VISIBLE);
            view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.GONE);
            view_header.findViewById(R.id.main_header_home).setVisibility(View.GONE);

        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {

            try {
                 // A failure here is only printed. oldFile then stays null and goes on to the next
                 // block, whose catch shows the toast for any exception.
                 oldFile = FileUtil.getTempFile(getActivity(), data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                File newFile = CompressHelper.getDefault(getActivity()).compressToFile(oldFile);
                cropUri = Uri.fromFile(newFile);
                Picasso.get().load(Uri.fromFile(newFile)).into(mCropView);
                cropLayout.setVisibility(View.VISIBLE);
                view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.GONE);
                view_header.findViewById(R.id.main_header_home).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "onActivityResult: "+e.getMessage());
                Toast.makeText(getActivity(), "Select Valide Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the library crop on uri with the crop frame set in the panel, and reports through the
     * callback: onSuccess gets the cropped bitmap and onError shows a toast.
     */
    public void saveData(Uri uri) {
        mCropView.crop(uri)
                .execute(new CropCallback() {
                    @Override
                    public void onSuccess(Bitmap cropped) {
                        // FIT_CENTER makes the whole crop fit the view. Setting null first drops
                        // the previous bitmap before the new one is set.
                        zoomageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        zoomageView.setImageBitmap(null);
                        zoomageView.setImageBitmap(cropped);
                        sideBlurBit = cropped;
                        // setProgress fires the listeners when the value changes. The explicit
                        // sideblur and setAlpha calls below then fix the final state whatever the
                        // bars held before. The image ends with alpha 225 from setAlpha(30), as
                        // the opacity bar shows.
                        seekBarSideBlur.setProgress(30);
                        seekBarOpacity.setProgress(30);
                        zoomageView.setImageBitmap(sideblur(sideBlurBit,30));
                        setAlpha(30);
                        cropLayout.setVisibility(View.GONE);
                        view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.VISIBLE);
                        view_header.findViewById(R.id.main_header_home).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), "Select Valide Image", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    View.OnClickListener clickListener;
    /**
     * Used only by the camera load path; success and failure are just logged.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess: ");
        }

        @Override
        public void onError(Throwable e) {
            Log.d(TAG, "onError: "+e.toString());
        }
    };

    GoogleAds googleAds;
    Bundle bundle;
    /**
     * Runs on the UI thread from the header check button. With a background set, it captures all
     * of editMainlayout, background and overlay together. Without one, it captures only the
     * zoomable view and trims its fully transparent border. The PNG goes to a fixed cache file, so
     * each save overwrites the previous one.
     */
    private void downloadImage() {
        String fname = "mixtmp.jpg";
        File file = new File(getActivity().getCacheDir(), fname);
        try (FileOutputStream output = new FileOutputStream(file)) {
            if (imageView_backgroud.getDrawable() != null) {
                getBitMap(editMainlayout).compress(Bitmap.CompressFormat.PNG, 100, output);

            } else {
                trim(getBitMap(zoomageView)).compress(Bitmap.CompressFormat.PNG, 100, output);
            }
            output.flush();
            output.close();
            // Asks the media scanner to index the new file, giving no completion callback.
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
            bundle = new Bundle();
            // SaveAndShare gets the absolute path under "file_name" and "main" under "from".
            bundle.putString("file_name", file.getAbsolutePath());
            bundle.putString("from", "main");
            saveAndShare.putExtras(bundle);

            // When an ad is loaded, SaveAndShare opens on onAdClosed. Otherwise it opens at once.
            if (googleAds.showAd().isLoaded()){
                googleAds.showAd().show();
            } else {
                startActivity(saveAndShare);
            }

            // After the ad is closed, a new ad is requested for the next save before the share
            // screen starts.
            googleAds.showAd().setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    googleAds.showAd().loadAd(new AdRequest.Builder().build());
                    startActivity(saveAndShare);
                }
            });
            // Dismissed whether or not an ad is showing; the share screen may open later from
            // onAdClosed.
            p_dialog.dismiss();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "onClick: error " + e.toString());
            e.printStackTrace();
            p_dialog.dismiss();
            Toast.makeText(getActivity(), "Save Failed", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.d(TAG, "onClick: download error " + e.toString());
            e.printStackTrace();
            p_dialog.dismiss();
            Toast.makeText(getActivity(), "Save Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the view's drawing cache into a new bitmap, then turns the cache off and frees it.
     * The copy is what keeps the pixels valid after destroyDrawingCache. Any exception is printed
     * and null is returned.
     */
    public Bitmap getBitMap(View view) {
        Bitmap newBitmap = null;
        try {
            view.buildDrawingCache();
            view.setDrawingCacheEnabled(true);
            newBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBitmap;
    }

    /**
     * Fades a bitmap's edges: a rectangle inset by br on each side is painted with a blur of
     * radius br, then the bitmap is drawn through it. For a 200x100 bitmap and br 30, the
     * rectangle runs from (30,30) to (170,70) and fades out around its border.
     */
    Bitmap sideblur(Bitmap bit,int br){
        Bitmap resultBitmap = null;
        try {
            // The result starts transparent at the source's size and config, so pixels outside the
            // blurred shape stay empty.
            resultBitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
            Canvas canvas = new Canvas(resultBitmap);

// create new Paint with Anti alias feature
            Paint paint = new Paint();
            paint.setAntiAlias(true);

/* Add Blur to Paint  */
            paint.setMaskFilter(new BlurMaskFilter(br, BlurMaskFilter.Blur.NORMAL));

            Path path = new Path();

/* Write shape dimension data */
            path.moveTo(br, br);
            // Canvas size equals the bitmap size, so the inset is measured from the bitmap's own
            // edges.
            path.lineTo(canvas.getWidth() - br, br);
            path.lineTo(canvas.getWidth() - br, canvas.getHeight() - br);
            path.lineTo(br, canvas.getHeight() - br);
            path.lineTo(br, br);
            path.close();

/* Draw Blur Path */
            canvas.drawPath(path, paint);

/* Draw the bitmap only where the blurred path was painted */
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bit, 0, 0, paint);
        } catch (Exception e){
            e.printStackTrace();
            // On any failure, including a null input, the input is returned unchanged, so a null
            // bitmap comes back as null.
            resultBitmap = bit;
        }
        return resultBitmap;
    }

    /**
     * alpha is 255 minus the bar value: 0 gives 255 and 30 gives 225. The view alpha is set twice,
     * and the second call replaces the first.
     */
    public void setAlpha(int i) {
        float alpha = 255 - i;
        zoomageView.setAlpha(alpha / 255);
        zoomageView.setAlpha(alpha);
        // The drawable's alpha uses the same 0 to 255 scale, so a higher bar value makes the
        // overlay more transparent.
        zoomageView.setImageAlpha((int) alpha);
    }

    // Crops away the fully transparent borders of the bitmap.
    static Bitmap trim(Bitmap source) {
        // The defaults are the full bounds. If no pixel anywhere is non-transparent, no scan
        // changes them and the whole bitmap comes back as a copy of the same size.
        int firstX = 0;
        int firstY = 0;
        int lastX = source.getWidth() - 1;
        int lastY = source.getHeight() - 1;

        // The pixels are read once into a row-major array, so pixel (x, y) sits at index x + y *
        // width, as the scans below use.
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        // Scans column by column from the left; the first column holding any pixel other than 0
        // (Color.TRANSPARENT) is firstX. A pixel with zero alpha but non-zero color bits counts as
        // content.
        outer:
        for (int x = 0; x < source.getWidth(); ++x) {
            for (int y = 0; y < source.getHeight(); ++y) {
                if (pixels[x + (y * source.getWidth())] != Color.TRANSPARENT) {
                    firstX = x;
                    break outer;
                } //end if
            } //end inner
        } //end outer

        // Scans rows from the top, checking only columns from firstX on, since columns to its left
        // are known to be empty.
        outer:
        for (int y = 0; y < source.getHeight(); ++y) {
            for (int x = firstX; x < source.getWidth(); ++x) {
                if (pixels[x + (y * source.getWidth())] != Color.TRANSPARENT) {
                    firstY = y;
                    break outer;
                } //end if
            } //end inner
        } //end outer

        // Scans columns from the right, stopping at firstX and checking rows from the bottom up to
        // firstY, to find lastX.
        outer:
        for (int x = source.getWidth() - 1; x >= firstX; --x) {
            for (int y = source.getHeight() - 1; y >= firstY; --y) {
                if (pixels[x + (y * source.getWidth())] != Color.TRANSPARENT) {
                    lastX = x;
                    break outer;
                } //end if
            } //end inner
        } //end outer

        // Scans rows from the bottom within the same bounds to find lastY. Together the four scans
        // give an inclusive box around all content.
        outer:
        for (int y = source.getHeight() - 1; y >= firstY; --y) {
            for (int x = source.getWidth() - 1; x >= firstX; --x) {
                if (pixels[x + (y * source.getWidth())] != Color.TRANSPARENT) {
                    lastY = y;
                    break outer;
                } //end if
            } //end inner
        } //end outer
        // The found indices are inclusive. For a 100x100 bitmap whose opaque area spans columns 10
        // to 89 and rows 20 to 79, this gives x 10, y 20, width 80 and height 60.
        return Bitmap.createBitmap(source, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1);
    }



}
