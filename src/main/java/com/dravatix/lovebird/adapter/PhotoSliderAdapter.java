package com.dravatix.lovebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravatix.lovebird.R;

import java.util.List;

/**
 * An endless row of photos that repeats the given drawables, for a slider that keeps scrolling.
 */
public class PhotoSliderAdapter extends RecyclerView.Adapter<PhotoSliderAdapter.PhotoViewHolder> {
    private final Context context;
    private final List<Integer> photoResIds;

    public PhotoSliderAdapter(Context context, List<Integer> photoResIds) {
        this.context = context;
        this.photoResIds = photoResIds;
    }

    @Override
    public int getItemCount() {
        return photoResIds.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_slider, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        holder.photo.setImageResource(photoResIds.get(position % photoResIds.size()));
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;

        PhotoViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.image_photo);
        }
    }
}
