/*
 * Runs the SMS-code step of registration for a username and password passed in by the launching
 * screen. The username doubles as the phone number when a code is requested. Network callbacks
 * hand results to mHandler by message code: 3 stores the code the server returned, 2 shows the
 * server's error text, and 1 hands the new UserInfo to RequestMesh and returns RESULT_OK with
 * "succeed" = "succeed". Registration can only proceed after a code request has succeeded, because
 * the typed code is compared against the stored one, which starts as null. Both the back key and
 * the back view return "succeed" = "error".
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Countes.TimeButton;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBack_out;
    private Button mLogin_dtyanzheng;
    private EditText mLogn_passwod_dtext;
    private Button mLogin_into;

    // 用来接注册页面的数据
    private String username;
    /**
     * Taken unchanged from the launching intent and later sent as the registration password.
     */
    private String password;
    // 倒计时返回的密码和手机注册验证的密码
    private String qrpassword;
    /**
     * Refreshed from the input field on every login_into click.
     */
    private String yzmpass;
    /**
     * First filled inside the registration callback, then replaced by the copy deserialized from
     * the message bundle in case 1.
     */
    private UserInfo userInfo;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 这个地方要使用Serializable 传递javabean对象
                    userInfo = (UserInfo) bundle.getSerializable("userInfo");
                    // Hands the registered user and the application context to RequestMesh before
                    // the result is set and the screen closes.
                    RequestMesh mesh = new RequestMesh();
                    mesh.sendSharedPreferences(getApplicationContext(), userInfo);
                    Intent MainIntent = new Intent();
                    MainIntent.putExtra("succeed", "succeed");//携带一个succeed的标识去跳转上一个界面
                    setResult(RESULT_OK, MainIntent);
                    VerifyActivity.this.finish();

                    break;
                case 2:
                    // Case 2 bundles always carry "msg", put there by setregister's error branch.
                    String msgtxt = bundle.getString("msg").toString();
                    Toast.makeText(getApplicationContext(), msgtxt, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                   // The only place qrpassword is set; the login_into comparison depends on it.
                   qrpassword=bundle.getString("password");
                break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        Intent intent = getIntent();
        // Both values must be present in the launching intent, since they are sent as request
        // parameters later.
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        bindViews();
        // Must follow bindViews, because it dereferences the view fields that bindViews assigns.
        setLinser();
    }


    private void setLinser() {
        mLogin_dtyanzheng.setOnClickListener(this);
        mLogin_into.setOnClickListener(this);
        mBack_out.setOnClickListener(this);

    }

    private void bindViews() {
        mBack_out = (ImageView) findViewById(R.id.back_out);
        mLogin_dtyanzheng = (Button) findViewById(R.id.login_dtyanzheng);
        mLogn_passwod_dtext = (EditText) findViewById(R.id.logn_passwod_dtext);
        mLogin_into = (Button) findViewById(R.id.login_into);
        mBack_out = (ImageView) findViewById(R.id.back_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backintent = new Intent();
            backintent.putExtra("succeed", "error");
            setResult(RESULT_OK, backintent);
            VerifyActivity.this.finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                Intent backintent = new Intent();
                backintent.putExtra("succeed", "error");
                setResult(RESULT_OK, backintent);
                VerifyActivity.this.finish();
                break;

            case R.id.login_dtyanzheng:
                // Each tap creates a new TimeButton with 60 * 1000 = 60000 and 1000 (one-second
                // steps, 60 in all), bound to the code button, and then immediately requests a
                // code.
                TimeButton timeButton = new TimeButton(60 * 1000, 1000, mLogin_dtyanzheng);
                timeButton.start();
                sendDtLogpassword();
                break;

            case R.id.login_into:
                yzmpass=mLogn_passwod_dtext.getText().toString();
                    // Before any code reply arrives, qrpassword is null and every input is
                    // rejected. The match is exact, so "123456" typed as " 123456" fails.
                    if (qrpassword != null && qrpassword.equals(yzmpass)) {
                        setregister(username,password);

                    } else {
                        Toast.makeText(this, "输入验证码错误", Toast.LENGTH_SHORT).show();
                    }
                break;
        }
    }
    // 请求验证码
    public void sendDtLogpassword() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("telnumber", username);
        // TP is always "1"; the phone number comes from username.
        params.addBodyParameter("TP", "1");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URLS.POST + URLS.message, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success, telmessage is stored as "password" in a what = 3 message. On any
                    // other status, the server's message is shown directly.
                    if (jsonObject.getString("status").equals("succeed")) {
                        Message message = new Message();
                        message.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putString("username", username);
                        bundle.putString("password", jsonObject.getString("telmessage"));
                        message.setData(bundle);
                        mHandler.sendMessage(message);

                    } else {
                       Toast.makeText(VerifyActivity.this,jsonObject.getString("message").toString(),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    // Parse failures are only logged, so qrpassword stays at its previous value.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg.toString());
            }
        });
    }
    // 进行注册
    public void setregister(final String username,final String password) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        // tp is always "zhuce" for this request.
        params.addBodyParameter("tp", "zhuce");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URLS.POST + URLS.userRegister, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                userInfo = new UserInfo();
                String result = responseInfo.result.toString();
                Bundle bundle = new Bundle();
                try {
                    Message message = new Message();
                    JSONObject jsonObject = new JSONObject(result);

                    // Status "error" produces a what = 2 message. Any other status reads token; if
                    // token is absent, getString throws, and no message is sent at all.
                    if (jsonObject.getString("status").equals("error")) {
                        message.what = 2;
                        bundle.putString("msg", jsonObject.getString("message"));
                    } else {
                        String token = jsonObject.getString("token");
                        userInfo.username = username;
                        userInfo.password = password;
                        userInfo.token = token;
                        bundle.putSerializable("userInfo", userInfo);
                        message.what = 1;

                    }
                    message.setData(bundle);
                    // The handler receives either 1 or 2 from here, never 3.
                    mHandler.sendMessage(message);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure is only logged, and the screen stays open for another
                // attempt.
                Log.e("onFailure", msg.toString());
            }
        });
    }
}
