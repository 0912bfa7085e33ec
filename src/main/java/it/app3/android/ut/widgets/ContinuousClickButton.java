package it.app3.android.ut.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts a repeat loop while held: ticks begin after 500 ms, then repeat every 60 ms.
 */
public class ContinuousClickButton extends ImageButton {

	protected AtomicBoolean mPressed = new AtomicBoolean();
	protected AtomicBoolean mThreadAlive = new AtomicBoolean();
	protected OnContinuousClickListener mOnContinuousClickListener;

	public interface OnContinuousClickListener {
		public void onContinuousClick(View v);
		public void onContinuousClickFinished(View v);
	}

	public ContinuousClickButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContinuousClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContinuousClickButton(Context context) {
		super(context);
	}

	public void setOnContinuousClickListener(OnContinuousClickListener onContinuousClickListener) {
		mOnContinuousClickListener = onContinuousClickListener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean superresult = super.onTouchEvent(event);
		// Only DOWN, UP and CANCEL change state; super handles normal clicks first and its result
		// is returned unchanged.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.mPressed.set(true);
				startTouchThread();
				break;
			case  MotionEvent.ACTION_UP:
			case  MotionEvent.ACTION_CANCEL:
				this.mPressed.set(false);
				stopTouchThread();
				break;
		}

		return superresult;

	}

	protected synchronized void stopTouchThread() {
		mThreadAlive.set(false);
	}

	/**
	 * The alive flag stops a second thread while one runs; each thread has its own flag, so one
	 * still sleeping after a release stays stopped when a new press starts the next. Holding for
	 * 1 s gives ticks at 500, 560 … 980 ms, about 9.
	 */
	protected synchronized void startTouchThread() {
		if (mThreadAlive.get() == true) return;
		final AtomicBoolean alive = mThreadAlive = new AtomicBoolean(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean hasExecuted = false;
				while (alive.get() == true && mPressed.get() == true) {
					hasExecuted = true;
					if (mOnContinuousClickListener != null) {
						// Runs on this background thread, not the UI thread.
						mOnContinuousClickListener.onContinuousClick(ContinuousClickButton.this);
					}
					try {
						Thread.sleep(60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Sent only if at least one tick fired, so a short tap gets neither callback.
				if (hasExecuted && mOnContinuousClickListener != null) {
					mOnContinuousClickListener.onContinuousClickFinished(ContinuousClickButton.this);
				}
			}
		}).start();
	}
}
