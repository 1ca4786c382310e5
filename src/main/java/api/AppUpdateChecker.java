/*
 * Asks a remote app-info service about this build and acts on its JSON reply, either with an
 * update prompt or with a timed full-screen splash image. checkUpdate packs the app name, the
 * version from getVersionName, the locale, the login name and the device model into a request, and
 * sets a callback before executing it. The callback reads the reply's state field and builds the
 * matching dialog on the held Activity. Both paths open the reply's URL in an external viewer only
 * when it is an http or https address. FullScreenDialog is the bottom-anchored, full-width window
 * used for the splash.
 */
package api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Process;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fw.gps.tthl.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One checker is tied to one Activity, which it uses for resources, package lookups, starting
 * viewers and hosting dialogs; the image loader comes from AppImageLoader.getInstance and draws
 * the splash picture.
 */
public class AppUpdateChecker {
    private SharedPreferences prefs;
    private Activity activity;
    private AppImageLoader imageLoader;

    public AppUpdateChecker(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        imageLoader = AppImageLoader.getInstance(activity);
    }

    /**
     * Reads versionName of the installed package from the PackageManager. Any lookup failure is
     * logged and turned into an empty string, so the request still carries an AppVersion value.
     */
    public String getVersionName() {
        try {
            PackageInfo packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends one GetAppInfo request and returns nothing; every visible result comes from the
     * callback set below.
     */
    public void checkUpdate(String loginName) {
        final String BASE_URL = "http://api2.appinfo.example/AppService.asmx";
        String appUrl = "http://www.tracking.example:6601/openapiv3.asmx";
        final String KEY_CMD_NAME = "GetAppInfo";
        HashMap<String, Object> param = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(activity, BASE_URL, 0, false, KEY_CMD_NAME);
        param.put("AppType", "android");
        param.put("AppName", activity.getResources().getString(R.string.app_name));
        param.put("AppUrl", appUrl);
        param.put("AppVersion", getVersionName());
        // Locale.toString gives the language and country joined by an underscore, such as en_US or
        // zh_CN.
        param.put("Language", Locale.getDefault().toString());
        param.put("LoginName", loginName);
        param.put("PhoneInfo", Build.BRAND + " " + Build.MODEL);
        apiRequest.setCallback(new ApiRequest.ResponseCallback() {
            @Override
            public void onResponse(String method, int requestCode, String result) {
                // A null or empty reply is ignored. A reply that is not JSON, or that lacks state
                // or a key read on the chosen path, throws JSONException into the final catch and
                // ends that path; states other than 1 and 2 do nothing.
                if (result != null) {
                    if (result.length() > 0) {
                        try {
                            final JSONObject json = new JSONObject(result);
                            int state = json.getInt("state");
                            // State 1 builds an update prompt whose text is the reply's Msg.
                            // IsCancel 1 gives an OK button that opens URL and a cancel button
                            // that ends the process; any other value gives only an OK button.
                            if (state == 1) {//版本更新
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(json.getString("Msg"));
                                builder.setTitle(R.string.alert_title);
                                if (json.getInt("IsCancel") == 1) {//可取消
                                    builder.setPositiveButton(R.string.dialog_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // Setting the private mShowing flag of the Dialog
                                                        // superclass to false makes the dismiss that follows
                                                        // a button click see the dialog as closed, so the
                                                        // prompt stays on screen after the URL opens. If the
                                                        // direct superclass lacks that field, the exception
                                                        // is logged and no URL is opened.
                                                        Field field = dialog.getClass().getSuperclass()
                                                                .getDeclaredField("mShowing");
                                                        field.setAccessible(true);
                                                        // 将mShowing变量设为false，表示对话框已关闭
                                                        field.set(dialog, false);
                                                        try {
                                                            Intent intent = new Intent();
                                                            // json is captured from the enclosing scope, so URL
                                                            // is read at click time; a missing URL key is logged
                                                            // and nothing opens.
                                                            intent.setData(Uri.parse(json.getString("URL")));
                                                            intent.setAction("android.intent.action.VIEW");
                                                            if (URLUtil.isNetworkUrl(intent.getDataString())) {
                                                                // If no app handles the VIEW intent, the exception
                                                                // falls to the outer catch and is logged.
                                                                activity.startActivity(intent);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    builder.setNegativeButton(R.string.dialog_cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // Forcing mShowing back to true lets the dismiss
                                                        // below do its normal teardown, even after an OK
                                                        // click has set the flag to false.
                                                        Field field = dialog.getClass().getSuperclass()
                                                                .getDeclaredField("mShowing");
                                                        field.setAccessible(true);
                                                        // 将mShowing变量设为true，表示对话框已打开
                                                        field.set(dialog, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    dialog.dismiss();
                                                    // System.exit ends the whole process, so declining
                                                    // the update closes the app and not just the prompt.
                                                    System.exit(1);
                                                    Process.killProcess(Process.myPid());
                                                }
                                            });
                                } else {
                                    // Without IsCancel 1 the only button is OK, placed in the
                                    // negative slot. It opens URL and keeps the prompt open
                                    // through the same mShowing flag, and the dialog offers no way
                                    // to close it.
                                    builder.setNegativeButton(R.string.dialog_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        Field field = dialog.getClass().getSuperclass()
                                                                .getDeclaredField("mShowing");
                                                        field.setAccessible(true);
                                                        // 将mShowing变量设为false，表示对话框已关闭
                                                        field.set(dialog, false);
                                                        try {
                                                            Intent intent = new Intent();
                                                            intent.setData(Uri.parse(json.getString("URL")));
                                                            intent.setAction("android.intent.action.VIEW");
                                                            if (URLUtil.isNetworkUrl(intent.getDataString())) {
                                                                activity.startActivity(intent);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                AlertDialog alertdialog = builder.create();
                                // Back and touches outside the dialog do not close the prompt, so
                                // only the button handlers decide what happens.
                                alertdialog.setCancelable(false);
                                // Consumes only the search key, so that key cannot act on the
                                // dialog; returning false leaves every other key to default
                                // handling.
                                alertdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                alertdialog.show();
                            } else if (state == 2) {//展示启动页
                                // State 2 shows a splash image. Pic is the image address, URL is
                                // the link opened on tap, Type picks how the skip button and
                                // countdown behave, and Seconds sets the countdown length.
                                final FullScreenDialog dialog = new FullScreenDialog(activity);
                                LayoutInflater inflater = LayoutInflater.from(activity);
                                View v = inflater.inflate(R.layout.appstartpage, null);
                                ImageView imageView = v.findViewById(R.id.adLogo);
                                final Button btnSkip = v.findViewById(R.id.btnSkip);
                                // show runs before the content view is attached further down,
                                // after the button and timer are set up.
                                dialog.show();
                                // The full display width and height, in pixels, become the layout
                                // size passed with the content view.
                                Display display = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
                                int width = display.getWidth();
                                int height = display.getHeight();
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

                                // FIT_XY stretches the picture to the view bounds and does not
                                // keep its aspect ratio.
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageLoader.displayImage(imageView, json.getString("Pic"), 0);//启动页地址
                                final int type = json.getInt("Type"); //0 限制不可跳过  1 限制可跳过  2 不限制可跳过
                                final int second = json.getInt("Seconds"); //展示时长
                                // Skip cancels the splash whenever the button is enabled.
                                btnSkip.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                // Type 0 disables skip and shows only the remaining seconds, so
                                // the splash closes when the countdown ends or when the image is
                                // tapped.
                                if (type == 0) {

                                    btnSkip.setEnabled(false);
                                    // The 1000 ms interval gives one tick per second.
                                    // millisUntilFinished / 1000 truncates, so with Seconds 5 a
                                    // tick that has 4,990 ms left shows 4.
                                    new CountDownTimer(second * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            btnSkip.setText(millisUntilFinished / 1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            dialog.cancel();
                                        }
                                    }.start();
                                } else if (type == 1) {

                                    // Type 1 keeps skip enabled and shows the skip label above the
                                    // countdown on two lines; the dialog still closes itself when
                                    // time runs out.
                                    new CountDownTimer(second * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            btnSkip.setText("跳过\r\n" + millisUntilFinished / 1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            dialog.cancel();
                                        }
                                    }.start();
                                } else if (type == 2) {
                                    // Type 2 has no timer, so the splash stays until skip or an
                                    // image tap. Any other Type keeps the button's layout text and
                                    // starts no timer.
                                    btnSkip.setText("跳过");
                                }
                                dialog.setContentView(v, layoutParams);
                                // Tapping the image opens URL when it is an http or https address,
                                // then closes the splash whether or not anything opened.
                                imageView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        try {
                                            intent.setData(Uri.parse(json.getString("URL")));
                                            intent.setAction("android.intent.action.VIEW");
                                            if (URLUtil.isNetworkUrl(intent.getDataString())) {
                                                activity.startActivity(intent);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        apiRequest.execute(param);
    }

    //自定义弹窗
    public class FullScreenDialog extends AlertDialog {
        public FullScreenDialog(@NonNull Context context) {
            super(context, R.style.FullScreenDialog);
        }

        @Override
        public void show() {
            super.show();
            // Runs after super.show(). Together with the display-sized layout params from
            // checkUpdate, the bottom gravity and cleared decor padding let the splash content
            // reach the screen edges.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            //设置窗口宽度为充满全屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //设置窗口高度为包裹内容
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0); // 设置padding为0
            getWindow().setAttributes(params);
        }
    }
}
