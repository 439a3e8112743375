/*
 * Reads text width and vertical font metrics from a Paint for laying out text.
 */
package com.lx.bluecollar.util;

import android.graphics.Paint;

public class TextMetrics {
    public static float measureTextWidth(Paint pPaint, String pText) {
        return pPaint.measureText(pText);
    }

    public static float getTextHeight(Paint pPaint) {
        Paint.FontMetrics fm = pPaint.getFontMetrics();
        // ascent is negative above the baseline, so subtracting it adds its size.
        return fm.descent - fm.ascent;
    }

    public static float getTextTopSpacing(Paint pPaint) {
        Paint.FontMetrics fm = pPaint.getFontMetrics();
        return fm.leading - fm.ascent;
    }
}
