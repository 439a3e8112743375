/*
 * A view that draws a guide frame for lining up a card: it shades everything outside a centred
 * card-shaped rectangle and marks the frame's corners and edges. onLayout computes the frame from
 * the view size. onDraw paints the shading and then calls drawFinderCorners. getPosition reports
 * the frame as fractions of the view's width and height.
 */
package com.lx.bluecollar.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IDCardIndicator
        extends View
{
    /**
     * The frame in view pixels, recomputed on each layout and zero until the first layout.
     */
    private Rect frameRect = null;
    private Paint paint = null;
    /**
     * Width over height of the frame.
     */
    private float aspectRatio = 1.55f; //宽高比
    /**
     * The frame fills this share of whichever view dimension limits it.
     */
    private float sizeScale = 0.95f; // 卡的范围相对于整个屏幕的比例

    /**
     * Reused for each shaded band, so onDraw allocates nothing per frame.
     */
    private Rect scratchRect = null;

    public IDCardIndicator(Context context)
    {
        super(context);
        init();
    }

    public IDCardIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public IDCardIndicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Before any drawing, onDraw and drawFinderCorners each set the paint's style and colour
     * again, replacing the ones set here.
     */
    private void init()
    {
        this.frameRect = new Rect();
        this.scratchRect = new Rect();
        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(10.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.BLUE);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        int center_x = width >> 1;
        int center_y = height >> 1;
        int content_width = 0;
        int content_height = 0;
        // A view narrower than the card ratio is limited by its width, and a wider one by its
        // height. For 1080x1920, 0.5625 < 1.55, so the width is 1026 and the height is
        // (int)(1026/1.55) = 661. Centred at (540,960), the frame is left 27, top 630, right 1053,
        // bottom 1290.
        if ((float)width / height < this.aspectRatio)
        {
            content_width = (int)(width * this.sizeScale);
            content_height = (int)(content_width / this.aspectRatio);
        }
        else
        {
            content_height = (int)(height * this.sizeScale);
            content_width = (int)(content_height * this.aspectRatio);
        }
        this.frameRect.left = (center_x - content_width / 2);
        this.frameRect.top = (center_y - content_height / 2);
        this.frameRect.right = (content_width / 2 + center_x);
        this.frameRect.bottom = (content_height / 2 + center_y);
    }

    protected void onDraw(Canvas pCanvas)
    {
        this.paint.setStyle(Paint.Style.FILL);
        // Fills four bands above, below, left and right of the frame with this colour, leaving the
        // frame itself unshaded. The corner marks are drawn afterwards so they sit on top.
        this.paint.setColor(-1610612736);
        this.scratchRect.set(0, 0, getWidth(), this.frameRect.top);
        pCanvas.drawRect(this.scratchRect, this.paint);
        this.scratchRect.set(0, this.frameRect.bottom, getWidth(), getHeight());
        pCanvas.drawRect(this.scratchRect, this.paint);
        this.scratchRect.set(0, this.frameRect.top, this.frameRect.left, this.frameRect.bottom);
        pCanvas.drawRect(this.scratchRect, this.paint);
        this.scratchRect.set(this.frameRect.right, this.frameRect.top, getWidth(), this.frameRect.bottom);
        pCanvas.drawRect(this.scratchRect, this.paint);
        drawFinderCorners(pCanvas);
    }

    private void drawFinderCorners(Canvas pCanvas)
    {
        int color = -16722945;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(color);
        this.paint.setStrokeWidth(2.0F);
        // Each corner mark is one sixteenth of the frame height: 661/16 gives 41 pixels.
        int corner_width = this.frameRect.height() / 16;
        pCanvas.drawLine(this.frameRect.left,
                this.frameRect.top,
                this.frameRect.left + corner_width,
                this.frameRect.top,
                this.paint);
        pCanvas.drawLine(this.frameRect.left,
                this.frameRect.top,
                this.frameRect.left,
                this.frameRect.top + corner_width,
                this.paint);
        pCanvas.drawLine(this.frameRect.right,
                this.frameRect.top,
                this.frameRect.right - corner_width,
                this.frameRect.top,
                this.paint);
        pCanvas.drawLine(this.frameRect.right,
                this.frameRect.top,
                this.frameRect.right,
                this.frameRect.top + corner_width,
                this.paint);
        pCanvas.drawLine(this.frameRect.left,
                this.frameRect.bottom,
                this.frameRect.left + corner_width,
                this.frameRect.bottom,
                this.paint);
        pCanvas.drawLine(this.frameRect.left,
                this.frameRect.bottom,
                this.frameRect.left,
                this.frameRect.bottom - corner_width,
                this.paint);
        pCanvas.drawLine(this.frameRect.right,
                this.frameRect.bottom,
                this.frameRect.right - corner_width,
                this.frameRect.bottom,
                this.paint);
        pCanvas.drawLine(this.frameRect.right,
                this.frameRect.bottom,
                this.frameRect.right,
                this.frameRect.bottom - corner_width,
                this.paint);

        //绘制扫描标线
        this.paint.setColor(553648127);
        // The four edge lines join the corner marks, starting corner_width in from each end, in
        // the second colour set above.
        pCanvas.drawLine(this.frameRect.left + corner_width,
                this.frameRect.top,
                this.frameRect.right - corner_width,
                this.frameRect.top,
                this.paint);
        pCanvas.drawLine(this.frameRect.left,
                this.frameRect.top + corner_width,
                this.frameRect.left,
                this.frameRect.bottom - corner_width,
                this.paint);
        pCanvas.drawLine(this.frameRect.right,
                this.frameRect.top + corner_width,
                this.frameRect.right,
                this.frameRect.bottom - corner_width,
                this.paint);
        pCanvas.drawLine(this.frameRect.left + corner_width,
                this.frameRect.bottom,
                this.frameRect.right - corner_width,
                this.frameRect.bottom,
                this.paint);
    }

    public RectF getPosition()
    {
        RectF position = new RectF();
        // These are fractions of the current view size: the 1080x1920 example gives left 0.025 and
        // top about 0.328. Before layout, the width, height and frame are all 0, so each value is
        // NaN.
        position.left = ((float)this.frameRect.left / getWidth());
        position.top = ((float)this.frameRect.top / getHeight());
        position.right = ((float)this.frameRect.right / getWidth());
        position.bottom = ((float)this.frameRect.bottom / getHeight());
        return position;
    }
}
