/*
 * Shows stored offline lessons in a RecyclerView, one row per lesson, with a title, a description
 * and a thumbnail read from a local file. Each bind also picks foreground and delete-background
 * drawables and separator visibility from the row's position, so the rows read as one joined
 * block. getLessonAtPosition lets other code map a row position back to its lesson.
 */
package com.lormerex.android.Room

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.lormerex.creatoravr.R
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlin.io.copyTo
import kotlin.io.use

internal class OfflineAdapter (private val context: Context,
                               private val lessons: List<OfflineLesson>?)
    : RecyclerView.Adapter<OfflineAdapter.ViewHolder>(){


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.offline, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The holder keeps the bound lesson as well as showing it, so the row's data can be read
        // back from the holder.
        viewHolder.lesson = lessons?.get(position)
        viewHolder.lesson?.let { lesson ->
            var desc = "Lesson ID: #" + lesson.lessonId
            if (!lesson.description.isNullOrEmpty()) desc = lesson.description!!
            // Both texts are parsed as HTML, so stored markup shows formatted rather than as raw
            // tags.
            viewHolder.lessonDescriptionTV.text = Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT)
            viewHolder.lessonTitleTV.text = Html.fromHtml(lesson.title, Html.FROM_HTML_MODE_COMPACT)
            val imgFile = File(lesson.pic ?: "")
            // Only a path naming an existing regular file is loaded; a directory or a missing file
            // gets the placeholder instead.
            if (imgFile.exists() && imgFile.isFile) {
                Picasso.get().load(imgFile).into(viewHolder.lessonThumbnailIV)
            } else {
                // Cancelling first keeps an earlier Picasso load for this recycled holder from
                // overwriting the placeholder.
                Picasso.get().cancelRequest(viewHolder.lessonThumbnailIV)
                viewHolder.lessonThumbnailIV.setImageResource(R.drawable.notification_logo)
            }
        }
        // Backgrounds follow position. With three lessons, rows 0, 1 and 2 get top, normal and
        // bottom, while a single lesson gets the both variant. The separator line is hidden on the
        // last row and on a lone row.
        if (lessons!!.size == 1) {
            viewHolder.viewForeground.background = ResourcesCompat.getDrawable(context.resources, R.drawable.offline_item_both, null)
            viewHolder.viewBackground.background = ResourcesCompat.getDrawable(context.resources, R.drawable.offline_item_delete_both, null)
            viewHolder.lessonLine.visibility = View.GONE
        } else if (position == 0) {
            viewHolder.viewForeground.background = ResourcesCompat.getDrawable(context.resources, R.drawable.offline_item_top, null)
            viewHolder.viewBackground.background = ResourcesCompat.getDrawable(context.resources, R.drawable.offline_item_delete_top, null)
            viewHolder.lessonLine.visibility = View.VISIBLE
        } else if (position == lessons.size - 1) {
            viewHolder.viewForeground.background = ResourcesCompat.getDrawable(context.resources, R.drawable.offline_item_bottom, null)
            viewHolder.viewBackground.background = ResourcesCompat.getDrawable(context.resources, R.drawable.offline_item_delete_bottom, null)
            viewHolder.lessonLine.visibility = View.GONE
        } else {
            viewHolder.viewForeground.background = ResourcesCompat.getDrawable(context.resources, R.drawable.offline_item_normal, null)
            viewHolder.viewBackground.background = ResourcesCompat.getDrawable(context.resources, R.drawable.offline_item_delete_normal, null)
            viewHolder.lessonLine.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return lessons!!.size
    }

    /**
     * Returns null only when the list itself is null; a position outside the list throws.
     */
    fun getLessonAtPosition(position: Int) : OfflineLesson? {
        return lessons?.get(position)
    }

    /**
     * Looks up every child view once at creation, so later binds reuse these references.
     */
    internal inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var lessonTitleTV: TextView = item.findViewById<TextView>(R.id.lesson_title)
        var lessonDescriptionTV: TextView = item.findViewById<TextView>(R.id.lesson_description)
        var lessonThumbnailIV: ImageView = item.findViewById<ImageView>(R.id.lesson_thumbnail)
        var lessonLine: TextView = item.findViewById<TextView>(R.id.lesson_line)
        var lesson: OfflineLesson? = null
        var viewForeground: RelativeLayout = item.findViewById<RelativeLayout>(R.id.view_foreground)
        var viewBackground: RelativeLayout = item.findViewById<RelativeLayout>(R.id.view_background)
    }

    /**
     * Copies this file's bytes into file. use closes both streams even when the copy throws, and
     * the IOException then reaches the caller.
     */
    @Throws(IOException::class)
    fun File.copyTo(file: File, lesson: OfflineLesson, context: Context) {
        FileInputStream(this).use { input -> FileOutputStream(file).use { output -> input.copyTo(output) } }
    }
}
