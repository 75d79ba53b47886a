/*
 * Shows a list of drawable resource ids as images in a RecyclerView and passes a tap on an image
 * to a SetBackground callback, along with the tapped row's adapter position.
 */
package com.pritaren.photomix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritaren.photomix.R;
import com.pritaren.photomix.SetBackground;

import java.util.ArrayList;

public class Adapter_Background extends RecyclerView.Adapter<Adapter_Background.MyHolder> {

    ArrayList<Integer> intsArrayList;
    Context context;
    SetBackground setBackground;

    public Adapter_Background(ArrayList<Integer> intsArrayList, SetBackground setBackground, Context context) {
        this.intsArrayList = intsArrayList;
        this.context = context;
        this.setBackground = setBackground;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_background, parent, false);
        return new MyHolder(view, setBackground);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Each entry is a drawable resource id, so position 2 shows the third id in the list;
        // later changes to the list appear only after the adapter is notified.
        holder.imageView.setImageResource(intsArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return intsArrayList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        public MyHolder(View itemView, SetBackground setBackground) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_background_item);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and that value is passed to the callback unchanged.
            setBackground.setBackground(getAdapterPosition());
        }
    }
}
