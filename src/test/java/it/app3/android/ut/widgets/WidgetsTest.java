/*
 * Tests the input widgets. ValidatedEditText runs a chain of validators and shows the first
 * failing one's message. LengthValidator and MaxLengthValidator are tried on exact and capped
 * lengths and on null. ContinuousClickButton repeats clicks on its listener while a touch is held.
 * The button tests send raw MotionEvents and sleep real time, with atomic counters and a
 * concurrent set, since the repeats come by the clock and may arrive on another thread.
 */
package it.app3.android.ut.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import it.app3.android.ut.widgets.validators.AbstractValidator;
import it.app3.android.ut.widgets.validators.EmailValidator;
import it.app3.android.ut.widgets.validators.LengthValidator;
import it.app3.android.ut.widgets.validators.MaxLengthValidator;
import it.app3.android.ut.widgets.validators.RegexValidator;
import it.app3.android.ut.widgets.validators.ValidatorException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void validatedEditTextAcceptsGoodInputAndShowsTheFirstFailure() {
        ValidatedEditText field = new ValidatedEditText(context);
        // Allows only lowercase letters, digits, @ and dot, so any uppercase input fails this
        // first validator.
        field.addValidator(new RegexValidator(context, "letters and digits", "[a-z0-9@.]*"));
        field.addValidator(new EmailValidator(context));
        field.addValidator(new LengthValidator(context, "exactly 12", 12));
        field.addValidator(new MaxLengthValidator(context, "at most 12", 12));
        // 12 characters with an @ and a dot: passes the regex, the email rule, the exact length of
        // 12 and the cap of 12.
        field.setText("mario@b.com1");
        assertTrue(field.validate());
        assertNull(field.getError());

        field.setText("MARIO");
        assertFalse(field.validate());
        // MARIO fails the regex, the email rule and the exact length; the regex's message shows
        // because that validator was added first.
        assertEquals("letters and digits", field.getError().toString());

        // The last length validator's cap cuts what is typed; every validator still runs.
        field.setText("abcdefghijklmnop");
        // 16 letters are cut to 12, which pass the regex and both length rules.
        assertEquals(12, field.getText().length());
        assertFalse(field.validate()); // no @: only the email rule fails, and it has no message
        assertNull(field.getError());
        assertFalse(field.isValid());
    }

    @Test
    public void lengthValidatorsRefuseWrongLengthsAndPassNull() throws Exception {
        LengthValidator length = new LengthValidator(context, "len", 3);
        MaxLengthValidator max = new MaxLengthValidator(context, "max", 3);
        // null passes both validators, since a failure is signalled only by throwing
        // ValidatorException.
        length.validate(null);
        max.validate(null);
        max.validate("ab");
        assertEquals("len", failure(length, "ab"));
        assertEquals("max", failure(max, "abcd"));
    }

    /**
     * Turns the throwing API into a value: null when the text passes, otherwise the exception's
     * message, which the callers compare with the message given to the validator's constructor.
     */
    private static String failure(AbstractValidator validator, String text) {
        try {
            validator.validate(text);
            return null;
        } catch (ValidatorException e) {
            return e.getMessage();
        }
    }

    @Test
    public void continuousClickButtonRepeatsWhileHeld() throws Exception {
        ContinuousClickButton button = new ContinuousClickButton(context);
        AtomicInteger clicks = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(1);
        button.setOnContinuousClickListener(new ContinuousClickButton.OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                clicks.incrementAndGet();
            }

            @Override
            public void onContinuousClickFinished(View v) {
                finished.countDown();
            }
        });
        long now = SystemClock.uptimeMillis();
        // The event goes straight to onTouchEvent, with no window; the same down time serves every
        // event in these tests.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Held for 800 ms of real time; at least two clicks are expected in that span.
        Thread.sleep(800);
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // onContinuousClickFinished may come after the up event returns, so the test waits up to 2
        // s on the latch.
        assertTrue(finished.await(2, TimeUnit.SECONDS));
        assertTrue("clicks " + clicks.get(), clicks.get() >= 2);
    }

    @Test
    public void continuousClickButtonStopsWhenTheTouchIsCancelledAndRepeatsFromOneThread() throws Exception {
        ContinuousClickButton button = new ContinuousClickButton(context);
        Set<Thread> tickers = ConcurrentHashMap.newKeySet();
        AtomicInteger clicks = new AtomicInteger();
        button.setOnContinuousClickListener(new ContinuousClickButton.OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                clicks.incrementAndGet();
                tickers.add(Thread.currentThread());
            }

            @Override
            public void onContinuousClickFinished(View v) {
            }
        });
        long now = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A cancel right after the down, then 700 ms without clicks, shows that a cancel stops the
        // pending repeat just as a release does.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Thread.sleep(700);
        assertEquals(0, clicks.get());

        // Released and pressed again before the first wait is over: one thread ticks.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(100);
        // Released and pressed again about 100 ms after the first down; after a further second
        // held, every click must have come from a single thread.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1000);
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1, tickers.size());
    }
}
