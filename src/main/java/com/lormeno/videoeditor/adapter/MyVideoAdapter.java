/*
 * Shows a RecyclerView row for each entry, holding only the last segment of that entry's path. For
 * example, "/a/b/clip.mp4" shows as "clip.mp4". Rows are inflated from item_file with the stored
 * context, and each ViewHolder caches its TextView so binding avoids findViewById. The list is
 * kept by reference, so additions appear once the adapter is notified.
 */
package com.lormeno.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.videoeditor.R;
import com.lormeno.videoeditor.gettersetter.MyVideoDataList;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per file, showing its file name.
 */
public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.ViewHolder> {
    private ArrayList<MyVideoDataList> list;
    private Context context;

    public MyVideoAdapter(ArrayList<MyVideoDataList> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // File.getName returns the text after the last separator; a path ending in a separator
        // shows as empty.
        holder.txtFileName.setText(new File(list.get(position).getPath()).getName());
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtFileName;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per inflated row; each bind then sets only its text.
            txtFileName = (TextView) itemView.findViewById(R.id.txtFileName);
        }
    }
}
