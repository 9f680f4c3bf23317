// Stand-in for the BubbleSeekBar library (com.xw.repo), which no registry serves: a seek bar with
// a bubble showing its value, built in code. The range is android:min..android:max from the layout.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class BubbleSeekBar extends LinearLayout {

    public interface OnProgressChangedListener {
        /** The progress changed. */
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        /** The user lifted the finger. */
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        /** The progress is final (here told right after the finger is lifted). */
        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    private final int min;
    private final SeekBar seekBar;
    private final TextView bubble;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // attribute ids in ascending order, as obtainStyledAttributes needs
        TypedArray values = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.max, android.R.attr.min});
        int max = values.getInt(0, 100);
        min = values.getInt(1, 0);
        values.recycle();

        // the inner bar runs 0..(max - min); its progress is offset by min
        seekBar = new SeekBar(context);
        seekBar.setMax(max - min);
        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinEms(2);
        bubble.setText(String.valueOf(min));
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                bubble.setText(String.valueOf(progress + min));
                if (listener != null) {
                    // progressFloat here always equals the whole-number progress, whereas the
                    // library passes a fractional value when the bar is set to the float type.
                    listener.onProgressChanged(BubbleSeekBar.this, progress + min, progress + min);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, bar.getProgress() + min, bar.getProgress() + min);
                    listener.getProgressOnFinally(BubbleSeekBar.this, bar.getProgress() + min, bar.getProgress() + min);
                }
            }
        });
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress - min);
        bubble.setText(String.valueOf(seekBar.getProgress() + min));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }
}
