package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.time.Duration;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.fw.gps.util.MListView;
import com.fw.gps.util.RecordButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import api.FileDownloader;
import api.FileStore;
import model.VoiceItem;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommTest extends ServiceTest {
	private ActivityController<VoiceComm> controller;
	private VoiceComm screen;
	private MListView list;

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Logs in (as a device or an account), then opens voice chat from the hub. */
	private void open(boolean device, String name) throws Exception {
		Login login = Service.logIn(device, name, "123456");
		Home home = Robolectric.buildActivity((Class<? extends Home>) (device ? Home.class : Main.class), shadowOf(login).getNextStartedActivity())
				.setup().get();
		home.findViewById(R.id.home_voice_comm).performClick();
		controller = Robolectric.buildActivity(VoiceComm.class, shadowOf(home).getNextStartedActivity()).setup();
		screen = controller.get();
		list = (MListView) screen.findViewById(R.id.list_voice);
		Service.settle();
	}

	/** The row of the item at index, laid out. */
	private View row(int index) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private int items() {
		return list.getCount() - list.getHeaderViewsCount();
	}

	private VoiceItem item(int index) {
		return (VoiceItem) list.getItemAtPosition(list.getHeaderViewsCount() + index);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theListLoadsAndARowPlaysItsDownloadedFile() throws Exception {
		open(true, "358899050000101");
		assertEquals(3, items());
		View row = row(2);
		assertEquals("2026-12-13 08:15:00", text(row, R.id.voice_time));
		assertEquals("4\"", text(row, R.id.voice_length));
		assertEquals(View.VISIBLE, row.findViewById(R.id.voice_unread).getVisibility());

		String path = screen.getExternalFilesDir("files").getPath() + "/TestRecord/4.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
		row.findViewById(R.id.voice_bubble).performClick();
		Service.settle();
		assertEquals(View.GONE, row.findViewById(R.id.voice_unread).getVisibility());
		assertEquals(1, server.find("voices", "VoiceId", 4).getInt("HaveRead"));
		MediaPlayer player = ReflectionHelpers.getField(
				((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "mediaPlayer");
		for (int i = 0; i < 200 && !player.isPlaying(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
		assertArrayEquals(server.file("voice4.amr"), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void aFinishedVoicePlaysTheNextOneThoughItsRowWasNeverShown() throws Exception {
		for (int id = 5; id < 35; id++) {
			server.data().getJSONArray("voices").put(new JSONObject().put("VoiceId", id).put("DeviceID", 101)
					.put("CreateTime", "2026-12-13 09:00:00").put("Length", "2").put("Source", "0").put("HaveRead", 0));
			server.putFile("voice" + id + ".amr", server.file("voice4.amr"));
		}
		open(true, "358899050000101");
		list.setSelection(0); // scrolled up to the first page's top
		row(0);
		int last = list.getLastVisiblePosition() - list.getHeaderViewsCount();
		VoiceItem next = item(last + 1);
		assertNull(next.viewHolder);
		String dir = screen.getExternalFilesDir("files").getPath() + "/TestRecord/";
		for (VoiceItem voice : new VoiceItem[] { item(last), next }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + voice.getId() + ".amr"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
		MediaPlayer player = ReflectionHelpers.getField(
				((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "mediaPlayer");
		row(last).findViewById(R.id.voice_bubble).performClick();
		Service.await(() -> player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Service.await(() -> player.isPlaying()
				&& DataSource.toDataSource(dir + next.getId() + ".amr").equals(shadowOf(player).getDataSource()));
		Service.settle();
		assertEquals(1, server.find("voices", "VoiceId", Integer.parseInt(next.getId())).getInt("HaveRead"));
	}

	@Test
	public void aDownloadBrokenOffLeavesNoFileSoTheVoiceIsFetchedAgain() throws Exception {
		byte[] amr = server.file("voice4.amr");
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(amr, 0, 10), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("Connection reset");
			}
		});
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("files"), "TestRecord/4.amr");
		assertNull(new FileStore().writeStream("TestRecord/", "4.amr", broken));
		assertFalse(file.exists());
		assertEquals(0, FileDownloader.downloadFile(server.url("/files/voice4.amr"), "TestRecord/", "4.amr"));
		assertArrayEquals(amr, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void pullingTheListDownLoadsTheEarlierPage() throws Exception {
		for (int id = 5; id < 35; id++) {
			server.data().getJSONArray("voices").put(new JSONObject().put("VoiceId", id).put("DeviceID", 101)
					.put("CreateTime", "2026-12-13 09:00:00").put("Length", "2").put("Source", "0").put("HaveRead", 1));
		}
		open(true, "358899050000101");
		assertEquals(30, items());
		assertEquals("5", item(0).getId());
		row(0);
		list.scrollListBy(-100000); // up to the header
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 400, 0));
		Service.settle();
		assertEquals(33, items());
		assertEquals("2", item(0).getId());
		assertEquals("34", item(32).getId());
	}

	@Test
	public void recordingAndSendingAddsARow() throws Exception {
		open(true, "358899050000101");
		View button = screen.findViewById(R.id.btn_record);
		assertTrue(button.isShown());
		File recording = new File(screen.getExternalFilesDir("files"), "TestRecord/SendVoice.amr");
		byte[] amr = "#!AMR\n\u0004abcdefghijkl".getBytes("ISO-8859-1");

		// A press shorter than a second drops what the microphone gave and sends nothing.
		recording.getParentFile().mkdirs();
		Files.write(recording.toPath(), amr);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
		Service.settle();
		assertEquals(3, items());
		assertFalse(recording.exists());

		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Files.write(recording.toPath(), amr); // what the microphone gave
		Thread.sleep(1300);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 10, 10, 0));
		Service.settle();
		assertEquals(4, items());
		JSONObject sent = server.find("voices", "VoiceId", 5);
		assertEquals(101, sent.getInt("DeviceID"));
		assertEquals("1", sent.getString("Length"));
		assertArrayEquals(amr, server.file("voice5.amr"));
		assertEquals("5", item(3).getId());
		assertEquals(server.url("/files/voice5.amr"), item(3).getPath());
		assertEquals("1\"", text(row(3), R.id.voice_length));
	}

	@Test
	public void slidingBackFromCancelAsksToSlideUpAgain() throws Exception {
		open(true, "358899050000101");
		RecordButton button = (RecordButton) screen.findViewById(R.id.btn_record);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, 20, 0));
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.record_dialog_txt);
		assertEquals(screen.getString(R.string.release_to_cancel), title.getText().toString());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_MOVE, 10, 95, 0));
		assertEquals(screen.getString(R.string.slide_up_to_cancel), title.getText().toString());
		assertEquals(screen.getString(R.string.recording), button.getText().toString());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 95, 0));
	}

	/** A microphone another app holds: start fails, and stop throws as on a recorder that never started. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			throw new RuntimeException("start failed.");
		}

		@Implementation
		@Override
		protected void stop() {
			throw new IllegalStateException();
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aBusyMicrophoneSendsNothingAndFreesTheRecorder() throws Exception {
		open(true, "358899050000101");
		RecordButton button = (RecordButton) screen.findViewById(R.id.btn_record);
		File recording = new File(screen.getExternalFilesDir("files"), "TestRecord/SendVoice.amr");
		recording.getParentFile().mkdirs();
		Files.write(recording.toPath(), server.file("voice4.amr")); // an earlier recording
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(1300);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 10, 10, 0));
		Service.settle();
		assertEquals(3, items());
		assertNull(server.find("voices", "VoiceId", 5));
		assertFalse(recording.exists());
		MediaRecorder recorder = ReflectionHelpers.getField(button.getAudioRecorder(), "recorder");
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
	}

	@Test
	public void deletingSelectedRowsThenAllRows() throws Exception {
		open(false, "demo");
		screen.findViewById(R.id.edit_btn).performClick();
		assertTrue(screen.findViewById(R.id.delete_all_btn).isShown());
		row(0).findViewById(R.id.voice_check).performClick();
		row(2).findViewById(R.id.voice_check).performClick();
		screen.findViewById(R.id.edit_btn).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();
		assertEquals(1, items());
		assertEquals("3", item(0).getId());
		assertNull(server.find("voices", "VoiceId", 2));
		assertNull(server.find("voices", "VoiceId", 4));
		assertFalse(screen.findViewById(R.id.delete_all_btn).isShown());

		screen.findViewById(R.id.edit_btn).performClick();
		screen.findViewById(R.id.delete_all_btn).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();
		assertEquals(0, items());
		assertNull(server.find("voices", "VoiceId", 3));
		assertTrue(server.find("voices", "VoiceId", 1) != null); // another device's
	}

	@Test
	public void aRemoteRecordingCommandIsAnswered() throws Exception {
		server.find("devices", "id", 101).put("model", 168); // a watch: timed recording and listening in
		open(true, "358899050000101");
		assertFalse(screen.findViewById(R.id.btn_record).isShown());
		screen.findViewById(R.id.btn_remind).performClick();
		Spinner every = (Spinner) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
		assertEquals(1, every.getSelectedItemPosition()); // RECTM 10, read after AMIC
		every.setSelection(2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();
		assertEquals(screen.getString(R.string.command_responded), ShadowToast.getTextOfLatestToast());
		assertEquals("30", server.data().getJSONObject("deviceSettings").getJSONObject("101").getString("RECTM"));
	}

	@Test
	public void anUnansweredCommandIsPolledEvery5sWithoutBlockingThenGivenUp() throws Exception {
		int[] polls = Service.unansweredPolls(server);
		server.find("devices", "id", 101).put("model", 168);
		open(true, "358899050000101");
		screen.findViewById(R.id.btn_remind).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();
		assertEquals(1, polls[0]); // the next poll waits 5 s on the looper, not on the main thread
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Service.pollsEvery5s(polls, 2, 4);
		assertEquals(screen.getString(R.string.fail_searching_device), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theRowMenuCopiesTheMp3LinkAndDeletesTheRow() throws Exception {
		open(true, "358899050000101");
		row(2).performLongClick();
		((ViewGroup) shadowOf(dialog()).getView()).getChildAt(1).performClick();
		Service.settle();
		assertEquals(screen.getString(R.string.copyed), ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
		assertEquals(server.url("/files/voice4.amr"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		row(2).performLongClick();
		((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();
		assertEquals(2, items());
		assertNull(server.find("voices", "VoiceId", 4));
	}
}
