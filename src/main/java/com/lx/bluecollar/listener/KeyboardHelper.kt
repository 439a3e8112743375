package com.lx.bluecollar.listener

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the activity's window for the soft keyboard: after each layout it compares the visible
 * part of the window with the whole root view, and the part hidden at the bottom is the keyboard.
 * The listener hears only changes (shown, hidden, or a new height while shown).
 */
class KeyboardHelper(private val activity: Activity) {

    private var listener: OnKeyboardChangeListener? = null
    private var shownHeight = 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }

    init {
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setOnKeyboardChangeListener(listener: OnKeyboardChangeListener) {
        this.listener = listener
    }

    private fun checkKeyboard() {
        val root = activity.window.decorView.rootView
        val rootHeight = root.height
        if (rootHeight <= 0) {
            return
        }
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val hidden = rootHeight - visible.bottom
        // A navigation bar also hides a strip at the bottom; a keyboard takes far more than a
        // sixth of the screen.
        val height = if (hidden > rootHeight / 6) hidden else 0
        if (height != shownHeight) {
            shownHeight = height
            listener?.onKeyboardStateChanged(height > 0, height)
        }
    }

    interface OnKeyboardChangeListener {
        /**
         * keyboardHeight is in pixels, 0 when the keyboard is hidden.
         */
        fun onKeyboardStateChanged(isShow: Boolean, keyboardHeight: Int)
    }
}
