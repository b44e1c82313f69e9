/*
 * Feeds a grid of editing tools from two parallel lists: the name at position i and the drawable
 * id at position i form one tile. The names list alone sets the count, so images must hold at
 * least as many entries or getView throws for the missing positions. Recycled tile views are
 * reused, and both fields are rewritten on every bind.
 */
package com.lormeno.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.videoeditor.R;

import java.util.ArrayList;

/**
 * One grid tile per editing tool: entry i of names and of images describe the same tool.
 */
public class EditItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> names;
    private ArrayList<Integer> images;

    public EditItemAdapter(Context context, ArrayList<String> names, ArrayList<Integer> images) {
        this.context = context;
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the tool's name, not its image.
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are unique only within the current lists.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Inflates only when no recycled view is offered; otherwise the old tile is refilled.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_edit, parent, false);
        }
        ((ImageView) view.findViewById(R.id.ivItem)).setImageResource(images.get(i));
        ((TextView) view.findViewById(R.id.txtItemName)).setText(names.get(i));
        return view;
    }
}
