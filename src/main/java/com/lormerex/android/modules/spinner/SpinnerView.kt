/*
 * Provides a full-screen loading overlay that sits on top of an Activity's content. init must run
 * once first: it attaches the view to the Activity, builds the background, the rotating spinner,
 * the logo and two labels, and leaves everything hidden. show picks which children are visible
 * from the SpinnerType, hides the status bar and fades the overlay in. hide fades it out and
 * restores the status bar. isLoading and isStatusBarHidden carry state between those two calls.
 */
package com.lormerex.android.modules.spinner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.lormerex.android.utils.Functions
import com.lormerex.creatoravr.R

import java.util.Locale

class SpinnerView : RelativeLayout {

    /**
     * Set by show and cleared by hide when the fade starts, so the status bar is restored once per
     * show even if hide runs repeatedly.
     */
    var isStatusBarHidden = false
    /**
     * Flips as soon as show or hide is called, not when the fade finishes.
     */
    var isLoading = false
    var imageViewBackground = ImageView(context)
    var imageViewSpinner = ImageView(context)
    var imageViewLogo = ImageView(context)
    var textLabel = TextView(context)
    var initLabel = TextView(context)
    var spinnerType: SpinnerType = SpinnerType.TNormal

    constructor(context: Context) : super(context)

    /**
     * Must be called once, before show or hide, with an Activity context, or the cast throws. A
     * second call would add this view and its children again while they already have parents,
     * which Android rejects with an exception.
     */
    fun init() {
        val activity: Activity = context as Activity
        val frameLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorSpinner))
        // A clickable full-screen view consumes touches, so content under the overlay cannot be
        // tapped while it is shown.
        isClickable = true
        activity.addContentView(this, frameLayoutParams)
        imageViewBackground.setImageResource(R.drawable.spinner_background)
        imageViewBackground.scaleType = ImageView.ScaleType.FIT_XY
        var relativeLayoutParams = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        imageViewBackground.layoutParams = relativeLayoutParams
        addView(imageViewBackground)
        // Converts 36 dp to pixels for the current density, for example 72 px at density 2.0.
        val spinnerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, resources.displayMetrics).toInt()
        imageViewSpinner.setImageResource(R.drawable.loader)
        // The logo and text label are placed BELOW this id, so it must be set before their rules
        // are added.
        imageViewSpinner.id = generateViewId()
        imageViewSpinner.scaleType = ImageView.ScaleType.CENTER_INSIDE
        relativeLayoutParams = RelativeLayout.LayoutParams(spinnerSize, spinnerSize)
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        imageViewSpinner.layoutParams = relativeLayoutParams
        addView(imageViewSpinner)
        val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate)
        // Keeps the final transformation when the animation finishes instead of snapping back.
        rotate.fillAfter = true
        imageViewSpinner.startAnimation(rotate)
        // 0 dp, so the logo sits directly under the spinner.
        val logoMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt()
        val logoWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128f, resources.displayMetrics).toInt()
        val logoHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, resources.displayMetrics).toInt()
        imageViewLogo.setImageResource(R.drawable.loading_logo)
        imageViewLogo.scaleType = ImageView.ScaleType.CENTER_INSIDE
        relativeLayoutParams = RelativeLayout.LayoutParams(logoWidth, logoHeight)
        // The logo and text label share the same BELOW anchor, and show makes at most one of them
        // visible at a time.
        relativeLayoutParams.addRule(RelativeLayout.BELOW, imageViewSpinner.id)
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        relativeLayoutParams.setMargins(0, logoMarginTop, 0, 0)
        imageViewLogo.layoutParams = relativeLayoutParams
        imageViewLogo.visibility = View.GONE
        addView(imageViewLogo)
        // 20 dp (40 px at density 2.0) serves as the text label's top margin and as the bottom
        // label's bottom margin.
        val textMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
        relativeLayoutParams = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        relativeLayoutParams.addRule(RelativeLayout.BELOW, imageViewSpinner.id)
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        relativeLayoutParams.setMargins(0, textMarginTop, 0, 0)
        textLabel.layoutParams = relativeLayoutParams
        textLabel.typeface = ResourcesCompat.getFont(context, R.font.titillium_web_light)
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        textLabel.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        textLabel.textAlignment = TEXT_ALIGNMENT_CENTER
        textLabel.letterSpacing = 0.1f
        textLabel.isAllCaps = true
        textLabel.visibility = View.GONE
        textLabel.gravity = Gravity.CENTER_HORIZONTAL
        addView(textLabel)
        relativeLayoutParams = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Pinned to the bottom edge, independent of where the spinner is.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        relativeLayoutParams.setMargins(0, 0, 0, textMarginTop)
        initLabel.layoutParams = relativeLayoutParams
        initLabel.typeface = ResourcesCompat.getFont(context, R.font.titillium_web_light)
        initLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        initLabel.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        initLabel.textAlignment = TEXT_ALIGNMENT_CENTER
        initLabel.letterSpacing = 0.1f
        initLabel.isAllCaps = true
        initLabel.visibility = View.GONE
        initLabel.gravity = Gravity.CENTER_HORIZONTAL
        addView(initLabel)
        // Starts hidden, and show reveals it only after its fade.
        visibility = View.GONE
    }

    /**
     * The title is upper-cased with the default locale and stored even when the chosen type hides
     * the text label. For example, TWithText with "loading" shows the white loader and the
     * background, with LOADING under the spinner.
     */
    fun show(type: SpinnerType, title: String) {
        isLoading = true
        isStatusBarHidden = true
        spinnerType = type
        textLabel.text = title.uppercase(Locale.getDefault())
        Functions.Base.hideStatusBar(context as Activity)
        // Every branch sets all four optional children, so nothing from a previous show carries
        // over. Only TNormal uses the plain loader and no background.
        when (type) {
            SpinnerType.TNormal -> {
                imageViewSpinner.setImageResource(R.drawable.loader)
                imageViewLogo.visibility = View.GONE
                textLabel.visibility = View.GONE
                imageViewBackground.visibility = View.GONE
                initLabel.visibility = View.GONE
            }
            SpinnerType.TWithText -> {
                imageViewSpinner.setImageResource(R.drawable.loader_white)
                imageViewBackground.visibility = View.VISIBLE
                textLabel.visibility = View.VISIBLE
                imageViewLogo.visibility = View.GONE
                initLabel.visibility = View.GONE
            }
            SpinnerType.TWithLogo -> {
                imageViewSpinner.setImageResource(R.drawable.loader_white)
                imageViewBackground.visibility = View.VISIBLE
                imageViewLogo.visibility = View.VISIBLE
                textLabel.visibility = View.GONE
                initLabel.visibility = View.VISIBLE
            }
        }
        // The view turns VISIBLE only when the 300 ms fade ends, and it fades from its current
        // alpha, which hide leaves at 0. setListener replaces whatever listener the view's
        // animator held, including one from a pending hide.
        animate().alpha(1.0f).setDuration(300).setListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visibility = View.VISIBLE
            }
        })
    }

    /**
     * animated only chooses the fade length: 2500 ms when true, 500 ms when false. The view is
     * never hidden instantly.
     */
    fun hide(animated: Boolean) {
        isLoading = false
        var duration: Long = 500
        if(animated) {
            duration = 2500
        }
        animate().alpha(0.0f).setDuration(duration).setListener(object: AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Restores the status bar as the fade begins, at most once per show, because the
                // flag is cleared here.
                if(isStatusBarHidden) {
                    isStatusBarHidden = false
                    Functions.Base.showStatusBar(context as Activity)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // GONE removes the overlay from layout and touch handling once alpha has reached
                // 0.
                visibility = View.GONE
            }
        })
    }

}
