/*
 * Wraps a slider layout in a LinearLayout: it inflates the layout, finds its SliderContainer and
 * relays that container's time changes to an optional outside listener, caching each reported time
 * in calendar. The constructor builds the view first, then seeds the container with the current
 * time. setDate stores a caller's time and pushes it into the container.
 */
package com.googlecode.melvono.widgets.horizontaldateslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HorizontalDateSlider extends LinearLayout {
    protected Context context;
    protected Calendar calendar;
    protected View view;
    protected SliderContainer dateSliderContainer;
    protected List<View> childLevelViews;
    private OnTimeChangeListener onTimeChangeListener;
    
    public HorizontalDateSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        childLevelViews = new ArrayList<View>();
        // createView must run before the setTime call below, since dateSliderContainer is only
        // assigned there.
        createView();
        
        Calendar now = Calendar.getInstance();
        
        dateSliderContainer.setTime(now);
    }
    
    protected void createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, and inflate then
        // returns this layout.
        view = inflater.inflate(R.layout.horizontaldateslider, this);
        
        dateSliderContainer = view.findViewById(R.id.dateSliderContainer);
        
        dateSliderContainer.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {
            @Override
            public void onTimeChange(Calendar time) {
                HorizontalDateSlider.this.calendar = time;
                // The outside listener is optional, so a change with none set only updates
                // calendar.
                if (HorizontalDateSlider.this.onTimeChangeListener != null) {
                    HorizontalDateSlider.this.onTimeChangeListener.onTimeChange(time);
                }
            }
        });
    }

    public interface OnTimeChangeListener {
        public void onTimeChange(Calendar time);
    }
    
    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = onTimeChangeListener;
    }
    
    public void setDate(Calendar now) {
        calendar = now;
        dateSliderContainer.setTime(now);
    }
}
