/*
 * Adapts Android's CountDownTimer to forward each tick and the final finish to a TickListener,
 * tagging both with the stored position.
 */
package api;

import android.os.CountDownTimer;

public class CountdownTimer extends CountDownTimer {
	private TickListener listener;
	/**
	 * Echoed back in every callback so one listener can tell several timers apart; defaults to 0.
	 */
	private int position;
	public CountdownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public void setListener(TickListener listener) {
		this.listener = listener;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onFinish() {
		listener.onFinished(position);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		listener.onTick(position, millisUntilFinished);
	}
	
	public static interface TickListener {
		public void onTick(int position, long remainTime);
		public void onFinished(int position);
	}

}
