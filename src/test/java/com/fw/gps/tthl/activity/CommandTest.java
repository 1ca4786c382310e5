/*
 * Tests the Command screen, which pages a device's sent commands from the server and waits for the
 * answer to a command just sent. The list shows the newest first, 30 to a page, and loads the next
 * page when it is scrolled to the end and goes idle; refresh returns it to the first page. After
 * SendCommandByAPP returns an id, a wait dialog shows while GetResponse is polled every 5 s on the
 * main looper. The wait is given up after three polls or at 50 s, and a toast shows either way.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.tthl.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class CommandTest extends ServiceTest {
	@Test
	public void theSentCommandsArePagedAndSettingOpens() throws Exception {
		JSONArray commands = server.data().getJSONArray("commands");
		// 32 commands: 31 for device 101 and one, id 32, for device 102. Only id 31 has an answer.
		for (int id = 1; id <= 32; id++) {
			commands.put(new JSONObject().put("id", id).put("deviceID", id == 32 ? 102 : 101).put("commandName", "C" + id)
					.put("sendDate", "2026-12-13 08:00:00").put("responseDate", id == 31 ? "2026-12-13 08:01:00" : "")
					.put("responseText", id == 31 ? "OK" : "").put("isResponse", id == 31 ? 1 : 0).put("isSend", 1));
		}
		Command screen = Service.open(Command.class, 101);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Device 101 has 31 commands, and the first page holds 30 of them.
		assertEquals(30, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		// The newest of device 101 comes first, C31, because C32 belongs to another device.
		assertEquals("C31", ((TextView) newest.findViewById(R.id.command_name)).getText().toString());
		assertEquals(screen.getString(R.string.service_commandfb), ((TextView) newest.findViewById(R.id.command_state1)).getText().toString());
		assertEquals("OK", ((TextView) newest.findViewById(R.id.command_state4)).getText().toString());
		// An unanswered command hides its reply line.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.command_state4).getVisibility());

		// Scrolled to the end, the list takes the next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible 20 plus 10 visible reaches the total of 30, the end of the list. The idle
		// state that follows then loads the next page.
		scroll.onScroll(list, 20, 10, 30);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Service.settle();
		// The second page adds the one remaining command, 31 in all.
		assertEquals(31, list.getAdapter().getCount());
		screen.findViewById(R.id.id_refresh).performClick();
		Service.settle();
		assertEquals(30, list.getAdapter().getCount());

		screen.findViewById(R.id.id_bt_set).performClick();
		assertEquals(Setting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSentCommandIsPolledEvery5sWithoutBlockingAndGivenUpAfterThreePollsOr50s() throws Exception {
		int[] polls = Service.unansweredPolls(server);
		Command screen = Service.open(Command.class, 101);
		// Acts as the send's reply: request code 1 with the new command's id.
		screen.onResponse("SendCommandByAPP", 1, "7"); // the sent command's id
		Service.settle();
		assertEquals(0, polls[0]); // the first poll waits 5 s on the looper, not on the main thread
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Service.pollsEvery5s(polls, 1, 3);
		// When three polls have gone unanswered, the wait ends with the waiting toast and the
		// dialog closes.
		assertEquals(screen.getString(R.string.service_command_wait_response), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Another minute of looper time brings no fourth poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Service.settle();
		assertEquals(3, polls[0]);

		// Polls that get no reply: the 50 s timeout ends the wait.
		server.on("GetResponse", p -> "");
		screen.onResponse("SendCommandByAPP", 1, "8");
		// 49 s is just short of the 50 s limit, so the dialog is still up. The toast is reset so
		// that the next one can only come from the timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
		Service.settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(screen.getString(R.string.service_command_wait_response), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
