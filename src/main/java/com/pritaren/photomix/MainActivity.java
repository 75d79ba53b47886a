/*
 * Lets the user take or pick a photo, crop it, lay it over a chosen background with adjustable
 * edge blur and transparency, and save the result. A chosen image is copied to a temp file,
 * compressed and loaded into the crop view. Confirming the crop puts the result in the zoomable
 * view and keeps an unblurred copy in sideBlurBit, so each blur change starts again from that
 * copy. One shared click listener routes the buttons by view id, and the request codes 1 and 2
 * given to the camera and gallery are checked again in onActivityResult.
 */
package com.pritaren.photomix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pritaren.photomix.adapter.Adapter_Background;
import com.pritaren.photomix.data.DataModel;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.jsibbold.zoomage.ZoomageView;
import com.nanchen.compresshelper.CompressHelper;
import com.nanchen.compresshelper.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    RecyclerView.Adapter adapter;
    ArrayList<Integer> backgroud_data_Alist;
    ZoomageView zoomageView;
    ImageView imageView_backgroud;
    RecyclerView recyclerView;
    ProgressDialog p_dialog;
    /**
     * Seek bar progress drives the transparency of the photo (seekBarOpacity) and the blur radius
     * in pixels of its edges (seekBarSideBlur).
     */
    SeekBar seekBarOpacity, seekBarSideBlur;
    AlertDialog.Builder dialogBuilder, resetAlertBuilder;
    AlertDialog alertDialog;
    /**
     * Called with the position of the tapped background, which is used to index dataModel.data.
     */
    SetBackground setBackground;
    ImageView choose_camera, choose_gallery, okCrop, cancleCrop;
    View view_header, view_footer;
    FragmentManager fragmentManager;
    private CropImageView mCropView;
    RelativeLayout cropLayout, editMainlayout, opacityAdjust;
    View.OnClickListener clickListener;
    String filePath;
    /**
     * The cropped photo before any blur, kept so every blur change is applied to the original and
     * blurs never stack.
     */
    Bitmap sideBlurBit;
    /**
     * photoURI is where the camera writes its picture; cropUri is the compressed file now in the
     * crop view and is handed back to the crop on confirm.
     */
    Uri photoURI, saveUri, cropUri;
    File photoFile;
    ImageView img_reset, img_ok;

    /**
     * Only logs the outcome of loading an image into the crop view; nothing else reacts to it.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override public void onSuccess() {
            Log.d(TAG, "onSuccess: ");
        }

        @Override public void onError(Throwable e) {
            Log.d(TAG, "onError: " + e.toString());

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getSupportFragmentManager();
        // When the starting intent carries a file path, that image goes straight into the crop
        // view during initialize.
        filePath = getIntent().getStringExtra("file_path");

        getPermission();

        initialize();


    }


    public void getPermission() {
        // Storage and camera are asked for together whenever either one is missing, under request
        // code 1.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 1);
        }

    }

    private void initialize() {

        view_footer = findViewById(R.id.main_footer);
        view_header = findViewById(R.id.main_header);

        // The header's back arrow and home buttons are reused as reset (refresh icon) and save
        // (check icon); both are handled in getClickListener.
        view_header.findViewById(R.id.main_header_back_arrow).setBackgroundResource(R.drawable.refresh_button);
        view_header.findViewById(R.id.main_header_home).setBackgroundResource(R.drawable.check);

        view_header.findViewById(R.id.main_header_back_arrow).setOnClickListener(getClickListener());
        view_header.findViewById(R.id.main_header_home).setOnClickListener(getClickListener());

        zoomageView = findViewById(R.id.myZoomageView);
        imageView_backgroud = findViewById(R.id.img_main_background);

        recyclerView = findViewById(R.id.rv_background);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        // Overrides the reverse flag passed to the constructor, so the background list is not
        // reversed.
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        final DataModel dataModel = new DataModel();

        p_dialog = new ProgressDialog(this);
        p_dialog.setMessage("Wait...");

        seekBarOpacity = findViewById(R.id.img_opacity);
        seekBarSideBlur = findViewById(R.id.side_blur);

        resetAlertBuilder = new AlertDialog.Builder(this);
        resetAlertBuilder.setMessage("Clear Picture ?");

        okCrop = findViewById(R.id.crop_ok_img);
        cancleCrop = findViewById(R.id.crop_cancle_img);
        mCropView = findViewById(R.id.cropImageView);
        mCropView.setCropMode(CropImageView.CropMode.FREE);
        cropLayout = findViewById(R.id.layout_image_crop);
        editMainlayout = findViewById(R.id.edit_main_layout);
        editMainlayout.setDrawingCacheEnabled(true);
        editMainlayout.buildDrawingCache(true);
        opacityAdjust = findViewById(R.id.opacity_adjust);

        okCrop.setOnClickListener(getClickListener());
        cancleCrop.setOnClickListener(getClickListener());

        // While cropping, the header buttons are hidden so reset and save cannot be used until the
        // crop is confirmed or cancelled.
        if (filePath != null) {

            Log.d(TAG, "onCreate: file path" + filePath);
            cropUri = Uri.parse(filePath);
            mCropView.load(Uri.parse(filePath)).execute(mLoadCallback);
            cropLayout.setVisibility(View.VISIBLE);
            view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.GONE);
            view_header.findViewById(R.id.main_header_home).setVisibility(View.GONE);

        }

        backgroud_data_Alist = new ArrayList<>();

        setBackground = new SetBackground() {
            @Override
            public void setBackground(int position) {
                imageView_backgroud.setImageDrawable(null);
                // The drawable is cleared first, then replaced by the full image at the same
                // position; the position must be valid for dataModel.data as well as for the list
                // built from dataModel.dataset.
                imageView_backgroud.setImageResource(dataModel.data[position]);
            }
        };

        for (int i = 0; i < dataModel.dataset.length; i++) {
            backgroud_data_Alist.add(dataModel.dataset[i]);
        }

        adapter = new Adapter_Background(
                backgroud_data_Alist, setBackground, MainActivity.this
        );

        recyclerView.setAdapter(adapter);

        seekBarSideBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {

                // Each change blurs sideBlurBit afresh, so dragging back to a lower value restores
                // sharper edges; if no crop has been confirmed, sideBlurBit is null, sideblur
                // catches the failure and the view receives null.
                runOnUiThread(new Runnable() {
                    @Override public void run() {

                        zoomageView.setImageBitmap(sideblur(sideBlurBit, progress));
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

        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The progress value becomes the transparency step; see setAlpha for how it maps
                // to the image alpha.
                setAlpha(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The camera/gallery chooser is inflated once, and its two icons share the same click
        // listener as the rest of the screen.
        View view = getLayoutInflater().inflate(R.layout.choose_dialog, null, false);
        choose_camera = view.findViewById(R.id.img_choose_camera);
        choose_gallery = view.findViewById(R.id.img_choose_gallery);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        alertDialog = dialogBuilder.create();

        view_footer.findViewById(R.id.img_background).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.txt_background).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.img_camera).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.txt_camera).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.img_adjust).setOnClickListener(getClickListener());
        view_footer.findViewById(R.id.txt_adjust).setOnClickListener(getClickListener());
        findViewById(R.id.reset_data_btn).setOnClickListener(getClickListener());
        findViewById(R.id.ok_save_btn).setOnClickListener(getClickListener());

        choose_camera.setOnClickListener(getClickListener());
        choose_gallery.setOnClickListener(getClickListener());
        resetAlertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reset clears both the background and the photo and closes the background list
                // and the adjust panel.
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

        // The screen opens with the background list showing and the first background already
        // applied.
        recyclerView.setVisibility(View.VISIBLE);
        setBackground.setBackground(0);
    }

    /**
     * Creates the listener on first call and returns the same instance afterwards, so every
     * registered view goes through this single switch on its id.
     */
    public View.OnClickListener getClickListener() {

        if (clickListener == null) {

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    switch (view.getId()) {

                        case R.id.crop_ok_img:
                            // Crops the image now in the crop view; saveData restores the header
                            // once the crop succeeds.
                            saveData(cropUri);
                            break;

                        case R.id.crop_cancle_img:

                            cropLayout.setVisibility(View.GONE);
                            view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.VISIBLE);
                            view_header.findViewById(R.id.main_header_home).setVisibility(View.VISIBLE);

                            break;


                        case R.id.img_choose_gallery:

                            // Request code 2 marks a gallery pick and 1 a camera shot in
                            // onActivityResult; the chooser closes right after the activity is
                            // started.
                            openGallery(2);

                            alertDialog.dismiss();

                            break;

                        case R.id.img_choose_camera:

                            openCamera(1);

                            alertDialog.dismiss();

                            break;

                        case R.id.main_header_back_arrow:

                            // Reset asks for confirmation only when there is something to clear;
                            // with both views empty the tap does nothing.
                            if (imageView_backgroud.getDrawable() != null || zoomageView.getDrawable() != null) {

                                resetAlertBuilder.show();

                            }

                            break;

                        case R.id.img_background:
                        case R.id.txt_background:

                            setVisiblity();
                            break;

                        case R.id.img_camera:
                        case R.id.txt_camera:

                            opacityAdjust.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            alertDialog.show();
                            break;
                        case R.id.main_header_home:

                            if (imageView_backgroud.getDrawable() != null || zoomageView.getDrawable() != null) {
                                // The progress dialog is shown before saving, and downloadImage
                                // dismisses it on success and on both caught failures.
                                p_dialog.show();
                                downloadImage();

                            } else {

                                Toast.makeText(MainActivity.this, "Please Select Image", Toast.LENGTH_SHORT).show();
                            }

                            break;

                        case R.id.txt_adjust:
                        case R.id.img_adjust:

                            // The adjust panel toggles only when a photo exists and always closes
                            // the background list; without a photo it is forced shut and a hint is
                            // shown.
                            if (zoomageView.getDrawable() != null) {

                                opacityAdjust.setVisibility(
                                        opacityAdjust.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                            } else {

                                opacityAdjust.setVisibility(View.GONE);

                                Toast.makeText(MainActivity.this, "Please Select Image First", Toast.LENGTH_SHORT).show();
                            }

                            break;

                        // Any other view using this listener, such as reset_data_btn and
                        // ok_save_btn, only hides the background list.
                        default:

                            recyclerView.setVisibility(View.INVISIBLE);
                            break;

                    }
                }
            };
        }

        return clickListener;

    }

    private void setVisiblity() {

        // Toggles the background list and always closes the adjust panel, so at most one of the
        // two is open after this call.
        recyclerView.setVisibility(recyclerView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        opacityAdjust.setVisibility(View.GONE);
    }

    private void openGallery(int REQUEST_IMAGE) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, REQUEST_IMAGE);

    }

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
            // The file is exposed through the app's FileProvider authority, and the content URI is
            // passed as EXTRA_OUTPUT so the camera writes its full-size picture into photoFile; if
            // the file could not be created, the camera is not started.
            photoURI = FileProvider.getUriForFile(MainActivity.this, "com.pritaren.photomix.provider", photoFile);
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
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // File.createTempFile appends a generated number to the prefix, so two shots taken within
        // the same second still get different files.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        Log.d(TAG, "Path: " + image.getAbsolutePath());
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File oldFile = null;

        // Request code 1 is the camera, whose picture is read back from photoURI, since the result
        // intent is not used for it.
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {

            try {
                oldFile = FileUtil.getTempFile(this, photoURI);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Select Valide Image", Toast.LENGTH_SHORT).show();
                return;
            }

            // The copy is compressed before cropping, and cropUri is pointed at the compressed
            // file so the crop works on that same file.
            File newFile = CompressHelper.getDefault(getApplicationContext()).compressToFile(oldFile);


            Log.d(TAG, "onActivityResult: camera " + photoURI);

            cropUri = Uri.fromFile(newFile);

            mCropView.load(Uri.fromFile(newFile)).execute(mLoadCallback);

            cropLayout.setVisibility(View.VISIBLE);
            view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.GONE);
            view_header.findViewById(R.id.main_header_home).setVisibility(View.GONE);

        } else if ((resultCode == RESULT_OK) && (requestCode == 2)) {

            try {
                // The gallery result carries the chosen image as its data URI; a failure here
                // leaves oldFile null and is handled by the next block.
                oldFile = FileUtil.getTempFile(this, data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An unreadable pick, or one with no data, shows a toast and leaves the current state
            // unchanged.
            try {

                File newFile = CompressHelper.getDefault(getApplicationContext()).compressToFile(oldFile);
                cropUri = Uri.fromFile(newFile);
                mCropView.load(Uri.fromFile(newFile)).execute(mLoadCallback);
                cropLayout.setVisibility(View.VISIBLE);
                view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.GONE);
                view_header.findViewById(R.id.main_header_home).setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Select Valide Image", Toast.LENGTH_SHORT).show();

            }
        }

    }

    public void saveData(Uri uri) {
        // On success the crop result becomes the edited photo; on error only a toast is shown and
        // the crop view stays open.
        mCropView.crop(uri).execute(new CropCallback() {
            @Override
            public void onSuccess(Bitmap cropped) {

                zoomageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                zoomageView.setImageBitmap(null);
                zoomageView.setImageBitmap(cropped);
                // The crop is kept unblurred so later blur changes start from it, then both seek
                // bars are set to 30.
                sideBlurBit = cropped;
                seekBarSideBlur.setProgress(30);
                seekBarOpacity.setProgress(30);
                // Blur and transparency are applied directly here as well, because setProgress
                // does not call the listeners when the bar is already at 30.
                zoomageView.setImageBitmap(sideblur(sideBlurBit, 30));
                setAlpha(30);
                cropLayout.setVisibility(View.GONE);
                view_header.findViewById(R.id.main_header_back_arrow).setVisibility(View.VISIBLE);
                view_header.findViewById(R.id.main_header_home).setVisibility(View.VISIBLE);

            }
            @Override public void onError(Throwable e) {
                Toast.makeText(MainActivity.this, "Select Valide Image", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void downloadImage() {
        String fname = "mixtmp.jpg";
        // The output goes to the app cache under a fixed name, so each save overwrites the
        // previous one.
        File file = new File(getCacheDir(), fname);

        try (FileOutputStream output = new FileOutputStream(file)) {

            getBitMap(editMainlayout);

            // With a background, the whole edit layout is captured so the background and the photo
            // are saved together; with no background, only the photo view is captured and its
            // transparent margins are trimmed off.
            if (imageView_backgroud.getDrawable() != null) {

                getBitMap(editMainlayout).compress(Bitmap.CompressFormat.PNG, 100, output);

            } else {

                trim(getBitMap(zoomageView)).compress(Bitmap.CompressFormat.PNG, 100, output);
            }

            output.flush();
            output.close();

            MediaScannerConnection.scanFile(this, new String[]{
                    file.getPath()}, new String[]{
                    "image/jpeg"}, null);

            // SaveAndShare receives the absolute path of the saved file under "file_name" and
            // "main" under "from".
            Intent intent = new Intent(MainActivity.this, SaveAndShare.class);
            intent.putExtra("file_name", file.getAbsolutePath());
            intent.putExtra("from", "main");
            startActivity(intent);

            p_dialog.dismiss();

        } catch (FileNotFoundException e) {
            Log.d(TAG, "onClick: error " + e.toString());
            e.printStackTrace();
            p_dialog.dismiss();
            Toast.makeText(this, "Save Failed", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            Log.d(TAG, "onClick: download error " + e.toString());
            e.printStackTrace();
            p_dialog.dismiss();
            Toast.makeText(this, "Save Failed", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Copies the view's drawing cache into a new bitmap, so the result stays valid after the cache
     * is destroyed; any exception, such as a null cache, leaves the result null.
     */
    public Bitmap getBitMap(View v) {

        Bitmap screenShot = null;
        try {
            v.buildDrawingCache();
            v.setDrawingCacheEnabled(true);
            screenShot = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenShot;
    }

    /**
     * Captures the view from its drawing cache, then draws that bitmap onto itself at the origin
     * and again through the matrix; returns null if any step throws.
     */
    public Bitmap getBitMapmatrix(View v, Matrix matrix) {

        Bitmap returnedBitmap = null;
        try {
            v.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();

            Canvas canvas = new Canvas(returnedBitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(returnedBitmap, 0, 0, paint);
            canvas.drawBitmap(returnedBitmap, matrix, paint);
        } catch (Exception e) {
            e.printStackTrace();
            returnedBitmap = null;
        }
        return returnedBitmap;
    }

    /**
     * Fades the edges of bit to transparent by br pixels, returning a new bitmap of the same size
     * and config, or bit itself if anything throws.
     */
    Bitmap sideblur(Bitmap bit, int br) {

        Bitmap bmOverlay = null;

        try {
            bmOverlay = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
            Canvas canvas = new Canvas(bmOverlay);

            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(br, BlurMaskFilter.Blur.NORMAL));

            // Outlines a rectangle inset by br on every side; for a 400x300 bitmap and br 30, the
            // corners are (30,30) and (370,270).
            Path path = new Path();
            path.moveTo(br, br);
            path.lineTo(canvas.getWidth() - br, br);
            path.lineTo(canvas.getWidth() - br, canvas.getHeight() - br);
            path.lineTo(br, canvas.getHeight() - br);
            path.lineTo(br, br);
            path.close();

            // The blur softens the rectangle's border into a gradient, and SRC_IN then keeps
            // bitmap pixels only where that mask is drawn, scaled by its alpha, so the centre
            // stays sharp while the edges fade out.
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bit, 0, 0, paint);

        } catch (Exception e) {
            e.printStackTrace();
            bmOverlay = bit;
        }

        return bmOverlay;
    }

    /**
     * Maps progress i to the image alpha 255 - i, so progress 30 gives an image alpha of 225 and
     * higher progress lets more of the background show through.
     */
    public void setAlpha(int i) {

        float alpha = 255 - i;

        zoomageView.setAlpha(alpha / 255);
        zoomageView.setAlpha(alpha);
        zoomageView.setImageAlpha((int) alpha);

    }

    /**
     * Returns the smallest sub-bitmap holding every non-transparent pixel; a fully transparent
     * bitmap keeps its full size, because the bounds start at the outer edges.
     */
    static Bitmap trim(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        int smallX = 0;
        int largeX = imgWidth - 1;
        int smallY = 0;
        int largeY = imgHeight - 1;

        // Pixels are read row by row, so the pixel at (x, y) is at index x + y * width.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        //loop for x min value
        findSmallX:
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                if (pixels[x + (y * bmp.getWidth())] != Color.TRANSPARENT) {
                    smallX = x;
                    break findSmallX;
                }
            }
        }

        //loop for y min value
        findSmallY:
        for (int y = 0; y < bmp.getHeight(); y++) {
            // Columns left of smallX are already known to be transparent, so the search starts at
            // smallX; the later loops also stop at smallX and smallY for the same reason.
            for (int x = smallX; x < bmp.getWidth(); x++) {
                if (pixels[x + (y * bmp.getWidth())] != Color.TRANSPARENT) {
                    smallY = y;
                    break findSmallY;
                }
            }
        }

        //loop for x max value
        findLargeX:
        for (int x = bmp.getWidth() - 1; x >= smallX; x--) {
            for (int y = bmp.getHeight() - 1; y >= smallY; y--) {
                if (pixels[x + (y * bmp.getWidth())] != Color.TRANSPARENT) {
                    largeX = x;
                    break findLargeX;
                }
            }
        }

        // loop for y max value
        findLargeY:
        for (int y = bmp.getHeight() - 1; y >= smallY; y--) {
            for (int x = bmp.getWidth() - 1; x >= smallX; x--) {
                if (pixels[x + (y * bmp.getWidth())] != Color.TRANSPARENT) {
                    largeY = y;
                    break findLargeY;
                }
            }
        }

        // The found bounds are inclusive, so each side keeps its last row or column.
        bmp = Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);

        return bmp;
    }

}
