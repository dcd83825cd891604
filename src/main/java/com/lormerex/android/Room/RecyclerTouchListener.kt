/*
 * Each gesture's state is set on ACTION_DOWN: the row under the finger, its adapter position and
 * the down point. onInterceptTouchEvent watches every gesture and returns true once a horizontal
 * move starts a swipe. From then on the RecyclerView sends that gesture to onTouchEvent, which
 * drags the row's foreground. Taps are recognised in onInterceptTouchEvent on ACTION_UP and
 * resolved by tap against openForeground, the row held open. Swipes start only after setSwipeable
 * has supplied a listener.
 */
package com.lormerex.android.Room

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Row taps and swipes of a RecyclerView. A tap calls onRowClicked. A horizontal swipe of more
 * than half a row slides its foreground view out to the left and leaves the background view
 * revealed; the next tap on a revealed option view calls onSwipeOptionClicked, and any tap closes
 * the open row again.
 */
class RecyclerTouchListener(activity: Activity, recyclerView: RecyclerView) : RecyclerView.OnItemTouchListener {

    interface OnRowClickListener {
        fun onRowClicked(position: Int)
        fun onIndependentViewClicked(independentViewID: Int, position: Int)
    }

    interface OnSwipeOptionsClickListener {
        fun onSwipeOptionClicked(viewID: Int, position: Int)
    }

    /**
     * The platform's minimum distance in pixels for a drag; it both starts a swipe and rules out a
     * tap.
     */
    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    private var rowClickListener: OnRowClickListener? = null
    private var swipeOptionsClickListener: OnSwipeOptionsClickListener? = null
    /**
     * Empty until setSwipeOptionViews is called, so a tap on a revealed row then only closes it.
     */
    private var optionViewIds = intArrayOf()
    private var foregroundId = View.NO_ID

    private var downX = 0f
    private var downY = 0f
    private var swiping = false
    private var touchedPosition = RecyclerView.NO_POSITION
    private var touchedRow: View? = null
    /**
     * Only one row is open at a time: opening another row resets this one to 0 first.
     */
    private var openForeground: View? = null

    fun setClickable(listener: OnRowClickListener): RecyclerTouchListener {
        rowClickListener = listener
        return this
    }

    /**
     * Replaces any earlier set; a tap checks the IDs in this order.
     */
    fun setSwipeOptionViews(vararg viewIds: Int): RecyclerTouchListener {
        optionViewIds = viewIds
        return this
    }

    fun setSwipeable(foregroundID: Int, backgroundID: Int, listener: OnSwipeOptionsClickListener): RecyclerTouchListener {
        foregroundId = foregroundID
        swipeOptionsClickListener = listener
        return this
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                swiping = false
                touchedRow = rv.findChildViewUnder(e.x, e.y)
                // NO_POSITION when no row is under the finger, and a tap then reports no row.
                touchedPosition = touchedRow?.let { rv.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - downX)
                // The move must pass the slop and be more horizontal than vertical: with a slop of
                // 16, dx 20 and dy 5 start a swipe, but dx 20 and dy 30 leave the list to scroll.
                if (!swiping && swipeOptionsClickListener != null && foreground() != null && dx > touchSlop && dx > abs(e.y - downY)) {
                    swiping = true
                    // Keeps an enclosing scrolling parent from taking over the gesture mid-swipe.
                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!swiping && abs(e.x - downX) < touchSlop && abs(e.y - downY) < touchSlop) {
                    tap(e)
                }
            }
        }
        // While true, the RecyclerView passes this gesture's following events to onTouchEvent.
        return swiping
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        val foreground = foreground() ?: return
        val width = foreground.width.toFloat()
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // An open row starts from -width, so dragging right closes it: width 300, open,
                // finger 100 right gives -200, clamped to -300..0.
                val start = if (foreground === openForeground) -width else 0f
                foreground.translationX = min(0f, max(-width, start + e.x - downX))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Half a row decides: with width 300, -160 opens fully and -140 snaps back.
                if (foreground.translationX < -width / 2) {
                    foreground.translationX = -width
                    openForeground?.takeIf { it !== foreground }?.translationX = 0f
                    openForeground = foreground
                } else {
                    foreground.translationX = 0f
                    if (foreground === openForeground) openForeground = null
                }
                swiping = false
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    /**
     * Null when no row was under the finger or the row has no view with that ID.
     */
    private fun foreground(): View? = touchedRow?.findViewById(foregroundId)

    private fun tap(e: MotionEvent) {
        val open = openForeground
        if (open == null) {
            if (touchedPosition != RecyclerView.NO_POSITION) rowClickListener?.onRowClicked(touchedPosition)
            return
        }
        val row = touchedRow
        // Options count only when the tap is in the row that is open; a tap anywhere else just
        // closes it.
        if (row != null && open === foreground()) {
            // Only what the slid foreground no longer covers can be tapped.
            val x = e.x - row.left
            if (x >= open.right + open.translationX) {
                // The first listed option whose horizontal span contains x gets the click.
                for (id in optionViewIds) {
                    val option = row.findViewById<View>(id) ?: continue
                    if (x >= option.left && x < option.right) {
                        swipeOptionsClickListener?.onSwipeOptionClicked(id, touchedPosition)
                        break
                    }
                }
            }
        }
        // Every tap made while a row is open closes it, even after an option click.
        open.translationX = 0f
        openForeground = null
    }
}
