// Stand-in for the channey countdown button (com.channey.timerbutton.TimerButton): start() disables it
// and counts 60 seconds down, showing the seconds left (the counting listener may set its own text
// on each tick), then enables it again, puts back the text it had and calls onFinish.
package com.channey.timerbutton;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TimerButton extends AppCompatTextView {
    private static final long COUNT_MILLIS = 60 * 1000L;
    private static final long TICK_MILLIS = 1000L;

    public interface OnCountingListener {
        void onCounting(long millisUntilFinished);

        void onFinish();
    }

    private OnCountingListener countingListener;
    private CountDownTimer timer;
    private CharSequence idleText;

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountingListener(OnCountingListener listener) {
        countingListener = listener;
    }

    /** Starts the countdown again from 60 s; a countdown already running is dropped. */
    public void start() {
        if (timer != null) {
            timer.cancel();
        } else {
            idleText = getText();
        }
        setEnabled(false);
        timer = new CountDownTimer(COUNT_MILLIS, TICK_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(millisUntilFinished / 1000 + "s");
                if (countingListener != null) {
                    countingListener.onCounting(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                timer = null;
                setEnabled(true);
                setText(idleText);
                if (countingListener != null) {
                    countingListener.onFinish();
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setEnabled(true);
            setText(idleText);
        }
        super.onDetachedFromWindow();
    }
}
