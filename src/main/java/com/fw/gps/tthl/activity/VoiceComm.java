/*
 * Shows a device's voice-message history, records and uploads voice clips, and sends device
 * commands such as hand recording, reminders and a microphone on/off setting. onCreate picks which
 * controls to show from the device model and loads the first page of voices; onResume starts a
 * thread that every 5 s asks the main-thread fetchHandler to poll for voices newer than
 * lastVoiceId. Every server call is an ApiRequest tagged with a numeric id, and the replies come
 * back to onResponse, which branches on that id and updates the shared voices list that the
 * adapter renders. A command that returns a command id is followed by GetResponse polling under a
 * progress dialog with a 50 s timeout. HANDREC instead drives a chain of CountdownTimer stages
 * that onFinished advances.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import model.VoiceItem;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;
import com.fw.gps.util.MListView;
import com.fw.gps.util.RecordButton;

import api.AppSettings;
import api.ApiRequest;
import api.CountdownTimer;
import api.VoiceRecordAdapter;
import api.VoiceRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object handles several roles: it receives the replies to its own ApiRequests, long-presses
 * on list rows, and ticks and finishes from CountdownTimer. Each timer started here is tagged
 * through setPosition with one of the state ints declared further down, and onTick and onFinished
 * branch on that state.
 */
public class VoiceComm extends Activity implements ApiRequest.ResponseCallback, AdapterView.OnItemLongClickListener, CountdownTimer.TickListener {

    /**
     * The voiceAdapter is built over this same list, so every change here must be followed by
     * notifyDataSetChanged. Pages from GetVoiceList are inserted at the front, while polled or
     * locally sent voices are appended at the end. That is why the view scrolls to the last row to
     * show the latest entries.
     */
    private List<VoiceItem> voices = new ArrayList<VoiceItem>();
    /**
     * -1 means "not known yet", and requestNewVoice does nothing while it holds that value. It is
     * set from the first voice parsed into an empty list, forced to 0 on a session-expired list
     * reply, and advanced to each id returned by polling.
     */
    private int lastVoiceId = -1;
    /**
     * Created fresh in each onResume and interrupted in onPause, so polling only runs while the
     * screen is in the foreground.
     */
    private Thread pollThread = null;
    /**
     * Page number sent to GetVoiceList, starting at 1. Each pull-to-refresh increments it before
     * the request, so the first refresh asks for page 2, the next for page 3, and so on.
     */
    private int pageNo = 1;
    /**
     * Set by a pull-to-refresh. It tells the list reply to stop the refresh indicator instead of
     * scrolling to the bottom.
     */
    private boolean refreshing = false;
    /**
     * Taken from the launching intent, or from AppSettings when the intent has none. It is used
     * for commands, GetCommandSet and DelAllVoice, while the voice list and polling calls read the
     * device id from AppSettings directly.
     */
    private int deviceId;
    private TextView deviceNameView;

    /**
     * Index into voices for the row last long-pressed, already shifted by one from the list
     * position. It is reset to -1 after a successful single delete.
     */
    private int selectedPosition = -1;

    /**
     * Constructed with the activity on the main thread, so the poll thread's empty messages run
     * requestNewVoice on the main thread. Exceptions are only logged, so one failing poll does not
     * stop later ones.
     */
    private Handler fetchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Each poll tick triggers a GetVoiceNew request, but only after lastVoiceId has
                // left -1.
                requestNewVoice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private MListView voiceList;
    private VoiceRecordAdapter voiceAdapter;
    RecordButton recordButton;
    Button sendRecordButton, handRecButton, remindButton, amicButton;
    private ImageButton editButton;
    private Button deleteAllButton;
    /**
     * Last known microphone setting: "1" selects the "on" row in showAmicDialog and blocks hand
     * recording. It is filled from GetCommandSet and updated as soon as the user confirms the
     * dialog.
     */
    String amicValue = "";
    /**
     * Last known RECTM value ("5", "10", "30", "1440" or "0"), used to preselect the reminder
     * spinner and overwritten when the user confirms a choice.
     */
    String recTmValue = "";
    /**
     * Model number chosen in onCreate. It decides which buttons are visible and whether
     * GetCommandSet is requested.
     */
    int deviceModel;
    /**
     * Request ids 6 and 7 share the same id space as the literal ids 0 to 5 used elsewhere, so
     * onResponse can tell all of these replies apart.
     */
    final int commandSetType = 6;
    final int amr2Mp3Type = 7;
    /**
     * Remembered before each SendCommandByAPP call so the id-3 reply knows whether to start the
     * hand-record timers or the GetResponse polling.
     */
    String lastCommand;

    /**
     * 录音持续时间
     */
    private float recordLength;

    /**
     * Builds a lowercase hex string from the first length bytes, two characters per byte. For
     * example, the bytes {10, -1} give "0aff". It returns null for a null or empty array, a length
     * of zero or less, or a length larger than the array.
     */
    static public String bytesToHex(byte[] bytes, int length) {
        StringBuilder builder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0 || length <= 0 || length > bytes.length) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255 first; without it, -1 would
            // print as "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Single-digit values get a leading zero so every byte takes exactly two characters;
            // for example, 10 gives "a" and is padded to "0a".
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Builds a local "year-month-day hour:minute" string with unpadded fields, so a minute of 7
     * prints as "7". Calendar months start at 0, hence the +1.
     */
    private String currentTimeText() {
        Calendar cal = Calendar.getInstance();
        String retStr = String.valueOf(cal.get(Calendar.YEAR))
                + "-" + String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH))
                + " " + String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(cal.get(Calendar.MINUTE));
        return retStr;
    }

    /**
     * Asks for the device's stored command values. The id-6 reply caches the AMIC and RECTM values
     * that preselect the microphone and reminder dialogs.
     */
    private void requestCommandSet() {

        ApiRequest request = new ApiRequest(this, commandSetType, true, "GetCommandSet");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);

        request.setCallback(this);
        request.execute(params);
    }

    /**
     * 请求语音列表
     */
    private void requestVoiceList() {
        // Requests one page of the voice history. The id-0 reply inserts the page at the front of
        // voices and, on the first page, sets lastVoiceId so polling can begin.
        ApiRequest request = new ApiRequest(this, 0, null, "GetVoiceList");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
        params.put("PageNo", pageNo);
        // Page size is fixed at 30, so pageNo n covers the n-th block of 30 entries as the server
        // orders them.
        params.put("PageCount", 30);
        request.setCallback(this);
        request.execute(params);
    }

    private void requestNewVoice() {
        // Until the first list reply or a session-expired reply sets lastVoiceId, the 5 s poll
        // ticks do nothing.
        if (lastVoiceId == -1) {
            return;
        }
        // Asks for voices newer than lastVoiceId. The id-2 reply appends them and moves
        // lastVoiceId forward, so the next poll starts after the newest one received.
        ApiRequest request = new ApiRequest(this, 2, false, "GetVoiceNew");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
        params.put("VoiceId", lastVoiceId);
        request.setCallback(this);
        request.execute(params);
    }

    /**
     * 发送指令
     */
    private void sendCommand(String command, String parameter) {

        // Must be set before the request goes out, because the id-3 reply branches on it.
        lastCommand = command;
        ApiRequest request = new ApiRequest(this, 3, true, "SendCommandByAPP");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", deviceId);
        params.put("CommandType", command);
        params.put("Model", 0);
        params.put("Paramter", parameter);
        request.setCallback(this);
        request.execute(params);
    }

    /**
     * 发送录音文件
     */
    private void sendVoiceFile(float length) {
        // Stored before the upload so the id-1 reply can show the length, since the reply itself
        // carries only a path.
        recordLength = length;
        // convert audio file to string
        String fileString = "";
        File file = null;
        InputStream in = null;
        try {
            //文件路径

            String path = Application.getInstance().getExternalFilesDir("files").getPath() + "/TestRecord/SendVoice.amr";

            file = new File(path);
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Each chunk is hex-encoded and appended, so the string is twice the file size: a
            // 1024-byte read adds 2048 characters. read returns -1 at the end of the file, which
            // ends the loop.
            while ((len = in.read(buffer)) > 0) {
                fileString += bytesToHex(buffer, len);
            }
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // On any read error the stream is closed, a send-failure toast is shown and no request
            // is made.
            Toast.makeText(this, R.string.send_fail, Toast.LENGTH_LONG).show();
            return;
        }

        ApiRequest request = new ApiRequest(this, 1, null, "SendVoice");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(VoiceComm.this).getDeviceId());
        // The audio travels as a hex string in the "Voice" parameter. The length is truncated to
        // whole seconds, so 3.7 s is sent as 3.
        params.put("Type", "0");
        params.put("Voice", fileString);
        params.put("Length", (int) length);
        request.setCallback(this);
        request.execute(params);
    }

    /**
     * Confirms the single delete chosen from the long-press menu. OK sends DelVoice as request id
     * 5, and onResponse removes the row only when the reply is "1".
     */
    void showDeleteConfirm() {
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.system_prompt)
                .setMessage(R.string.confirm_delete)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).create();
        dlg.setButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiRequest request = new ApiRequest(VoiceComm.this, 5, true, "DelVoice");
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Reads selectedPosition when OK is pressed, so the row deleted is the one from
                // the most recent long-press.
                params.put("VoiceID", voices.get(selectedPosition).getId());
                request.setCallback(VoiceComm.this);
                request.execute(params);
            }
        });
        dlg.setButton2(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Lets the user pick a hand-recording duration. OK stores it in recordSeconds, which sizes the
     * recording and progress timers later, and sends HANDREC with that number of seconds.
     */
    void showRecordDurationDialog() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);
        String[] commands = new String[]{getString(R.string.rec_30s), getString(R.string.rec_40s),
                getString(R.string.rec_50s), getString(R.string.rec_60s)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, commands);
        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(arrayAdapter);
        ll.addView(spinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hand_rec)
                .setView(ll)
                .setNegativeButton(getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The four spinner rows map in order to 30, 40, 50 and 60 seconds.
                                // A new spinner starts on row 0, so one of the cases always
                                // matches.
                                switch (spinner.getSelectedItemPosition()) {
                                    case 0:
                                        recordSeconds = 30;
                                        break;
                                    case 1:
                                        recordSeconds = 40;
                                        break;
                                    case 2:
                                        recordSeconds = 50;
                                        break;
                                    case 3:
                                        recordSeconds = 60;
                                        break;
                                }
                                // The id-3 reply to this command starts the recordSeconds timer
                                // only if lastCommand is still "HANDREC" when the reply arrives.
                                sendCommand("HANDREC", String.valueOf(recordSeconds));
                            }
                        });
        builder.create();
        builder.show();
    }

    /**
     * Builds a two-button menu for the long-pressed voice. The listeners are attached after
     * show(), and each one closes the menu after acting on selectedPosition.
     */
    void showVoiceMenu() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);

        Button delete = new Button(this);
        delete.setText(R.string.voice_delete);
        ll.addView(delete);

        Button convert = new Button(this);
        convert.setText(R.string.voice_convert2mp3);
        ll.addView(convert);

        final AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.system_prompt)
                .setView(ll).create();
        dlg.show();

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteConfirm();
                dlg.dismiss();
            }
        });
        convert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the stored path of the selected voice to the conversion service. The id-7
                // reply copies the returned link to the clipboard.
                String url = voices.get(selectedPosition).getPath();
                convertAmrToMp3(url);
                dlg.dismiss();
            }
        });
    }

    /**
     * Offers an off/on choice for the device microphone setting, preselected from amicValue, and
     * sends AMIC with "0" or "1".
     */
    void showAmicDialog() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 20, 50, 0);
        String[] commands = new String[]{getString(R.string.off), getString(R.string.on)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, commands);
        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(arrayAdapter);
        ll.addView(spinner);
        // Only an exact "1" selects "on"; an empty or any other cached value selects "off".
        if (!TextUtils.isEmpty(amicValue) && amicValue.equals("1")) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(0);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.amic).setView(ll)
                .setNegativeButton(getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String chooser = "0";
                                switch (spinner.getSelectedItemPosition()) {
                                    case 0:
                                        chooser = "0";
                                        break;
                                    case 1:
                                        chooser = "1";
                                        break;
                                }
                                // amicValue is updated before the device confirms, so the
                                // hand-record button's conflict check sees the new choice at once.
                                amicValue = chooser;
                                sendCommand("AMIC", chooser);
                            }
                        });
        builder.create();
        builder.show();
    }

    @Override
    public void onFinished(int state) {
        // Any earlier timer is cancelled before the next stage starts, so only one stage is ever
        // ticking.
        if (state == stateRecording) {
            recording = true;
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            progressPercent = 0;
            // Integer maths fixes the duration. For 30 s: 30*9=270, /60=4, *2=8, *1000*3=24000 ms,
            // with an interval of 24000/90=266 ms. For 60 s the duration is 54000 ms with a 600 ms
            // interval. The interval is always about one ninetieth of the duration.
            countdownTimer = new CountdownTimer(recordSeconds * 9 / 60 * 2 * 1000 * 3,
                    recordSeconds * 9 / 60 * 2 * 1000 * 3 / 90);
            countdownTimer.setPosition(stateCounting);
            countdownTimer.setListener(this);
            countdownTimer.start();
            // The button text no longer equals the hand_rec label, which makes the button's click
            // handler ignore presses until the sequence resets it.
            handRecButton.setText(R.string.recording);
        } else if (state == stateCounting) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            // After the progress stage, this waits 20 s for the recording to arrive through
            // polling before giving up.
            countdownTimer = new CountdownTimer(20 * 1000, 1000);
            countdownTimer.setPosition(stateWaitAnswer);
            countdownTimer.setListener(this);
            countdownTimer.start();
        } else if (state == stateWaitAnswer) {
            // Clearing recording here stops a late-polled voice from starting the stateDone timer.
            recording = false;
            handRecButton.setText(R.string.hand_rec);
        } else if (state == stateDone) {
            handRecButton.setText(R.string.hand_rec);
        }
    }

    /**
     * True from the start of the progress stage until the answer wait ends or a polled voice
     * arrives. While true, a new voice from polling ends the sequence early.
     */
    boolean recording;
    int recordSeconds;
    CountdownTimer countdownTimer;
    /**
     * Distinct tags passed to setPosition and compared in onTick and onFinished. Their values only
     * need to differ from each other.
     */
    int stateRecording = 1;
    int stateCounting = 2;
    int stateWaitAnswer = 3;
    int stateDone = 4;

    @Override
    public void onTick(int state, long millisUntilFinished) {
        if (state == stateCounting) {
            progressPercent++;
            handRecButton.setText(getString(R.string.recording) + " " + progressPercent + "%");
        }
    }

    /**
     * Reset to 0 at the start of each progress stage.
     */
    int progressPercent = 0;

    @Override
    public void onResponse(String tag, int id, String response) {
        JSONObject json = null;

        try {
            if (id == 0) {
                json = new JSONObject(response);
                int state = json.getInt("state");
                if (state == 0) {
                    // Each list item is parsed into a VoiceItem. Its Length gets a trailing double
                    // quote as a seconds mark, and a Source of "1" clears the incoming flag while
                    // any other source sets it.
                    JSONArray voiceArray = json.getJSONArray("arr");
                    for (int i = 0; i < voiceArray.length(); i++) {
                        JSONObject voiceObj = voiceArray.getJSONObject(i);
                        VoiceItem voice = new VoiceItem();
                        voice.setId(voiceObj.getString("VoiceId"));
                        // Only the first item parsed into an empty list sets lastVoiceId, so later
                        // pages never move the polling start point.
                        if (voices.size() == 0) {
                            lastVoiceId = Integer.parseInt(voice.getId());
                        }
                        voice.setPath(voiceObj.getString("Path"));
                        voice.setCreateTime(voiceObj.getString("CreateTime"));
                        voice.setLength(voiceObj.getString("Length") + "\"");
                        if (voiceObj.getString("Source").equals("1")) {
                            voice.setIncoming(false);
                        } else {
                            voice.setIncoming(true);
                        }

                        // Read status is only set from list pages; voices added by polling keep
                        // the VoiceItem default.
                        if (voiceObj.getInt("HaveRead") == 1) {
                            voice.setRead(true);
                        }
                        if (voices.size() == 0) {
                            lastVoiceId = Integer.parseInt(voice.getId());
                        }
                        // Inserting each item at index 0 reverses the page's order and puts older
                        // pages above the rows already shown.
                        voices.add(0, voice);
                    }
                    voiceAdapter.notifyDataSetChanged();

                    // A pull-to-refresh keeps the current scroll and only stops the indicator; a
                    // normal load jumps to the last row.
                    if (refreshing) {
                        voiceList.stopRefresh();
                        refreshing = false;
                    } else {
                        voiceList.setSelection(voiceList.getCount() - 1);
                    }
                } else if (state == 2002) {
                    Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show();
                    if (refreshing) {
                        voiceList.stopRefresh();
                        refreshing = false;
                    }
                    if (lastVoiceId == -1) {
                        lastVoiceId = 0;
                    }
                }
            } else if (id == 2) {
                json = new JSONObject(response);
                int state = json.getInt("state");
                if (state == 0) {
                    JSONArray voiceArray = json.getJSONArray("arr");
                    for (int i = 0; i < voiceArray.length(); i++) {
                        JSONObject voiceObj = voiceArray.getJSONObject(i);
                        VoiceItem voice = new VoiceItem();
                        voice.setId(voiceObj.getString("VoiceId"));
                        voice.setPath(voiceObj.getString("Path"));
                        voice.setCreateTime(voiceObj.getString("CreateTime"));
                        if (voiceObj.getString("Source").equals("1")) {
                            voice.setIncoming(false);
                        } else {
                            voice.setIncoming(true);
                        }
                        voice.setLength(voiceObj.getString("Length") + "\"");
                        lastVoiceId = Integer.parseInt(voice.getId());
                        voices.add(voice);
                    }
                    voiceAdapter.notifyDataSetChanged();
                    voiceList.setSelection(voiceList.getCount() - 1);

                    // A voice arriving while recording is treated as the hand recording's result:
                    // the running stage is cancelled and a 3 s stateDone timer resets the button.
                    if (recording) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                        recording = false;
                        countdownTimer = new CountdownTimer(3 * 1000, 1000);
                        countdownTimer.setPosition(stateDone);
                        countdownTimer.setListener(this);
                        countdownTimer.start();
                    }
                }
            } else if (id == 1) {
                json = new JSONObject(response);
                int state = json.getInt("state");
                if (state == 0) {
                    VoiceItem voice = new VoiceItem();
                    // The local id is one more than the last row's id; with an empty list it is
                    // lastVoiceId+1. For example, a last row "57" gives "58", and an empty list
                    // with lastVoiceId -1 gives "0".
                    if (voices.size() == 0) {
                        voice.setId(String.valueOf(lastVoiceId + 1));
                    } else {
                        int previousVoiceId = Integer.valueOf(voices.get(voices.size() - 1).getId());
                        voice.setId(String.valueOf(previousVoiceId + 1));
                    }
                    voice.setCreateTime(currentTimeText());
                    voice.setPath(json.getString("Path"));
                    voice.setIncoming(true);
                    // The stored float is truncated for display, so 3.7 s shows as 3".
                    voice.setLength((int) recordLength + "\"");
                    voices.add(voice);
                    voiceAdapter.notifyDataSetChanged();
                    voiceList.setSelection(voiceList.getCount() - 1);
                }
            } else if (id == 3) {
                if (response.equals("-1")) {
                    Toast.makeText(this, R.string.fail_busy, Toast.LENGTH_LONG).show();
                } else if (response.equals("-2")) {
                    Toast.makeText(this, R.string.send_fail, Toast.LENGTH_LONG).show();
                } else if (response.equals("-3")) {
                    Toast.makeText(this, R.string.fail_sleeping, Toast.LENGTH_LONG).show();
                } else if (response.equals("-4")) {
                    Toast.makeText(this, R.string.fail_offline, Toast.LENGTH_LONG).show();
                } else if (response.equals("-5")) {
                    Toast.makeText(this, R.string.fail_droped, Toast.LENGTH_LONG).show();
                } else if (response.equals("-6")) {
                    Toast.makeText(this, R.string.fail_stop, Toast.LENGTH_LONG).show();
                } else if (response.length() == 0) {
                    Toast.makeText(this, R.string.send_fail, Toast.LENGTH_LONG).show();
                } else {//CommandID
                    // HANDREC gets no response polling; the timer runs recordSeconds in 1 s steps
                    // and its finish starts the progress stage in onFinished.
                    if (lastCommand.equals("HANDREC")) {
                        countdownTimer = new CountdownTimer(recordSeconds * 1000, 1000);
                        countdownTimer.setPosition(stateRecording);
                        countdownTimer.setListener(this);
                        countdownTimer.start();
                        handRecButton.setText(R.string.recording2);
                    } else {
                        // Other commands show the progress dialog, arm a 50 s timeout, reset the
                        // retry count and store the command id. requestHandler then issues the
                        // first GetResponse.
                        showProgressHandler.sendEmptyMessage(0);
                        // Clears any timeout left from an earlier command so only the newest one
                        // can fire.
                        timeoutHandler.removeCallbacksAndMessages(null);
                        timeoutHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // A null dialog means a response or an error already closed it, so
                                // the timeout does nothing.
                                if (progressDialog != null) {
                                    Toast.makeText(VoiceComm.this, R.string.fail_searching_device,
                                            Toast.LENGTH_LONG)
                                            .show();
                                    hideProgressHandler.sendEmptyMessage(0);
                                }
                            }
                        }, 50 * 1000);
                        retryCount = 0;
                        // Assumes the reply is a decimal integer; values other than -1 to -6 and
                        // the empty string reach this line.
                        commandId = Integer.parseInt(response);
                        requestHandler.sendEmptyMessage(0);
                    }
                }
            } else if (id == 4) {// 查询指令的设备响应
                json = new JSONObject(response);
                int state = json.getInt("state");
                if (state == 0) {
                    int isResponse = json.getInt("isResponse");
                    if (isResponse == 0) {
                        // With no device answer yet, the poll is retried up to three times, 5 s
                        // apart: the first poll plus three retries makes four checks at about 0,
                        // 5, 10 and 15 s. After that the user is told and the dialog and timeout
                        // are cleared.
                        if (retryCount < 3) {
                            retryCount++;
                            requestHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                        } else {
                            Toast.makeText(this, R.string.fail_searching_device, Toast.LENGTH_LONG)
                                    .show();
                            timeoutHandler.removeCallbacksAndMessages(null);
                            hideProgressHandler.sendEmptyMessage(0);
                        }
                    } else {
                        Toast.makeText(this, R.string.command_responded, Toast.LENGTH_LONG).show();
                        timeoutHandler.removeCallbacksAndMessages(null);
                        hideProgressHandler.sendEmptyMessage(0);
                    }
                } else if (state == 2002) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show();
                } else {
                    timeoutHandler.removeCallbacksAndMessages(null);
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.mobile_not_online, Toast.LENGTH_LONG).show();
                }
            } else if (id == 5) {
                // The row is removed only on the exact reply "1". selectedPosition is then reset
                // so a stale index is not reused.
                if (response.equals("1")) {
                    voiceAdapter.removeAt(selectedPosition);
                    selectedPosition = -1;
                    voiceAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (id == commandSetType) {
                // Only Code 1 is processed. AMIC and RECTM entries refresh the cached values, and
                // other commands in the list are ignored.
                json = new JSONObject(response);
                int code = json.getInt("Code");
                if (code == 1) {
                    JSONArray array = json.getJSONArray("List");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject command = array.getJSONObject(i);
                        if (command.getString("Command").equals("AMIC")) {
                            amicValue = command.getString("Value");
                        } else if (command.getString("Command").equals("RECTM")) {
                            recTmValue = command.getString("Value");
                        }
                    }
                }
            } else if (id == amr2Mp3Type) {
                // A non-empty reply is taken as the link and copied to the clipboard; an empty
                // reply shows a failure toast.
                if (!TextUtils.isEmpty(response)) {
                    ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(response);
                    Toast.makeText(this, R.string.copyed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.get_mp3url_failed, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the ApiRequest constructor that takes an explicit service address, so this one call
     * goes to a separate conversion endpoint rather than the default one.
     */
    void convertAmrToMp3(String amr) {
        ApiRequest request = new ApiRequest(this, "http://203.0.113.10:8087/AmrConvert.asmx ",
                amr2Mp3Type, true, "Amr2MP3");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", amr);
        request.setCallback(this);
        request.execute(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voice_comm);
        // Login type 0 looks the model up in the application's device list by the stored device
        // id. Other login types read the model saved in AppSettings. If no entry matches,
        // deviceModel stays 0.
        if (AppSettings.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getDeviceList().length(); i++) {
                try {
                    JSONObject device = Application.getDeviceList().getJSONObject(i);
                    int deviceId = device.getInt("id");
                    if (AppSettings.getInstance(this).getDeviceId() == deviceId) {
                        deviceModel = device.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            deviceModel = AppSettings.getInstance(this).getDeviceModel();
        }

        Intent intent = getIntent();

        deviceNameView = (TextView) findViewById(R.id.text_device_name);
        // -1 marks a missing extra. The id and name then come from AppSettings, which keeps
        // deviceId valid for the command calls.
        deviceId = intent.getIntExtra("deviceId", -1);
        if (deviceId != -1) {
            deviceNameView.setText(intent.getStringExtra("deviceName"));
        } else {
            deviceId = AppSettings.getInstance(this).getDeviceId();
            deviceNameView.setText(AppSettings.getInstance(this).getDeviceName());
        }

        findViewById(R.id.btn_fleet).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editButton = (ImageButton) findViewById(R.id.edit_btn);

        deleteAllButton = (Button) findViewById(R.id.delete_all_btn);

        // The tag holds the edit state: 0 for normal view, 1 for selection mode with the
        // delete-all button shown.
        editButton.setTag(0); //false

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first press enters selection mode. The second press either confirms deleting
                // the selected rows or, when getSelectedIds returns null, simply leaves selection
                // mode.
                if ((Integer) editButton.getTag() == 0) {
                    voiceAdapter.setEditMode(true);
                    editButton.setTag(1);
                    deleteAllButton.setVisibility(View.VISIBLE);
                } else {
                    final String selectedIds = voiceAdapter.getSelectedIds();
                    if (selectedIds != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                VoiceComm.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle(R.string.system_prompt)
                                .setMessage(getString(R.string.delete_selected_voice))
                                .setNegativeButton(getString(R.string.btn_cancel),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Cancelling the batch delete also leaves selection
                                                // mode, so the screen never stays in edit mode
                                                // behind a closed dialog.
                                                voiceAdapter.setEditMode(false);
                                                editButton.setTag(0);
                                                deleteAllButton.setVisibility(View.GONE);
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(getString(R.string.btn_ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Passes id 1 with its own callback, so this reply
                                                // is handled here and not by the id-1 upload branch
                                                // in onResponse.
                                                ApiRequest request = new ApiRequest(VoiceComm.this,
                                                        1, true, "DelVoiceByIDs");
                                                HashMap<String, Object> params =
                                                        new HashMap<String, Object>();
                                                params.put("VoiceIDs", selectedIds);
                                                request.setCallback(
                                                        new ApiRequest.ResponseCallback() {
                                                            @Override
                                                            public void onResponse(String tag,
                                                                                   int id,
                                                                                   String response) {
                                                                if (response.equals("1")) {
                                                                    // Only on the exact reply "1" does the adapter
                                                                    // remove its selected rows and the screen return to
                                                                    // normal mode; otherwise selection mode stays on.
                                                                    voiceAdapter.removeSelected();
                                                                    editButton.setTag(0);
                                                                    deleteAllButton
                                                                            .setVisibility(
                                                                                    View.GONE);
                                                                    voiceAdapter
                                                                            .setEditMode(
                                                                                    false);
                                                                    Toast.makeText(VoiceComm.this,
                                                                            R.string.voice_delete_ok,
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                } else {
                                                                    Toast.makeText(VoiceComm.this,
                                                                            R.string.delete_fail,
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                }
                                                            }
                                                        });
                                                request.execute(params);
                                            }
                                        });
                        builder.create();
                        builder.show();
                    } else {
                        editButton.setTag(0);
                        deleteAllButton.setVisibility(View.GONE);
                        voiceAdapter.setEditMode(false);
                    }
                }
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VoiceComm.this,
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.system_prompt)
                        .setMessage(getString(R.string.delete_all_voice))
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getString(R.string.btn_ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the stored user name, password and login type with
                                        // the device id. The reply is handled by its own callback,
                                        // which clears voices on "1".
                                        ApiRequest request = new ApiRequest(VoiceComm.this, 1,
                                                true, "DelAllVoice");
                                        HashMap<String, Object> params =
                                                new HashMap<String, Object>();
                                        params.put("Name",
                                                AppSettings.getInstance(VoiceComm.this).getUserName());
                                        params.put("Pass",
                                                AppSettings.getInstance(VoiceComm.this).getPassword());
                                        params.put("LoginType",
                                                AppSettings.getInstance(VoiceComm.this).getLoginType());
                                        params.put("DeviceID", deviceId);
                                        request.setCallback(new ApiRequest.ResponseCallback() {

                                            @Override
                                            public void onResponse(String tag, int id,
                                                                   String response) {
                                                if (response.equals("1")) {
                                                    editButton.setTag(0);
                                                    deleteAllButton.setVisibility(View.GONE);
                                                    voices.clear();
                                                    voiceAdapter.setEditMode(false);
                                                    Toast.makeText(VoiceComm.this,
                                                            R.string.voice_delete_ok,
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    Toast.makeText(VoiceComm.this,
                                                            R.string.delete_fail, Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            }
                                        });
                                        request.execute(params);
                                    }
                                });
                builder.create();
                builder.show();
            }
        });

        recordButton = (RecordButton) findViewById(R.id.btn_record);

        sendRecordButton = (Button) findViewById(R.id.btn_send_record);
        handRecButton = (Button) findViewById(R.id.btn_hand_rec);
        remindButton = (Button) findViewById(R.id.btn_remind);
        amicButton = (Button) findViewById(R.id.btn_amic);

        String from = intent.getStringExtra("from");
        // Models 168 and 2100 to 2199 get the reminder and microphone buttons. Models 160, 154,
        // 164 and 1000 to 1199 get hand recording and microphone. Both groups hide direct
        // recording and fetch the command set.
        if ((deviceModel == 168) || (deviceModel >= 2100 && deviceModel < 2200)) {
            deviceNameView.setText(R.string.watch_voice_comm);
            recordButton.setVisibility(View.GONE);
            sendRecordButton.setVisibility(View.GONE);
            remindButton.setVisibility(View.VISIBLE);
            amicButton.setVisibility(View.VISIBLE);
            requestCommandSet();
        } else if (deviceModel == 160 || deviceModel == 154 || deviceModel == 164
                || (deviceModel >= 1000 && deviceModel < 1200)) {
            deviceNameView.setText(R.string.watch_voice_comm);
            recordButton.setVisibility(View.GONE);
            sendRecordButton.setVisibility(View.GONE);
            handRecButton.setVisibility(View.VISIBLE);
            amicButton.setVisibility(View.VISIBLE);
            requestCommandSet();
        } else {
            // Other models keep the record button unless opened with from="tape", which swaps it
            // for the button that sends the REC command.
            if (!TextUtils.isEmpty(from) && from.equals("tape")) {
                deviceNameView.setText(R.string.watch_voice_comm);
                recordButton.setVisibility(View.GONE);
                sendRecordButton.setVisibility(View.VISIBLE);
            }
        }

        // The record button's result goes to sendVoiceFile with the measured length in seconds.
        recordButton.setAudioRecord(new VoiceRecorder());
        recordButton.setOnFinish(new RecordButton.OnFinishListener() {
            @Override
            public void onFinish(String recordPath, float length) {
                sendVoiceFile(length);
            }
        });

        sendRecordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCommand("REC", "");
            }
        });

        handRecButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button text acts as a busy flag: while any hand-record stage shows a
                // different label, presses are ignored.
                if (!handRecButton.getText().equals(getString(R.string.hand_rec))) {
                    return;
                }
                if (amicValue.equals("1")) {//'rec'命令不能在监听状态下发送
                    Toast.makeText(VoiceComm.this, R.string.rec_conflict, Toast.LENGTH_LONG).show();
                    return;
                }
                showRecordDurationDialog();
            }
        });

        remindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout ll = new LinearLayout(VoiceComm.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(50, 20, 50, 0);
                String[] commands = new String[]{
                        getString(R.string.every_5min), getString(R.string.every_10min),
                        getString(R.string.every_30min), getString(R.string.every_day), getString(R.string.remind_off)
                };
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(VoiceComm.this,
                        android.R.layout.simple_spinner_item, commands);
                final Spinner spinner = new Spinner(VoiceComm.this);
                spinner.setAdapter(arrayAdapter);
                ll.addView(spinner);

                // Preselects the row matching the cached RECTM value; an empty or unknown value
                // leaves row 0 selected.
                if (recTmValue != null && recTmValue.length() > 0) {
                    if (recTmValue.equals("5")) {
                        spinner.setSelection(0);
                    } else if (recTmValue.equals("10")) {
                        spinner.setSelection(1);
                    } else if (recTmValue.equals("30")) {
                        spinner.setSelection(2);
                    } else if (recTmValue.equals("1440")) {
                        spinner.setSelection(3);
                    } else if (recTmValue.equals("0")) {
                        spinner.setSelection(4);
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(VoiceComm.this);
                builder.setTitle(R.string.recording_instruction).setView(ll)
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getString(R.string.btn_ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Rows 0 to 4 map in order to "5", "10", "30", "1440" and
                                        // "0". The chosen value is cached before the command is
                                        // sent.
                                        switch (spinner.getSelectedItemPosition()) {
                                            case 0:
                                                recTmValue = "5";
                                                break;
                                            case 1:
                                                recTmValue = "10";
                                                break;
                                            case 2:
                                                recTmValue = "30";
                                                break;
                                            case 3:
                                                recTmValue = "1440";
                                                break;
                                            case 4:
                                                recTmValue = "0";
                                                break;
                                        }
                                        sendCommand("RECTM", recTmValue);
                                    }
                                });
                builder.create();
                builder.show();
            }
        });

        amicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAmicDialog();
            }
        });

        // Chinese locales must accept a usage-terms dialog before the history loads; all other
        // locales load it at once.
        String str = Locale.getDefault().toString();
        if (str.toLowerCase().contains("zh")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("解决设备物联卡不能拨打电话,类似手表语音功能.\n"
                    + "使用该功能,需同意并符合以下使用场景:\n"
                    + "1. 用于牧区牛羊无人管理.\n"
                    + "2. 用于宠物定位管理.\n"
                    + "3. 用于老人和小孩安全管理.\n"
                    + "4. 用于私家车/电动车防盗管理.\n"
                    + "请严格遵守该使用条款,严禁在其他用途使用.\n");
            builder.setTitle("语音功能使用条款");

            // The negative button is the accept action and loads the list, while the positive
            // button cancels and closes the screen.
            builder.setNegativeButton("同意", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestVoiceList();
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            AlertDialog alert = builder.create();
            // Not cancelable, so back or an outside touch cannot dismiss it without a choice.
            alert.setCancelable(false);
            alert.show();
        } else {
            requestVoiceList();
        }

        // The list and adapter are assigned after requestVoiceList is called. onResponse uses
        // them, so the list reply has to arrive after onCreate has returned.
        voiceList = (MListView) findViewById(R.id.list_voice);
        voiceAdapter = new VoiceRecordAdapter(this, voices);
        voiceList.setAdapter(voiceAdapter);
        voiceList.setSelection(voiceList.getCount() - 1);
        voiceList.setOnRefreshListener(new MListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Requests the next older page; refreshing tells the reply to stop the indicator
                // and keep the scroll position.
                pageNo += 1;
                requestVoiceList();
                refreshing = true;
            }
        });
        voiceList.setOnItemLongClickListener(this);
    }

    @Override
    protected void onDestroy() {
        voiceAdapter.release();
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one to turn the list row position into an index into voices; row 1, for
        // example, maps to voices.get(0).
        selectedPosition = position - 1;
        showVoiceMenu();
        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    @Override
    protected void onPause() {
        // While visible, the current device id in AppSettings is this screen's device; on pause it
        // is set back to 0.
        AppSettings.getInstance(this).setCurrentDeviceId(0);
        if (pollThread != null) {
            // The interrupt ends the loop through the InterruptedException thrown by sleep, so no
            // more poll messages are posted.
            pollThread.interrupt();
        }
        voiceAdapter.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppSettings.getInstance(this).setCurrentDeviceId(deviceId);
        // Posts one poll message at once and then one every 5 s until interrupted. A new thread is
        // made on each resume because a finished thread cannot be restarted.
        pollThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (true) {
                        fetchHandler.sendEmptyMessage(0);
                        Thread.sleep(5 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        pollThread.start();
        super.onResume();
    }

    /***********************接收指令的设备的返回信息***********************************************/
    private ProgressDialog progressDialog;
    /**
     * Holds at most one pending 50 s command timeout; every path that closes the progress dialog
     * clears it first.
     */
    Handler timeoutHandler = new Handler();
    /**
     * Creates a new non-cancelable spinner dialog and stores it in progressDialog. A non-null
     * progressDialog is what the timeout checks to see that a command is still waiting.
     */
    private Handler showProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(VoiceComm.this);
                progressDialog.setMessage(getResources().getString(R.string.fetching_device_status));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Dismisses and clears the dialog. The null check lets the timeout and the response branches
     * all call this without double-dismissing.
     */
    private Handler hideProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Id returned by SendCommandByAPP, polled by requestHandler. retryCount counts the GetResponse
     * retries and is reset for each new command.
     */
    private int commandId;
    private int retryCount;
    /**
     * Each message sends one GetResponse for commandId with the stored time zone. The id-4 branch
     * of onResponse decides whether to post another message 5 s later.
     */
    private Handler requestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ApiRequest request = new ApiRequest(VoiceComm.this, 4, false, "GetResponse");

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("CommandID", commandId);
                params.put("TimeZones", AppSettings.getInstance(VoiceComm.this).getTimeZone());
                request.setCallback(VoiceComm.this);
                request.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /********************************************************************************************/
}
