/*
 * Binds ad entries from the server response to rows that show a title and a poster image loaded by
 * Picasso. A tap on a row reports that row's position through a SetBackground callback, and the
 * caller maps the position back to an entry.
 */
package com.pritaren.photomix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaren.photomix.R;
import com.pritaren.photomix.Retrofit.Model;
import com.pritaren.photomix.SetBackground;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.MyHolder> {
    Context context;
    ArrayList<Model.Datum> modelArrayList;
    SetBackground clickmoreApp;


    public MoreAppAdapter(Context context, ArrayList<Model.Datum> modelArrayList, SetBackground clickmoreApp) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.clickmoreApp = clickmoreApp;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_app, parent, false);
        return new MyHolder(view,clickmoreApp);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.moreAppTxt.setText(modelArrayList.get(position).getAdTitle());
        // Picasso loads the poster URL asynchronously and cancels any earlier load into the same
        // recycled ImageView, so a row reused while scrolling does not end up with an old poster.
        Picasso.get().load(modelArrayList.get(position).getAdPosterPath()).into(holder.moreAppImg);
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView moreAppImg;
        TextView moreAppTxt;

        public MyHolder(View itemView,SetBackground clickmoreApp) {
            super(itemView);

            moreAppImg = itemView.findViewById(R.id.moreApp_img);
            moreAppTxt = itemView.findViewById(R.id.moreApp_txt);
            // The whole row takes clicks here, not only the image as in the background adapter.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position indexes modelArrayList, which is the same list the caller uses to look
            // up the tapped entry.
            clickmoreApp.setBackground(getAdapterPosition());
        }
    }
}
