/*
 * Shows the pictures in the app's folder on external storage as a three-column grid, and opens
 * SaveAndShare with the tapped file's path. onCreateView only builds the empty grid. onResume then
 * lists the folder, sorts it and attaches a new adapter. The adapter and its holders read the
 * fragment's images array, so every position they use indexes that array.
 */
package com.pritaren.photomix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritaren.photomix.R;
import com.pritaren.photomix.SaveAndShare;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the pictures saved in <external storage>/<app_name>/; a tap opens SaveAndShare on one with
 * "from" = "saved".
 */
public class SaveImages_Fragment extends Fragment {

    RecyclerView recyclerView;
    File[] images;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be a RecyclerView, because it is cast and returned
        // directly as the fragment's view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_save_images, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        return recyclerView;
    }

    /**
     * Reads the folder again on every resume, so a picture deleted in SaveAndShare leaves the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        // listFiles() returns null when the folder does not exist or cannot be read. That case
        // becomes an empty array, so the grid shows nothing instead of failing.
        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)).listFiles();
        images = files == null ? new File[0] : files;
        // File ordering compares path names, so the grid lists pictures by file name, for example
        // "a.jpg" before "b.jpg".
        Arrays.sort(images);
        recyclerView.setAdapter(new SavedImagesAdapter());
    }

    class SavedImagesAdapter extends RecyclerView.Adapter<SavedImagesAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_background, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // fit() makes Picasso wait until the row's ImageView has been measured, then scale the
            // file to it; centerCrop fills the cell.
            Picasso.get().load(images[position]).fit().centerCrop().into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return images.length;
        }

        class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView imageView;

            MyHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_background_item);
                imageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SaveAndShare.class);
                // The absolute path lets SaveAndShare open the same file again; "saved" marks
                // where it was started from.
                intent.putExtra("file_name", images[getAdapterPosition()].getAbsolutePath());
                intent.putExtra("from", "saved");
                startActivity(intent);
            }
        }
    }
}
