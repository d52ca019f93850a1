/*
 * Shows a settings screen whose rows each open another screen, except one row that asks a server
 * whether a newer build exists. onCreate inflates the layout, and bindViews routes every clickable
 * view to this activity's onClick, which dispatches on view id. The update check posts the
 * installed versionCode and parses the JSON reply. When the reply reports an update, the download
 * path travels through mHandler as message 1, which shows a confirm dialog and, on confirmation,
 * starts DownAPKService with that path. Leaving by the back key sets a RESULT_OK result carrying a
 * "succeed" extra before finishing.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.R;
import dorbedor.myapplication.services.DownAPKService;
import dorbedor.myapplication.Countes.URLS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhy.autolayout.AutoRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack_out;
    private AutoRelativeLayout mTxt_jif;
    private AutoRelativeLayout mTxt_yue;
    private AutoRelativeLayout mTxt_jifeng;
    private AutoRelativeLayout mTime_out;
    private AutoRelativeLayout mTxt_title;
    private AutoRelativeLayout mTxt_per_zong;

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that creates the
     * activity (the main thread), and the dialog is built there. Only what == 1 is handled; any
     * other code falls through and is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // obj holds the download path set by getZui; it is final so the
                    // positive-button listener below can capture it.
                    final String rr = (String) msg.obj;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setMessage("确定要更新吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(SettingActivity.this, DownAPKService.class);
                            // DownAPKService receives the path under the "apk_url" key, so the
                            // service must read that same key.
                            intent.putExtra("apk_url", rr);
                            startService(intent);
                            dialog.dismiss();
                        }
                    });
                    // Cancelling only closes the dialog; no service is started and nothing is
                    // remembered, so the next check asks again.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run after setContentView, because findViewById searches the inflated layout and
        // would return null before it.
        bindViews();

    }

    private void bindViews() {
        mBack_out = (ImageView) findViewById(R.id.back_out);
        mTxt_jif = (AutoRelativeLayout) findViewById(R.id.txt_jif);
        mTxt_yue = (AutoRelativeLayout) findViewById(R.id.txt_yue);
        mTxt_jifeng = (AutoRelativeLayout) findViewById(R.id.txt_jifeng);
        mTime_out = (AutoRelativeLayout) findViewById(R.id.time_out);
        mTxt_title = (AutoRelativeLayout) findViewById(R.id.txt_title);
        mTxt_per_zong = (AutoRelativeLayout) findViewById(R.id.txt_per_zong);
        mBack_out.setOnClickListener(this);
        mTxt_jif.setOnClickListener(this);
        mTxt_yue.setOnClickListener(this);
        mTxt_jifeng.setOnClickListener(this);
        mTxt_title.setOnClickListener(this);
        mTxt_per_zong.setOnClickListener(this);
        // All seven views share this one listener, so each view's id must appear as a case in
        // onClick for a tap to do anything.
        mTime_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // back_out finishes without setting any result. txt_title starts the update check.
        // time_out and txt_jifeng both open MZXYActivity and differ only in the "title" extra they
        // pass.
        switch (v.getId()) {
            case R.id.back_out:
                finish();
                break;
            case R.id.txt_title:
                getZui();
                break;
            case R.id.time_out:
                Intent yhznIntent = new Intent(this, MZXYActivity.class);
                yhznIntent.putExtra("title", "用户指南");
                startActivity(yhznIntent);
                break;
            case R.id.txt_yue:
                Intent changyongIntent = new Intent(this, CYCCRActivity.class);
                startActivity(changyongIntent);
                break;
            case R.id.txt_per_zong:
                Intent gyIntent = new Intent(this, AboutActivity.class);
                startActivity(gyIntent);
                break;
            case R.id.txt_jif:
                Intent zhanghaoIntent = new Intent(this, ZHAQActivity.class);
                startActivity(zhanghaoIntent);
                break;
            case R.id.txt_jifeng:
                Intent mianzeIntent = new Intent(this, MZXYActivity.class);
                mianzeIntent.putExtra("title", "免责协议");
                startActivity(mianzeIntent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns RESULT_OK with "succeed" set to "erroy", which the caller can read
        // in its onActivityResult. Finishing through the back_out view sets no result at all.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("succeed", "erroy");
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Returns versionCode as a decimal string, for example versionCode 3 gives "3". If the package
     * lookup throws, it returns the fixed failure text instead, and getZui then posts that text as
     * Edition.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "获取失败";
    }

    private void getZui() {
        // The endpoint is URLS.POST concatenated with URLS.GetNewSoftware.
        String url = URLS.POST + URLS.GetNewSoftware;
        RequestParams params = new RequestParams();
        Log.e("getVersion()",getVersion());
        params.addBodyParameter("Edition",getVersion());
        // UserID is always sent as the fixed value "1", whoever is signed in.
        params.addBodyParameter("UserID","1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    // Nothing happens when status is not "succeed". Otherwise state "1" shows the
                    // already-latest toast, "2" forwards Route to the handler, and any other state
                    // shows the failure toast. For example,
                    // {"status":"succeed","state":"2","Route":"x"} posts what = 1 with obj "x".
                    if (jsonObject.getString("status").equals("succeed")) {
                        if (jsonObject.getString("state").equals("1")) {
                            Toast.makeText(SettingActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("state").equals("2")) {
                            Message message = new Message();
                            message.what = 1;
                            // Concatenating with "" makes obj a String, which the handler then
                            // casts back.
                            message.obj = "" + jsonObject.getString("Route");
                            mHandler.sendMessage(message);
                        }else {
                            Toast.makeText(SettingActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e1) {
                    // Reached on malformed JSON, and also when a key is missing, because
                    // JSONObject.getString throws JSONException for absent keys.
                    e1.printStackTrace();
                    Toast.makeText(SettingActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure is only logged; the user gets no toast or dialog.
                Log.e("onFailure", msg.toString());
            }
        });
    }



}
