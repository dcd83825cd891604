/*
 * Adapter for the reorder view. It shows each model's thumbnail and caches the row's image view in
 * a holder stored as the row tag. The caller can swap in a new list with reset.
 */
package com.lormerex.android.modules._360lesson.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lormerex.android.modules._360lesson.Create360LessonActivity;
import com.lormerex.creatoravr.R;

import java.util.ArrayList;

public class _360ImagesReorderAdapter extends ArrayAdapter<_360ImageModel>
{
    private ArrayList<_360ImageModel> arrayList = null;
    private Context context = null;
    private Create360LessonActivity activity = null;
    public _360ImagesReorderAdapter(Context context, ArrayList<_360ImageModel> arrayList)
    {
        // The superclass gets no items; the count and lookups come from arrayList, which reset
        // replaces.
        super(context, R.layout._360image_reorder_layout);
        this.arrayList = arrayList;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Replaces the backing list without notifying; the caller must call notifyDataSetChanged for
     * the rows to redraw.
     */
    public void reset(ArrayList<_360ImageModel> arrayList)
    {
        this.arrayList = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        _360ViewHolder holder = null;
        // A new row gets a holder as its tag. A recycled row must come from this layout, because
        // its tag is cast back to the holder.
        if ((convertView == null)) {
            convertView = LayoutInflater.from(context).inflate(R.layout._360image_reorder_layout, null);
            holder = new _360ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (_360ViewHolder)convertView.getTag();
        }

        _360ImageModel clickedItem = arrayList.get(position);
        // The thumbnail is decoded from disk on each bind; a null bitmap from a missing file
        // leaves the image empty.
        Bitmap bitmap = BitmapFactory.decodeFile(clickedItem.thumbnailPath);
        holder.image.setImageBitmap(bitmap);

        return (convertView);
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
        return i;
    }
}
