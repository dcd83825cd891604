/*
 * Binds a caller-owned list of image models to rows that show each thumbnail. The thumbnail is
 * decoded from its file on every bind, the icon is hidden, and the row gets a fixed background.
 */
package com.lormerex.android.modules._360lesson.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lormerex.creatoravr.R;

import java.util.ArrayList;

public class _360ImagesAdapter extends ArrayAdapter<_360ImageModel>
{
    private ArrayList<_360ImageModel> arrayList = null;
    private Context context = null;

    public _360ImagesAdapter(Context context, ArrayList<_360ImageModel> arrayList)
    {
        // The superclass is given no items, so its own list stays empty. getCount and getItem
        // below read arrayList instead; without those overrides the view would show no rows.
        super(context, R.layout._360image_layout);
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        _360ImageModel clickedItem = arrayList.get(position);
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout._360image_layout, null);
        }
        ImageView image = row.findViewById(R.id.image);
        // Decodes the whole file on every call. A missing or unreadable file yields a null bitmap,
        // which leaves the image empty.
        image.setImageBitmap(BitmapFactory.decodeFile(clickedItem.thumbnailPath));

        ImageView icon = row.findViewById(R.id.icon);
        icon.setVisibility(View.INVISIBLE);

        row.setBackground(context.getResources().getDrawable(R.color.base_buttonBackground, null));

        return (row);
    }



    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public _360ImageModel getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an item's id changes when it moves.
        return i;
    }
}
