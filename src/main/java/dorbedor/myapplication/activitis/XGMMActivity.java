/*
 * Lets a signed-in user change the password and reports the outcome to the caller through a
 * "succeed" result extra. Before anything is sent, the old password is checked against the locally
 * stored one and the new one against its confirmation. The server call posts tp "xiugai" to the
 * userRegister endpoint. On success the saved "UserInfo" preferences are cleared and the result is
 * "succeed"; leaving by the back button or the back key returns "erroy". Every exit uses
 * RESULT_OK, so a caller must read the extra, as ZHAQActivity does.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class XGMMActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private Button submit;
    private EditText ymmedt;
    private EditText xmmedt;
    private EditText qrxmmedt;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xgmm);
        RequestMesh mRequestMesh = new RequestMesh();
        userInfo = mRequestMesh.getUserInfo(getApplicationContext());
        // finish() does not end onCreate, so bindView still runs when there is no token and the
        // screen is closing.
        if (userInfo.token == null ||
                userInfo.token.equals("")) {
            finish();
        }
        bindView();
    }

    private void bindView() {
        back = (ImageView) findViewById(R.id.back_out);
        submit = (Button) findViewById(R.id.login_in);
        ymmedt = (EditText) findViewById(R.id.logn_phone_ext);
        xmmedt = (EditText) findViewById(R.id.logn_passwod_ext);
        qrxmmedt = (EditText) findViewById(R.id.logn_passwod_qrext);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                // The outcome travels in the "succeed" extra, not in the result code.
                Intent intent = new Intent();
                intent.putExtra("succeed", "erroy");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.login_in:
                String jmm = ymmedt.getText().toString();
                String xm = xmmedt.getText().toString();
                String qrm = qrxmmedt.getText().toString();
                // Empty new and confirmation fields count as matching and go on to changePassword.
                if (xm.equals(qrm)) {
                    changePassword(jmm, xm);
                } else {
                    Toast.makeText(this, "新密码和确认密码不一样", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void changePassword(String jmm, String xm) {
        String url = URLS.POST + URLS.userRegister;
        // The old password is compared with the one kept in the stored UserInfo, so a mismatching
        // value never reaches the server.
        if (!jmm.equals(userInfo.password)) {
            Toast.makeText(this, "原密码输入不正确", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams mParams = new RequestParams();
            // password carries the old password, already checked locally, and password1 carries
            // the new one.
            mParams.addBodyParameter("token", userInfo.token);
            mParams.addBodyParameter("password", jmm);
            mParams.addBodyParameter("password1", xm);
            mParams.addBodyParameter("tp", "xiugai");

            HttpUtils mHttpUtils = new HttpUtils();
            mHttpUtils.send(HttpRequest.HttpMethod.POST, url, mParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("onSuccess", responseInfo.result.toString());
                    try {
                        JSONObject mJSONObject = new JSONObject(responseInfo.result.toString());
                        if (mJSONObject.getString("status").equals("succeed")) {
                            // Password changed: drop the stored login so the user signs in again
                            SharedPreferences dataBase = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                            dataBase.edit().clear().commit();
                            Intent intent = new Intent();
                            intent.putExtra("succeed", "succeed");
                            // The "succeed" extra tells the caller that the stored login is gone;
                            // ZHAQActivity then starts MainActivity.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // Any other status keeps the screen open and shows the server message,
                            // leaving the stored login untouched.
                            Toast.makeText(XGMMActivity.this, mJSONObject.getString("message"), Toast.LENGTH_SHORT).show();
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
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the same "erroy" result as the back button before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("succeed", "erroy");
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
