package com.fw.gps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.tthl.R;

/**
 * VoiceComm's list: a ListView with a header row above the items. Pulling the list down from its
 * top, farther than the header is high, asks the listener for the next (older) page; the header
 * says so until stopRefresh.
 */
public class MListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	/** Where a press at the top began; -1 when the press began elsewhere. */
	private float pressY = -1;

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Pixels, not dp.
		header.setPadding(0, 20, 0, 20);
		header.setText(R.string.pull_for_earlier);
		// Not selectable, and it takes position 0: item click positions are one past the adapter's
		// index.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText(R.string.pull_for_earlier);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A pull counts only if the press began with the header row in view.
			pressY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_UP && pressY >= 0 && !refreshing
				&& refreshListener != null && event.getY() - pressY > header.getHeight()) {
			// Reached only when the press began at the top, no refresh is running and the finger
			// moved down farther than the header is high; refreshing blocks more until
			// stopRefresh.
			refreshing = true;
			header.setText(R.string.loading);
			refreshListener.onRefresh();
		}
		// Every event is passed on, so scrolling and clicks work as usual.
		return super.dispatchTouchEvent(event);
	}
}
