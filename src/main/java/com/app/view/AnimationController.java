/*
 * Moves a value from a start position toward an end position in fixed steps, one frame about every
 * 16 ms. start picks the step's sign from the direction, calls onStart, and runs the first frame
 * at once on the calling thread. Each later frame is posted through the Handler, which replays the
 * frame Runnable. The listener decides after each step whether to go on. A listener must be set
 * before start, since start calls it without a null check.
 */
package com.app.view;

import android.os.Handler;
import android.os.Message;

class AnimationController {

	private static int ANIMATION_WHAT = 0x100;
	private static int DEFAULT_STEP = 7;
	private static int FRAME_DELAY = 16;
	private OnAnimateListener listener;
	private boolean running = false;
	private int stepSize = DEFAULT_STEP;
	private int startPosition;
	private int endPosition;
	private int stepValue;
	/**
	 * A Handler built with no Looper argument binds to the thread that creates this controller, so
	 * later frames run on that thread.
	 */
	private AnimationHandler handler = new AnimationHandler();

	private AnimationController() {
	}

	static AnimationController newInstance() {
		return new AnimationController();
	}

	AnimationController setOnAnimateListener(OnAnimateListener onAnimateListener) {

		if (onAnimateListener == null)
			throw new IllegalArgumentException("onAnimateListener can not be null");

		this.listener = onAnimateListener;
		return this;
	}

	/**
	 * With equal positions, onFinish fires at once and onStart is skipped; otherwise the direction
	 * sets the sign, e.g. start(100, 30) with step 7 gives -7.
	 */
	void start(final int startPosition, final int endPosition) {

		running = true;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.stepValue = stepSize;

		if (this.endPosition > this.startPosition) {
			stepValue = Math.abs(stepSize);
		} else if (this.endPosition < this.startPosition) {
			stepValue = -Math.abs(stepSize);
		} else {
			// Nowhere to animate, already in place
			running = false;
			listener.onFinish();
			return;
		}

		listener.onStart();

		// The first frame runs synchronously inside start; only later frames wait FRAME_DELAY.
		new RequireNextFrame().run();
	}

	/**
	 * Only clears the flag: a frame already queued is still delivered, but run returns at the
	 * running check.
	 */
	void stop() {
		running = false;
	}

	/**
	 * 每次移动的步子
	 *
	 * @param stepSize
	 */
	public void setStepSize(int stepSize) {
		// Zero or negative sizes fall back to DEFAULT_STEP, so the step can never be 0 and stall
		// the animation.
		if (stepSize <= 0)
			this.stepSize = DEFAULT_STEP;
		else
			this.stepSize = stepSize;
	}

	/**
	 * 请求下一帧
	 */
	class RequireNextFrame implements Runnable {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			prepareFrame();

			listener.onAnimate(stepValue);

			// onFinish is reached either here, when the listener stops the animation, or from
			// start when there is no distance to move.
			if (listener.shouldContinue()) {
				scheduleNextFrame();
			} else {
				stop();
				listener.onFinish();
			}
		}

		private void prepareFrame() {
		}

		private void scheduleNextFrame() {
			Message msg = handler.obtainMessage();
			msg.what = ANIMATION_WHAT;
			// The Runnable travels as the message object so AnimationHandler can run it without
			// holding a reference of its own.
			msg.obj = this;
			handler.sendMessageDelayed(msg, FRAME_DELAY);
		}
	}

	private static class AnimationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ANIMATION_WHAT && msg.obj != null) {
				((Runnable) msg.obj).run();
			}
		}
	}

	interface OnAnimateListener {
		void onStart();

		void onAnimate(int stepValue);

		boolean shouldContinue();

		void onFinish();
	}
}
