// Stand-in for the EditableSeekBar library (com.gregacucnik), which no registry serves: a seek bar
// with a number field beside it, built in code. The range is 0..android:max from the layout.
package com.gregacucnik;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class EditableSeekBar extends LinearLayout {

    public interface OnEditableSeekBarChangeListener {
        /** The value changed, from the bar or from the field. */
        void onEditableSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        /** The user started dragging the bar. */
        void onStartTrackingTouch(SeekBar seekBar);

        /** The user stopped dragging the bar. */
        void onStopTrackingTouch(SeekBar seekBar);

        /** A value was entered in the field (after clamping to the range). */
        void onEditableSeekBarValueChanged(int value);

        /** The entered value was above the range and was set to the maximum. */
        void onEnteredValueTooHigh();

        /** The entered value was below the range and was set to 0. */
        void onEnteredValueTooLow();
    }

    private final SeekBar seekBar;
    private final EditText valueField;
    private OnEditableSeekBarChangeListener listener;
    private boolean entering;

    public EditableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.max});
        int max = values.getInt(0, 100);
        values.recycle();

        seekBar = new SeekBar(context);
        seekBar.setMax(max);
        valueField = new EditText(context);
        valueField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        valueField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        valueField.setEms(3);
        valueField.setText(String.valueOf(seekBar.getProgress()));
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueField, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueField.setText(String.valueOf(progress));
                if (listener != null) {
                    listener.onEditableSeekBarProgressChanged(bar, progress, fromUser || entering);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(bar);
                }
            }
        });
        valueField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyEnteredValue();
                }
                // false keeps the default handling (the keyboard closes)
                return false;
            }
        });
    }

    private void applyEnteredValue() {
        int value;
        try {
            value = Integer.parseInt(valueField.getText().toString().trim());
        } catch (NumberFormatException e) {
            valueField.setText(String.valueOf(seekBar.getProgress()));
            return;
        }
        if (value > seekBar.getMax()) {
            value = seekBar.getMax();
            if (listener != null) {
                listener.onEnteredValueTooHigh();
            }
        } else if (value < 0) {
            value = 0;
            if (listener != null) {
                listener.onEnteredValueTooLow();
            }
        }
        entering = true;
        seekBar.setProgress(value);
        entering = false;
        valueField.setText(String.valueOf(value));
        if (listener != null) {
            listener.onEditableSeekBarValueChanged(value);
        }
    }

    public void setValue(int value) {
        seekBar.setProgress(value);
        valueField.setText(String.valueOf(seekBar.getProgress()));
    }

    public void setOnEditableSeekBarChangeListener(OnEditableSeekBarChangeListener listener) {
        this.listener = listener;
    }
}
