/*
 * Resets an account password with a verification code. The code button checks the phone, starts a
 * TimeButton countdown and requests a code; mHandler stores the code from the reply in qrpass.
 * Submit requires all four fields, a valid phone, matching passwords of 6 to 20 characters, and a
 * typed code equal to qrpass before setLogin posts the new password. On success the token is saved
 * and the result's succeed extra is set to succeed; the back icon and back key return it empty.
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
import android.text.TextUtils;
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

/**
 * Handles its own button clicks, dispatched by view id in onClick.
 */
public class ChangePasWordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mLogn_passwod_qrext,mLogn_phone_ext,mLogn_passwod_ext,mLogn_passwod_dtext;
    private Button mLogin_in,mLogin_dtyanzheng;
    private ImageView mBack_out;
    /**
     * qrpass holds the code reported by the server and stays null until a code request succeeds;
     * the other four are copied from the inputs by getData.
     */
    private String qrpassword, phone, password,qrpass,yzpassword;
    private UserInfo userInfo;
    /**
     * Receives results from the network callbacks: 1 saves the user and finishes, 2 shows the
     * server's error text, 3 stores the received code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    userInfo = (UserInfo) bundle.getSerializable("userInfo");
                    RequestMesh requestMesh = new RequestMesh();
                    // Saves the new token and credentials through RequestMesh before the result is
                    // set and the screen closes.
                    requestMesh.sendSharedPreferences(getApplicationContext(),userInfo);
                    Intent MainIntent = new Intent();
                    MainIntent.putExtra("succeed", "succeed");
                    setResult(RESULT_OK, MainIntent);
                    finish();
                    break;
                case 2:
                    String msgtxt = bundle.getString("msg").toString();
                    Toast.makeText(getApplicationContext(), msgtxt, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Only the password key is read; the username bundled with it is not used
                    // here.
                    qrpass = bundle.getString("password");
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pas_word);
        bindViews();
        setLinster();
    }
    /**
     * Called at the start of each button action so the checks see the current field text.
     */
    private void getData(){
        phone = mLogn_phone_ext.getText().toString();
        password = mLogn_passwod_ext.getText().toString();
        qrpassword = mLogn_passwod_qrext.getText().toString();
        yzpassword = mLogn_passwod_dtext.getText().toString();
    }
    private void setLinster() {
        mBack_out.setOnClickListener(this);
        mLogin_in.setOnClickListener(this);
        mLogin_dtyanzheng.setOnClickListener(this);
    }
    private void bindViews() {
        mBack_out = (ImageView) findViewById(R.id.back_out);
        mLogin_in = (Button) findViewById(R.id.login_in);
        mLogn_phone_ext = (EditText) findViewById(R.id.logn_phone_ext);
        mLogn_passwod_ext = (EditText) findViewById(R.id.logn_passwod_ext);
        mLogn_passwod_qrext = (EditText) findViewById(R.id.logn_passwod_qrext);
        mLogin_dtyanzheng = (Button) findViewById(R.id.login_dtyanzheng);
        mLogn_passwod_dtext = (EditText) findViewById(R.id.logn_passwod_dtext);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_out:
                Intent MainIntent = new Intent();
                MainIntent.putExtra("succeed", "");
                setResult(RESULT_OK, MainIntent);
                finish();
                break;
            case R.id.login_in:
                getData();
                // Checks run in order and stop at the first failure: empty fields, phone format,
                // password match, length, then the code.
                if(TextUtils.isEmpty(password)||TextUtils.isEmpty(qrpassword) || TextUtils.isEmpty(phone)||TextUtils.isEmpty(yzpassword)){
                    Toast.makeText(this, "都不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    if (!isMobileNO(phone)) {
                        Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    }else{
                        if (!password.equals(qrpassword)){
                            Toast.makeText(this, "两次密码输入不正确", Toast.LENGTH_SHORT).show();
                        }else{
                            // Length counts characters, so a 5-character password is rejected
                            // while any length from 6 through 20 passes.
                            if(password.length()>=6&&password.length()<=20){
                                // qrpass stays null until a verification code has been received
                                if(qrpass == null || !qrpass.equals(yzpassword)){
                                    Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
                                }else{
                                    setLogin();
                                }
                            }else{
                                Toast.makeText(this, "密码请输入6-20位数字、字母和符号", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                break;
            case R.id.login_dtyanzheng:
                getData();
                // The countdown and code request start only for a number accepted by isMobileNO.
                if(!isMobileNO(phone)){
                    Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
                }else{
                    if(TextUtils.isEmpty(phone)){
                        Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    }else{
                        // Starts a TimeButton on the code button with a 60000 ms total and a 1000
                        // ms step before the code request is sent.
                        TimeButton timeButton = new TimeButton(60000, 1000, mLogin_dtyanzheng);
                        timeButton.start();
                        sendDtLogpassword();
                    }
                }
                break;
        }
    }
    /**
     * Posts the phone as username with the new password to the fpassword endpoint; onClick reaches
     * this only after every check passes.
     */
    public void setLogin(){
        String URL = URLS.POST + URLS.fpassword;
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", phone);
        params.addBodyParameter("password", password);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URL,params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result =responseInfo.result.toString();
                userInfo = new UserInfo();
                Bundle bundle = new Bundle();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    // Status error routes the server message to case 2; otherwise the reply must
                    // carry a token, which is bundled with the phone and password for case 1.
                    if(jsonObject.getString("status").equals("error")){
                        message.what = 2;
                        bundle.putString("msg",jsonObject.getString("message"));
                    }else{
                        String token = jsonObject.getString("token");
                        userInfo.token = token;
                        userInfo.username = phone;
                        userInfo.password = password;
                        bundle.putSerializable("userInfo",userInfo);
                        message.what = 1;
                    }
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    Toast.makeText(ChangePasWordActivity.this, "请先注册", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg.toString());
            }
        });
    }
    public void sendDtLogpassword(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("telnumber",phone);
        // TP is sent as the fixed value 2 alongside the phone number.
        params.addBodyParameter("TP","2");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,URLS.POST + URLS.message, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the reply's telmessage goes to case 3 and becomes qrpass, the
                    // value the submit check compares with the typed code.
                    if(jsonObject.getString("status").equals("succeed")){
                        Message message = new Message();
                        message.what=3;
                        Bundle bundle = new Bundle();
                        bundle.putString("username",phone);
                        bundle.putString("password",jsonObject.getString("telmessage"));
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }else{
                        Toast.makeText(ChangePasWordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg.toString());
            }
        });
    }
    /**
     * Accepts exactly 11 digits, a 1 followed by a digit from 3 to 9, since matches needs the
     * whole string to fit; 13800000000 passes, 12800000000 fails on the second digit, and a
     * 10-digit number fails on length.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same empty result as the back icon before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent MainIntent = new Intent();
            MainIntent.putExtra("succeed", "");
            setResult(RESULT_OK, MainIntent);
            finish();
        }
        // False is returned for every key, so none is reported as handled, including back after
        // finishing.
        return false;
    }
}
