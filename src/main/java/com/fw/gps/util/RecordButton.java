/*
 * Implements a hold-to-talk button that records voice through a VoiceRecorder while it is pressed.
 * A press shows a dialog, prepares and starts the recorder, and launches a timer thread. That
 * thread polls the recorder's amplitude every 100 ms and posts a volume level to a Handler, which
 * swaps the icon and shows the seconds left of a 15-second limit. The state flag and elapsed time
 * are volatile because both threads use them. A release, a cancelled gesture or a move after time
 * runs out stops the recorder and either deletes the file or hands its path and length to the
 * finish listener.
 */
package com.fw.gps.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import api.VoiceRecorder;
import com.fw.gps.R;

public class RecordButton extends Button {
	private Dialog recordDialog;
	private Context context;
	/**
	 * 1 while a recording runs and 0 otherwise; written on the touch thread and read by the timer
	 * thread's loop.
	 */
	private volatile int state = 0;
	private ImageView volumeView;
	private TextView titleView;
	private TextView timeView;
	/**
	 * Seconds since the press, advanced in 0.1 steps by the timer thread and checked against the
	 * one-second minimum on release.
	 */
	private volatile float elapsedSeconds = 0;
	private VoiceRecorder audioRecorder;
	private Thread recordThread;
	private float touchStartY;
	private final float maxSeconds = 15;
	/**
	 * Recomputed by the Handler on each level update; a move event that finds it at or below zero
	 * ends the recording.
	 */
	private float remainingSeconds;
	private RecordListener listener;
	/**
	 * Index into volumeIcons chosen by the timer thread and sent as the message's what.
	 */
	int level;

	/**
	 * Set when the finger slides away or the gesture is cancelled; while true no level updates are
	 * sent, and the recording is deleted on release.
	 */
	private boolean cancelled = false;
	private OnFinishListener onFinishListener;

	/**
	 * Shared by all three constructors; keeps the context used for the dialog and the toast.
	 */
	private void init(Context context) {
		this.context = context;
		setText(R.string.hold_down_to_talk);
	}

	/**
	 * Builds the dialog on first use and reuses it afterwards; state 1 shows the cancel prompt,
	 * any other value the recording prompt, and the button text follows the same choice.
	 */
	private void showDialog(int state) {
		if (recordDialog == null) {
			recordDialog = new Dialog(context, R.style.Theme_AudioDialog);
			recordDialog.setContentView(R.layout.dialog_record);
			volumeView = recordDialog.findViewById(R.id.record_dialog_img);

			titleView = recordDialog.findViewById(R.id.record_dialog_txt);
			timeView = recordDialog.findViewById(R.id.record_dialog_time);
		}
		if (state == 1) {
			volumeView.setImageResource(R.drawable.cancel);
			titleView.setText(R.string.release_to_cancel);
			this.setText(R.string.release_to_cancel);
		} else {
			volumeView.setImageResource(R.drawable.recording1);
			titleView.setText(R.string.slide_up_to_cancel);
			this.setText(R.string.recording);
		}
		titleView.setTextSize(14);
		recordDialog.show();
	}

	private void startTimer() {
		recordThread = new Thread(timerTask);
		recordThread.start();
	}

	/**
	 * Fourteen icons, one per level from 0 to 13, so every level the timer thread picks is a valid
	 * index; loaded by the field initializer, which runs after the Button constructor and before
	 * init.
	 */
	private Drawable[] volumeIcons = { getResources().getDrawable(R.drawable.recording1),
			getResources().getDrawable(R.drawable.recording2),
			getResources().getDrawable(R.drawable.recording3),
			getResources().getDrawable(R.drawable.recording4),
			getResources().getDrawable(R.drawable.recording5),
			getResources().getDrawable(R.drawable.recording6),
			getResources().getDrawable(R.drawable.recording7),
			getResources().getDrawable(R.drawable.recording8),
			getResources().getDrawable(R.drawable.recording9),
			getResources().getDrawable(R.drawable.recording10),
			getResources().getDrawable(R.drawable.recording11),
			getResources().getDrawable(R.drawable.recording12),
			getResources().getDrawable(R.drawable.recording13),
			getResources().getDrawable(R.drawable.recording14) };

	private double amplitude = 0;

	private Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			elapsedSeconds = 0;
			// The loop runs only while state is 1; ACTION_UP and the timeout branch set state to
			// 0 and interrupt() the thread, which ends it at its sleep even if a new press has
			// already set state to 1 again.
			while (state == 1) {
				try {
					Thread.sleep(100);
					elapsedSeconds += 0.1;
					if (!cancelled) {
						// map the recorder's amplitude to one of the volume icons
						amplitude = audioRecorder.getAmplitude();
						// For example, an amplitude of 1500 falls in the 1400 to 1600 band, giving
						// level 4 and the icon recording5; anything below 600 gives level 0.
						if (amplitude < 600.0) {
							level = 0;
						} else if (amplitude > 600.0 && amplitude < 1000.0) {
							level = 1;
						} else if (amplitude > 1000.0 && amplitude < 1200.0) {
							level = 2;
						} else if (amplitude > 1200.0 && amplitude < 1400.0) {
							level = 3;
						} else if (amplitude > 1400.0 && amplitude < 1600.0) {
							level = 4;
						} else if (amplitude > 1600.0 && amplitude < 1800.0) {
							level = 5;
						} else if (amplitude > 1800.0 && amplitude < 2000.0) {
							level = 6;
						} else if (amplitude > 2000.0 && amplitude < 3000.0) {
							level = 7;
						} else if (amplitude > 3000.0 && amplitude < 4000.0) {
							level = 8;
						} else if (amplitude > 4000.0 && amplitude < 6000.0) {
							level = 9;
						} else if (amplitude > 6000.0 && amplitude < 8000.0) {
							level = 10;
						} else if (amplitude > 8000.0 && amplitude < 10000.0) {
							level = 11;
						} else if (amplitude > 10000.0 && amplitude < 12000.0) {
							level = 12;
						} else if (amplitude > 12000.0) {
							level = 13;
						}
						// Only the level travels in the message; the Handler reads elapsedSeconds
						// itself.
						handler.sendEmptyMessage(level);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};

	/**
	 * Created in a field initializer with no looper argument, so it runs on the looper of the
	 * thread that constructs the button; this lets the timer thread update views through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			volumeView.setImageDrawable(volumeIcons[msg.what]);
			// Example: with elapsedSeconds at 3.2, remainingSeconds is 11.8 and the label shows
			// 11, because the cast truncates.
			remainingSeconds = maxSeconds - elapsedSeconds;

			timeView.setText(context.getResources().getString(R.string.remaining_time)
					+ String.valueOf((int) remainingSeconds)
					+ context.getResources().getString(R.string.second));

		}
	};

	public VoiceRecorder getAudioRecorder() {
		return audioRecorder;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float moveY;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A second ACTION_DOWN during a recording is ignored.
			if (state != 1) {
				remainingSeconds = maxSeconds;
				showDialog(0);
				touchStartY = event.getY();
				if (null != audioRecorder) {
					audioRecorder.prepare();
					// Set before startTimer so the new thread's loop condition holds on its first
					// check.
					state = 1;
					audioRecorder.start();

					startTimer();
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			moveY = event.getY();
			// Moving more than 50 px vertically from the press point marks the recording as
			// cancelled; moving back within 20 px clears it and shows the recording prompt again,
			// and the gap between the two prevents flicker.
			if (Math.abs(touchStartY - moveY) > 50 && remainingSeconds > 0) {
				cancelled = true;
				showDialog(1);

			}
			if (Math.abs(touchStartY - moveY) < 20 && remainingSeconds > 0) {
				if (cancelled) {
					showDialog(0);
				}
				cancelled = false;
			}

			// The time limit is checked only here, so recording stops at the limit on the next
			// move event; the stop steps repeat those of ACTION_UP below.
			if (remainingSeconds <= 0) {
				if (state == 1) {
					state = 0;
					if (recordDialog.isShowing()) {
						recordDialog.dismiss();
					}
					// The recorder's result decides below whether the file is kept.
					boolean recorded = audioRecorder.stop();
					recordThread.interrupt();
					amplitude = 0;
					if (cancelled) {
						audioRecorder.deleteRecording();
					} else if (elapsedSeconds < 1.0) {
						showToast(Application.getInstance().getResources().getString(R.string.two_short));
						audioRecorder.deleteRecording();
					} else if (!recorded) {
						audioRecorder.deleteRecording();
					} else {
						if (listener != null) {
							listener.onRecordFinish();
						}
						// Called without a null check, so setOnFinish must be called before a
						// recording can finish.
						onFinishListener.onFinish(audioRecorder.getFileName(), elapsedSeconds);

					}
					cancelled = false;
					setText(R.string.hold_down_to_talk);
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL: // a gesture taken over by a parent ends as a cancelled release
			if (state == 1) {
				cancelled = true;
			}
		case MotionEvent.ACTION_UP:
			// The state check makes a repeated release do nothing and ensures the dialog and timer
			// thread exist.
			if (state == 1) {
				state = 0;
				if (recordDialog.isShowing()) {
					recordDialog.dismiss();
				}
				boolean recorded = audioRecorder.stop();
				recordThread.interrupt();
				amplitude = 0;
				if (cancelled) {
					audioRecorder.deleteRecording();
				} else if (elapsedSeconds < 1.0) {
					showToast(Application.getInstance().getResources().getString(R.string.two_short));
					audioRecorder.deleteRecording();
				} else if (!recorded) {
					audioRecorder.deleteRecording();
				} else {
					if (listener != null) {
						listener.onRecordFinish();
					}
					onFinishListener.onFinish(audioRecorder.getFileName(), elapsedSeconds);

				}
				cancelled = false;
				setText(R.string.hold_down_to_talk);
			}
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this view; the
		// Button's own touch handling is never invoked.
		return true;
	}

	/**
	 * Shows the dialog_toast layout centred on the screen.
	 */
	private void showToast(String message) {
		Toast toast = new Toast(context);
		View toast_view = LayoutInflater.from(context).inflate(R.layout.dialog_toast, null);
		toast.setView(toast_view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Must be called before a press can record; without a recorder a press only shows the dialog.
	 */
	public void setAudioRecord(VoiceRecorder voiceRecorder) {
		this.audioRecorder = voiceRecorder;
	}

	/**
	 * Receives the file path and the length in seconds, and only for recordings kept after
	 * release.
	 */
	public interface OnFinishListener {
		void onFinish(String filePath, float seconds);
	}

	public void setOnFinish(OnFinishListener listener) {
		onFinishListener = listener;
	}

	public void setRecordListener(RecordListener listener) {
		this.listener = listener;
	}

	/**
	 * Notified just before OnFinishListener when a recording is kept; optional, since it is
	 * null-checked.
	 */
	public interface RecordListener {
		void onRecordFinish();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);
	}

}
