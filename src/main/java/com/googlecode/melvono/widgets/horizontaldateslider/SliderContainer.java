package com.googlecode.melvono.widgets.horizontaldateslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The strip of days of a HorizontalDateSlider: the chosen day in the middle, DAYS_AROUND days on
 * each side. Tapping a day moves the date there. Every move, by a tap or by setTime, is told to the
 * listener.
 */
public class SliderContainer extends LinearLayout {
    protected static final int DAYS_AROUND = 3;
    protected Calendar time;
    private OnTimeChangeListener onTimeChangeListener;

    public interface OnTimeChangeListener {
        public void onTimeChange(Calendar time);
    }

    public SliderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = -DAYS_AROUND; i <= DAYS_AROUND; i++) {
            final int days = i;
            TextView dayView = new TextView(context);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 16, 0, 16);
            if (days == 0) {
                dayView.setTypeface(Typeface.DEFAULT_BOLD);
                dayView.setBackgroundColor(Color.rgb(0xCC, 0xE0, 0xFF));
            }
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar moved = (Calendar) time.clone();
                    moved.add(Calendar.DAY_OF_MONTH, days);
                    setTime(moved);
                }
            });
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = onTimeChangeListener;
    }

    /**
     * Shows time as the chosen day and hands the same instance, not a copy, to the listener.
     */
    public void setTime(Calendar time) {
        this.time = time;
        SimpleDateFormat format = new SimpleDateFormat("EEE\nd MMM", Locale.getDefault());
        for (int i = 0; i < getChildCount(); i++) {
            Calendar day = (Calendar) time.clone();
            day.add(Calendar.DAY_OF_MONTH, i - DAYS_AROUND);
            ((TextView) getChildAt(i)).setText(format.format(day.getTime()));
        }
        if (onTimeChangeListener != null) {
            onTimeChangeListener.onTimeChange(time);
        }
    }
}
