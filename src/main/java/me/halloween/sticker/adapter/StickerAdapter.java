/*
 * Turns each drawable name in the list into an ImageView cell of fixed size. Recycled cells are
 * reused, and every cell is tagged with a StickerItem for the drawable its name resolves to.
 */
package me.halloween.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import me.halloween.sticker.model.StickerItem;

/**
 * Shows each sticker drawable, named such as ghost_sticker1, in a cell of width x height. The
 * cell's tag is the StickerItem that the share screens read when it is clicked. The count that
 * the screens pass is the number of names, which the list already gives.
 */
public class StickerAdapter extends ArrayAdapter<String> {

    private final int width;
    private final int height;

    public StickerAdapter(Context context, int resource, ArrayList<String> names, int width,
            int height, int count) {
        super(context, resource, names);
        this.width = width;
        this.height = height;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size and scale type, so only a null convertView gets
        // them set.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(getContext());
            cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The name is resolved at run time, and a name with no matching drawable gives 0.
        int resourceId = getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName());
        cell.setImageResource(resourceId);
        // A new tag on every call, because a reused cell may have shown a different sticker
        // before.
        cell.setTag(new StickerItem(resourceId));
        return cell;
    }
}
