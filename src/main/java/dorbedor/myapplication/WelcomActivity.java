/*
 * Shows a splash screen, asks the server whether a newer build exists, then routes the user.
 * onCreate posts the installed versionCode; on a "succeed" reply, state "1" continues start-up,
 * state "2" passes the returned Route value through mHandlr to a confirm dialog, and any other
 * state shows a failure toast. Continuing means init(), which reads a first-run flag from
 * SharedPreferences and, after a 2.5 s delay via mHandler, opens either the guide screen (first
 * run, flag then cleared) or the main screen. Network problems lead to a dialog whose button
 * closes the activity.
 */
package dorbedor.myapplication;

import dorbedor.myapplication.Utils.CheckNetwork;
import dorbedor.myapplication.services.DownAPKService;
import dorbedor.myapplication.Countes.URLS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

//欢迎界面
public class WelcomActivity extends AppCompatActivity {
    /**
     * GO_HOME and GO_GUIDE are message codes for mHandler only; mHandlr uses its own code 1, and
     * the two handlers keep the update flow and the splash timer apart.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    // 延迟2.5秒
    private static final long SPLASH_DELAY_MILLIS = 2500;
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    /**
     * Set by init() from the stored flag before the flag is cleared, so it is true on the very
     * first launch only.
     */
    boolean isFirstIn = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom);
        // The update check runs first; the splash timer starts only once its reply, or a fallback
        // path, reaches init().
        getZui();
    }
    private void goHome() {
        Intent intent = new Intent(WelcomActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goGuide() {
        try {
            Intent intent = new Intent(WelcomActivity.this, LeadActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction on the main thread, so this handler runs there and can safely
     * build dialogs.
     */
    private Handler mHandlr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj carries the Route string from the check reply, handed to
                    // DownAPKService under the apk_url extra.
                    final String  rr= (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomActivity.this);
                    builder.setMessage("确定要更新吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //开启服务
                            Intent intent = new Intent(WelcomActivity.this, DownAPKService.class);
                            intent.putExtra("apk_url",rr);
                            startService(intent);
                            // The splash is closed once the download service starts, so init()
                            // never runs on this path.
                            finish();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if(CheckNetwork.isNetworkAvailable(WelcomActivity.this)){
                                init();
                            }else{
                                builder();
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
            }
        }
    };


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending GO_HOME and GO_GUIDE messages so a destroyed splash does not open another
        // screen 2.5 s later.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        // 读取SharedPreferences中需要的数据
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install counts as a first run.
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        // 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
        if (!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            // commit() writes synchronously, so the flag is stored before the guide opens; the
            // next launch reads false and goes straight to MainActivity.
            preferences.edit().putBoolean("isFirstIn", false).commit();
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }

    public void builder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WelcomActivity.this);
        builder.setTitle("提示");
        builder.setMessage("请检查您的网络连接是否正常!");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The button closes the splash itself, ending start-up without reaching
                        // init().
                        finish();
                    }

                }
        );
        builder.create();
        builder.show();
    }
    public String getVersion() {
        String versionName = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // Returns versionCode as text, for example 4 becomes "4", rather than versionName; on
            // failure the fixed failure message is returned instead and sent as Edition.
            versionName = info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "获取失败";
        }
        return versionName;
    }

    private void getZui () {

            String url = URLS.POST + URLS.GetNewSoftware;
            RequestParams params = new RequestParams();
            Log.e("getVersion()", getVersion());
            // Sends the installed versionCode as Edition and a fixed UserID of "1"; getVersion()
            // runs twice, once for the log line above.
            params.addBodyParameter("Edition", getVersion());
            params.addBodyParameter("UserID", "1");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.e("onSuccess", responseInfo.result.toString());
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseInfo.result.toString());
                                // getString throws JSONException if status or state is missing,
                                // and the catch below turns that into a normal start via init().
                                if (jsonObject.getString("status").equals("succeed")) {

                                    if (jsonObject.getString("state").equals("1")) {
                                        if(CheckNetwork.isNetworkAvailable(WelcomActivity.this)) {
                                            init();
                                        }else{
                                            builder();
                                        }
                                    } else if (jsonObject.getString("state").equals("2")) {
                                        Message message = new Message();
                                        message.what = 1;
                                        //目前只能发送String
                                        message.obj="" + jsonObject.getString("Route");
                                        //通过handler对象发生message对象
                                        mHandlr.sendMessage(message);
                                    }else{
                                        // Any other state only shows a toast; neither init() nor
                                        // builder() runs, so the splash stays open.
                                        Toast.makeText(WelcomActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A non-succeed status still continues start-up, skipping the
                                    // connectivity check used for state "1".
                                    init();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                init();

                            }
                        }
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e("onFailure", msg.toString());
                            // Skips the dialog when the activity is already finishing, since a
                            // dialog needs a live activity window.
                            if (!isFinishing()) {
                                builder();
                            }
                        }
                    });

    }
}
