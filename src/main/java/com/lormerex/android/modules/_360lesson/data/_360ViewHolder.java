/*
 * Holds a row's image view, kept as the row tag by the reorder adapter.
 */
package com.lormerex.android.modules._360lesson.data;

import android.widget.ImageView;

public class _360ViewHolder
{
    ImageView image = null;
}
