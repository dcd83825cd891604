/*
 * A WebView that checks on every measure pass whether the input method accepts text, and reports
 * keyboard changes through static fields in CommonHelper and to registered IKeyboardChanged
 * listeners. Measuring needs CommonHelper.currentActivity to be set, because the input method
 * manager is taken from it. On SM-G950 models a pass only records the first height spec seen while
 * text is accepted and notifies no listener. On other models listeners hear shown once per change,
 * and hidden on each pass without text input.
 */
package com.lormerex.android.eemobileplayer;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * Helper class to detect presence of keyboard and whether it is displayed
 */
public class KeyboardDetectorWebView extends WebView {

    /**
     * A plain strong list, so listeners stay until removed and are called in the order they were
     * added.
     */
    private ArrayList<IKeyboardChanged> keyboardListeners = new ArrayList<IKeyboardChanged>();


    public KeyboardDetectorWebView(Context context) {
        super(context);
    }

    public KeyboardDetectorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        this.keyboardListeners.add(listener);
    }

    public void removeKeyboardStateChangedListener(IKeyboardChanged listener) {
        this.keyboardListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // contains also matches longer model names that include "SM-G950", such as ones with a
        // suffix.
        if (Build.MODEL.contains("SM-G950")) {

            InputMethodManager imm = (InputMethodManager) CommonHelper.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isAcceptingText() && !CommonHelper.s8eventsFlag) {
                CommonHelper.viewHeightSpec = heightMeasureSpec;
                CommonHelper.s8eventsFlag = true;
            }
        } else {
            InputMethodManager imm = (InputMethodManager) CommonHelper.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                if (imm.isAcceptingText() && !CommonHelper.IsKeyboardShownStatus) {
                    // Shown is announced only when the content's scroll range is taller than the
                    // view, and IsKeyboardShownStatus then blocks repeats until a hidden pass
                    // resets it.
                    if (computeVerticalScrollRange() > getHeight()) {
                        CommonHelper.IsKeyboardShownStatus = true;
                        notifyKeyboardShown();
                    }
                }
            } else {
                // Runs when no text is accepted. Listeners get onKeyboardHidden on every such pass.
                CommonHelper.IsKeyboardShownStatus = false;
                notifyKeyboardHidden();
            }
        }
        // Every path measures with the original specs, so none of the checks above change the
        // view's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void notifyKeyboardHidden() {

        for(IKeyboardChanged listener : keyboardListeners){
            listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown() {

        for(IKeyboardChanged listener : keyboardListeners){
            listener.onKeyboardShown();
        }
    }

    public interface IKeyboardChanged
    {
        void onKeyboardShown();
        void onKeyboardHidden();
    }
}
