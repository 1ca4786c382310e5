/*
 * Runs as a foreground service that polls the server for new warnings and posts each one as its
 * own notification. Two triggers send message 0 to the handler: a background thread every 10
 * seconds, and a repeating AlarmManager broadcast every 20 seconds that the registered receiver
 * forwards. The thread is built in onCreate but started, and the alarm set, only in onStartCommand
 * and onStart. Each poll sends lastId, and each successful reply's id replaces it for the next
 * poll. From Android 8, one of four channels created in onStartCommand is picked by the two alarm
 * settings; earlier versions set sound and vibration defaults on the notification instead.
 */
package com.fw.gps.tthl.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import api.ApiRequest;
import api.AppSettings;

import com.fw.gps.tthl.R;
import com.fw.gps.tthl.activity.DeviceMessage;
import com.fw.gps.tthl.activity.Home;
import com.fw.gps.tthl.activity.Main;
import com.fw.gps.util.Application;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert extends Service implements ApiRequest.ResponseCallback {
    private NotificationManager notificationManager;
    private Thread pollThread = null;
    private Notification.Builder notificationBuilder = null;
    AlarmManager alarmManager;
    PendingIntent alarmIntent;
    /**
     * Forwards each alarm broadcast to the handler, so polls started by the alarm and by the
     * thread share one path.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Starts at 0 whenever the service is created, and is overwritten by every reply that passes
     * the state check.
     */
    private int lastId;

    /**
     * The four ids must match the names built in onResponse by appending "_Sound" and then
     * "_Vibration" to channelId. Example: with both settings on, the name is
     * "Notification_Sound_Vibration".
     */
    private String channelId = "Notification";
    private String channelSoundId = "Notification_Sound";
    private String channelVibrationId = "Notification_Vibration";
    private String channelSoundVibrationId = "Notification_Sound_Vibration";

    /**
     * Each message builds one GetNewWarn request. Nothing is sent while alarms are disabled in the
     * settings.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (!AppSettings.getInstance(Alert.this).isAlarmEnabled()) {
                    return;
                }
                ApiRequest request = new ApiRequest(Alert.this, 0, false, "GetNewWarn");
                HashMap<String, Object> params = new HashMap<String, Object>();

                // Login type 0 queries by the selected user; any other type queries by the device
                // id. The type itself is sent as TypeID.
                if (AppSettings.getInstance(Alert.this).getLoginType() == 0) {
                    params.put("ID", AppSettings.getInstance(Alert.this).getSelectedUserId());
                } else {
                    params.put("ID", AppSettings.getInstance(Alert.this).getDeviceId());
                }
                params.put("TypeID", AppSettings.getInstance(Alert.this).getLoginType());
                params.put("LastID", lastId);
                params.put("TimeZones", AppSettings.getInstance(Alert.this).getTimeZone());
                params.put("Language", getResources().getConfiguration().locale.getLanguage());
                request.setCallback(Alert.this);
                request.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResponse(String path, int id, String result) {
        try {
            JSONObject res = new JSONObject(result);
            // A notification is built only for request code 0 with state 0. The reply's id is
            // stored before the notification is built, so the next poll uses it even if a later
            // field is missing.
            if (id == 0 && res.getInt("state") == 0) {
                lastId = res.getInt("id");
                Notification notification;
                notificationBuilder = new Notification.Builder(this);
                //设置图标
                notificationBuilder.setSmallIcon(R.mipmap.alert);
                //设置接收时间
                notificationBuilder.setWhen(System.currentTimeMillis());
                // 设置为true，点击就会消失回到无通知的状态
                notificationBuilder.setAutoCancel(true);

                //根据不同的设备版本设置一些通道属性
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The local name hides the field. The suffixes are added in a fixed order, so
                    // sound alone gives "Notification_Sound" and vibration alone gives
                    // "Notification_Vibration".
                    String channelId = this.channelId;
                    if (AppSettings.getInstance(this).isFirstAlarmEnabled()) {
                        channelId += "_Sound";
                    }
                    if (AppSettings.getInstance(this).isSecondAlarmEnabled()) {
                        channelId += "_Vibration";
                    }
                    notificationBuilder.setChannelId(channelId);
                }
                Intent openIntent = new Intent();
                String deviceName = "";
                // Only login type 0 gets the deviceId extra and a device name. The name comes from
                // the cached device list by matching id; if no entry matches, the title is just
                // the warning text.
                if (AppSettings.getInstance(this).getLoginType() == 0) {
                    openIntent.setClass(Alert.this, DeviceMessage.class);
                    openIntent.putExtra("deviceId", res.getInt("deviceID"));
                    for (int i = 0; i < Application.getDeviceList().length(); i++) {
                        try {
                            JSONObject device = Application.getDeviceList().getJSONObject(i);
                            if (res.getInt("deviceID") == device.getInt("id")) {
                                deviceName = device.getString("name");
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    openIntent.setClass(Alert.this, DeviceMessage.class);
                }
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Using lastId + 100000 as both the request code and the notification id gives
                // each warning its own PendingIntent and notification. A new warning therefore
                // does not replace an earlier one, and the ids stay clear of foreground id 1 and
                // request code 0. FLAG_IMMUTABLE is added only from Android 6, where it exists.
                PendingIntent intent = PendingIntent.getActivity(Alert.this, lastId + 100000, openIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(intent);
                notificationBuilder.setContentTitle(deviceName + res.getString("warnTxt"));
                notificationBuilder.setContentText(res.getString("warnTime"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setFullScreenIntent(intent, false);
                }
                notification = notificationBuilder.getNotification();
                // Channels control sound and vibration from Android 8 on, so these defaults are
                // set only on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (AppSettings.getInstance(Alert.this).isSecondAlarmEnabled()) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    if (AppSettings.getInstance(Alert.this).isFirstAlarmEnabled()) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                }

                if (notificationManager != null) {
                    notificationManager.notify(lastId + 100000, notification);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The same action string is used for the alarm's broadcast and for the receiver's filter;
        // changing one without the other stops alarm-driven polls.
        String ACTION_ALARM_NOTIFY = getPackageName() + ".MService";
        Intent intent = new Intent();
        intent.setAction(ACTION_ALARM_NOTIFY);
        //TODO:注意版本问题，防止报错
        alarmIntent =
                PendingIntent.getBroadcast(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ALARM_NOTIFY);
        //注意版本问题，防止报错
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//targetApi 26
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        Intent activityIntent = new Intent();
        if (AppSettings.getInstance(this).getLoginType() == 0) {
            activityIntent.setClass(this, Main.class);
        } else {
            activityIntent.setClass(this, Home.class);
        }
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The loop sends a poll every 10 seconds until an interrupt arrives, which ends it through
        // the InterruptedException catch.
        pollThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (true) {
                        handler.sendEmptyMessage(0);
                        Thread.sleep(10000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
        });


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Removes every notification this service posted, ends the poll loop, and unregisters the
     * receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        notificationManager.cancelAll();// 取消通知
        if (pollThread != null) {
            pollThread.interrupt();
        }
        unregisterReceiver(receiver);

        super.onDestroy();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A Thread can be started only once. A second start throws IllegalThreadStateException,
        // which is caught, so repeated start calls keep the single running loop.
        if (pollThread != null) {
            try {
                pollThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (alarmManager != null) {
                /*
                参数1：alarm报警类型选择
                参数2：开始时间，可以设置具体的毫秒数，我们当前就设置开始时间为系统当前时间
                参数3：报警间隔时间 ，这里我们设置为20秒
                参数4：PendingIntent，这里我们设置的是发送一个Action为包名+".MService"的广播
                 */
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 20000, alarmIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Android keeps a channel's sound and vibration from when it was first created, so
        // recreating these on every start changes nothing already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            channel = new NotificationChannel(channelSoundId, channelSoundId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            channel = new NotificationChannel(channelVibrationId, channelVibrationId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(true);
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            channel = new NotificationChannel(channelSoundVibrationId, channelSoundVibrationId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(true);
            channel.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        Intent activityIntent = new Intent();
        if (AppSettings.getInstance(this).getLoginType() == 0) {
            activityIntent.setClass(this, Main.class);
        } else {
            activityIntent.setClass(this, Home.class);
        }

        // Request code 0 cannot clash with the warning intents, whose codes start at 100000.
        PendingIntent pi = PendingIntent.getActivity(this, 0, activityIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        // The foreground notification uses the plain channel, which was created above with no
        // sound and no vibration.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this).setChannelId(channelId).setAutoCancel(true).setContentIntent(pi).setWhen(System.currentTimeMillis()).build() : new Notification.Builder(this).setAutoCancel(true).setContentIntent(pi).setWhen(System.currentTimeMillis()).build();
        notification.defaults = Notification.DEFAULT_VIBRATE;
        // From Android 14 the foreground service type must be passed to startForeground; data sync
        // is the type given here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notification);
        }

        if (pollThread != null) {
            try {
                pollThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (alarmManager != null) {
            /*
            参数1：alarm报警类型选择
            参数2：开始时间，可以设置具体的毫秒数，我们当前就设置开始时间为系统当前时间
            参数3：报警间隔时间 ，这里我们设置为20秒
            参数4：PendingIntent，这里我们设置的是发送一个Action为包名+".MService"的广播
             */
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 20000, alarmIntent);
        }
        // The base implementation calls onStart, so onStart runs after every start command. That
        // repeats the caught thread start and resets the alarm to the same schedule.
        return super.onStartCommand(intent, flags, startId);
    }

}
