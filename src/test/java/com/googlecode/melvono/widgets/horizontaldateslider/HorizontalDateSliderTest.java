/*
 * Builds a date slider under Robolectric, sets a day and taps cells of its seven-cell strip. After
 * each move it checks that the listener and the slider's calendar field agree, and that the
 * caller's calendar object is not changed.
 */
package com.googlecode.melvono.widgets.horizontaldateslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HorizontalDateSliderTest {

    @Test
    public void tappingADayMovesTheDateAndTellsTheListener() {
        HorizontalDateSlider slider = new HorizontalDateSlider(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        List<Calendar> told = new ArrayList<>();
        // Reports are kept in order, so told.get(0) is the report from setDate and told.get(1) is
        // the report from the first tap.
        slider.setOnTimeChangeListener(told::add);

        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 10);
        slider.setDate(day);
        // The very object passed in is reported and stored, not a copy of it.
        assertSame(day, told.get(0));
        assertSame(day, slider.calendar);

        // The strip shows three days on each side; the next-but-one day is two cells right of the middle.
        SliderContainer strip = slider.findViewById(R.id.dateSliderContainer);
        assertEquals(7, strip.getChildCount());
        assertTrue(((TextView) strip.getChildAt(3)).getText().toString().contains("10"));
        strip.getChildAt(5).performClick();
        // Cell 5 minus middle cell 3 is two days, so the 10th moves to the 12th.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 12), told.get(1));
        assertSame(told.get(1), slider.calendar);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 10), day); // the caller's day is left alone
        strip.getChildAt(0).performClick();
        // After the tap the middle cell is the 12th, so cell 0, three to its left, is the 9th.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 9), slider.calendar);
    }
}
