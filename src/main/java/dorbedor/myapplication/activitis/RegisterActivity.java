/*
 * Collects a phone number and a password typed twice, checks them locally, and then passes them to
 * VerifyActivity, waiting for its result. This screen always finishes with RESULT_OK; the caller
 * learns the outcome from the "succeed" extra, which is "succeed" or "error". setregister posts
 * the registration itself and reports back through mHandler. Code 1 stores the returned UserInfo
 * via RequestMesh and finishes with success; code 2 shows the server's message. The two checkboxes
 * switch their password fields between masked and visible text.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.R;
import dorbedor.myapplication.Countes.URLS;
import dorbedor.myapplication.services.RequestMesh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mLogn_phone_ext, mLogn_passwod_ext, mLogn_passwod_qrext;
    private CheckBox img_passw, img_qrpassw;
    private Button mLogin_into;
    private String username, password, qrpassword;
    private ImageView mBack_out;
    /**
     * Handles the messages built in setregister: 1 carries a serialized UserInfo, 2 carries an
     * error string under "msg".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    userInfo = (UserInfo) bundle.getSerializable("userInfo");
                    // The user info is saved through RequestMesh before the result is returned, so
                    // the caller can read it on resume.
                    new RequestMesh().sendSharedPreferences(getApplicationContext(), userInfo);
                    Intent MainIntent = new Intent();
                    MainIntent.putExtra("succeed", "succeed");
                    // RESULT_OK is used for both success and cancel; only the "succeed" extra
                    // tells them apart.
                    setResult(RESULT_OK, MainIntent);
                    finish();
                    break;
                case 2:
                    Toast.makeText(RegisterActivity.this, bundle.getString("msg"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindViews();
        setLinser();

    }

    private void setLinser() {
        mLogin_into.setOnClickListener(this);
        mBack_out.setOnClickListener(this);
        img_passw.setOnClickListener(this);
        img_qrpassw.setOnClickListener(this);
    }

    /**
     * Reads the fields when submit is pressed, so validation sees the current text.
     */
    private void getData() {
        username = mLogn_phone_ext.getText().toString();
        password = mLogn_passwod_ext.getText().toString();
        qrpassword = mLogn_passwod_qrext.getText().toString();
    }

    private void bindViews() {
        mBack_out = (ImageView) findViewById(R.id.back_out);
        mLogn_phone_ext = (EditText) findViewById(R.id.logn_phone_ext);
        mLogn_passwod_ext = (EditText) findViewById(R.id.logn_passwod_ext);
        mLogn_passwod_qrext = (EditText) findViewById(R.id.logn_passwod_qrext);
        mLogin_into = (Button) findViewById(R.id.login_into);
        img_passw = (CheckBox) findViewById(R.id.checkbox_passw);
        img_qrpassw = (CheckBox) findViewById(R.id.checkbox_qrpassw);
        // Both password fields start masked; their checkboxes switch them to the visible-password
        // variant and back.
        mLogn_passwod_ext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLogn_passwod_qrext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                // The back arrow reports "error" to the caller, the same as the hardware back key
                // in onKeyDown.
                Intent backintent = new Intent();
                backintent.putExtra("succeed", "error");
                setResult(RESULT_OK, backintent);
                finish();
                break;
            case R.id.checkbox_passw:
                if (img_passw.isChecked()) {
                    mLogn_passwod_ext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mLogn_passwod_ext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                break;

            case R.id.login_into:
                getData();
                // Checks run in order: no empty field, a valid phone number, matching passwords,
                // then a length of 6–20. Only length is checked, so any characters pass. Example:
                // "13812345678" with "abc12" twice passes the first three checks and fails on
                // length 5.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(qrpassword)) {
                    Toast.makeText(RegisterActivity.this, "用户名或者密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!isMobileNO(username)) {
                    Toast.makeText(RegisterActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(qrpassword)) {

                    Toast.makeText(RegisterActivity.this, "两次密码输入不正确", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6 || password.length() > 20) {

                    Toast.makeText(RegisterActivity.this, "密码请输入6-20位数字、字母和符号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(RegisterActivity.this, VerifyActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    // The requestCode is not read in onActivityResult, so any returning child
                    // activity lands there.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.checkbox_qrpassw:
                if (img_qrpassw.isChecked()) {
                    mLogn_passwod_qrext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mLogn_passwod_qrext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backintent = new Intent();
            backintent.putExtra("succeed", "error");
            setResult(RESULT_OK, backintent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The verify screen's "succeed" extra decides the outcome: "succeed" is passed on to this
        // screen's caller, and any other value shows a failure toast and keeps the user here.
        if (data.getStringExtra("succeed").equals("succeed")) {
            Intent MainIntent = new Intent();
            MainIntent.putExtra("succeed", "succeed");
            setResult(RESULT_OK, MainIntent);
            finish();

        } else {
            Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the credentials with tp "zhuce" to the register endpoint. The reply is turned into a
     * handler message, not acted on directly.
     */
    public void setregister(final String username, final String password) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        params.addBodyParameter("tp", "zhuce");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                URLS.POST + URLS.userRegister,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        userInfo = new UserInfo();
                        Log.e("onSuccess", responseInfo.result.toString());
                        String result = responseInfo.result.toString();
                        Bundle bundle = new Bundle();
                        try {
                            Message message = new Message();
                            JSONObject jsonObject = new JSONObject(result);
                            // Only the status "error" counts as failure. Any other status reads
                            // "token", and if it is missing the JSONException skips sending a
                            // message, so the user sees nothing.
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
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure", msg.toString());
                    }
                }
        );

    }

    /**
     * Needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits (matches
     * checks the whole string). "13812345678" passes, "12812345678" fails on its second digit, and
     * null or empty returns false.
     */
    public static boolean isMobileNO(String mobiles) {
        // "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        String telRegex = "[1][3-9]\\d{9}";
        return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
    }

}
