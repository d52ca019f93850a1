/*
 * Runs a login screen with two panels: a phone-and-password form and a phone-and-SMS-code form,
 * switched by two tab views. Clicks go through onClick, which reads all four inputs with getData,
 * checks the phone with isMobileNO, and then calls getLogin, sendDtLogpassword or setLogin. Each
 * of those posts to the server with xUtils and, from its callback, sends a Message to mHandler:
 * code 1 stores the UserInfo through RequestMesh and finishes with RESULT_OK, code 2 shows the
 * server message, and code 3 keeps the SMS code in qrpassword. The SMS login can only go ahead
 * after sendDtLogpassword has filled qrpassword and the typed code equals it.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Countes.TimeButton;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mLogin_inof,mLogin_into,checking;
    private TextView mLogin_ptdl,mLogin_dtdl,mLogin_in,mLogin_wjmm;
    private View mLogin_view1,mLogin_view2;
    private ImageView mBack_out;
    private AutoRelativeLayout mLogin_pt;
    private EditText mLogn_phone_ext,mLogn_passwod_ext,mLogn_phone_dtext,mLogn_passwod_dtext;
    private AutoRelativeLayout mLogin_dt;
    private CheckBox checkbox_passw;
    private Button mLogin_dtyanzheng;
    /**
     * Replaced with a new instance on every click of the code-request button.
     */
    private TimeButton time;
    /**
     * Overwritten by each login callback and again by handler case 1 before it is persisted.
     */
    private UserInfo userInfo=null;
    private String ptusername;
    /**
     * Null until a code-3 message arrives from sendDtLogpassword; the SMS login branch refuses to
     * continue while it is empty.
     */
    private String qrpassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // bindViews must run before setLinster, because the listeners are attached to the fields
        // it fills; reversing the order would dereference null views.
        bindViews();
        setLinster();

    }

    private void setLinster() {
        mLogin_ptdl.setOnClickListener(this);
        mLogin_dtdl.setOnClickListener(this);
        mLogin_wjmm.setOnClickListener(this);
        mLogin_inof.setOnClickListener(this);
        mLogin_into.setOnClickListener(this);
        mLogin_in.setOnClickListener(this);
        mBack_out.setOnClickListener(this);
        mLogin_dtyanzheng.setOnClickListener(this);
        checkbox_passw.setOnClickListener(this);
    }

    private void getData() {
        // All four EditTexts are read on every call, whichever panel is visible, so each click
        // handler sees the current text of both forms.
        ptusername = mLogn_phone_ext.getText().toString();
         ptpassword = mLogn_passwod_ext.getText().toString();
         dtusername = mLogn_phone_dtext.getText().toString();
         dtpassword = mLogn_passwod_dtext.getText().toString();
    }

    /**
     * Filled only by getData; they hold stale text until the next click calls it again.
     */
    private String ptpassword;
    private String dtpassword;
    private String dtusername;
    private void bindViews() {
        mLogin_inof = (Button) findViewById(R.id.long_inof);
        mLogin_into = (Button) findViewById(R.id.login_into);
        mLogin_ptdl = (TextView) findViewById(R.id.login_ptdl);
        mLogin_view1 = findViewById(R.id.login_view1);
        mLogin_dtdl = (TextView) findViewById(R.id.login_dtdl);
        mLogin_in = (TextView) findViewById(R.id.login_in);
        mLogin_view2 = findViewById(R.id.login_view2);
        mBack_out = (ImageView) findViewById(R.id.back_out);
        mLogin_pt = (AutoRelativeLayout) findViewById(R.id.login_pt);
        mLogn_phone_ext = (EditText) findViewById(R.id.logn_phone_ext);
        mLogn_passwod_ext = (EditText) findViewById(R.id.logn_passwod_ext);
        mLogin_wjmm = (TextView) findViewById(R.id.login_wjmm);
        mLogin_dt = (AutoRelativeLayout) findViewById(R.id.login_dt);
        mLogn_phone_dtext = (EditText) findViewById(R.id.logn_phone_dtext);
        mLogin_dtyanzheng = (Button) findViewById(R.id.login_dtyanzheng);
        mLogn_passwod_dtext = (EditText) findViewById(R.id.logn_passwod_dtext);
        checkbox_passw = (CheckBox) findViewById(R.id.checkbox_passw);
        // The password field starts masked; the checkbox case in onClick switches it between
        // masked and visible.
        mLogn_passwod_ext.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_out:
                //返回上一个页面
                Intent bacintent = new Intent();
                // Returns the same RESULT_OK code as a successful login, with an empty Intent.
                setResult(RESULT_OK, bacintent);
                finish();
                break;
            case R.id.login_in:
                Intent intent1=new Intent(this, RegisterActivity.class);
                // Request codes 4 here and 1 for the forgot-password screen are not told apart,
                // because onActivityResult ignores requestCode.
                startActivityForResult(intent1,4);
                break;
            case R.id.login_dtdl:
                //短信登陆
                mLogin_view2.setBackgroundColor(Color.parseColor("#04a7dd"));
                mLogin_view1.setBackgroundColor(Color.parseColor("#EFEFEF"));
                mLogin_dtdl.setTextColor(Color.parseColor("#04a7dd"));
                mLogin_ptdl.setTextColor(Color.parseColor("#757575"));
                mLogin_pt.setVisibility(View.GONE);
                mLogin_dt.setVisibility(View.VISIBLE);
                break;
            case R.id.login_dtyanzheng:
                //短信验证
                time=new TimeButton(60000,1000,mLogin_dtyanzheng);
                getData();
                if (!TextUtils.isEmpty(dtusername)){
                    if (isMobileNO(dtusername)){
                        time.start();
                        sendDtLogpassword();
                    }else {
                        Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.login_ptdl:
                //普通登陆显示
                mLogin_view1.setBackgroundColor(Color.parseColor("#04a7dd"));
                mLogin_view2.setBackgroundColor(Color.parseColor("#EFEFEF"));
                mLogin_ptdl.setTextColor(Color.parseColor("#04a7dd"));
                mLogin_dtdl.setTextColor(Color.parseColor("#757575"));
                mLogin_pt.setVisibility(View.VISIBLE);
                mLogin_dt.setVisibility(View.GONE);
                break;
            case R.id.checkbox_passw:
                //可否显示密码
                if(checkbox_passw.isChecked()){
                    // Only the password-panel field is affected; the SMS code field keeps its
                    // input type.
                    mLogn_passwod_ext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    mLogn_passwod_ext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.login_wjmm:
                Intent intent=new Intent(this, ChangePasWordActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.long_inof:
                //普通登录
                    getData();
                // Checks run in order: both fields non-empty, then the phone format, then a
                // password length from 6 to 20 inclusive. For example, "12345" is 5 characters
                // long and gets the length toast without any request being sent.
                if (!TextUtils.isEmpty(ptpassword)&&!TextUtils.isEmpty(ptusername)) {
                    if (isMobileNO(ptusername)) {
                        if (ptpassword.length() >= 6 && ptpassword.length() <= 20) {
                            getLogin(ptusername, ptpassword);
                        } else {
                            Toast.makeText(this, "密码请输入6-20位数字、字母和符号", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "用户名或者密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_into:
                //动态登录
                 getData();
                if (!TextUtils.isEmpty(dtpassword)&&!TextUtils.isEmpty(dtusername)) {
                    if (isMobileNO(dtusername)){
                        // An empty qrpassword means no code has arrived yet. Otherwise the typed
                        // code must equal the stored one exactly before setLogin is called.
                        if (TextUtils.isEmpty(qrpassword)){
                            Toast.makeText(this, "请获取动态密码", Toast.LENGTH_SHORT).show();
                        }else if (qrpassword.equals(dtpassword)){
                            setLogin();
                        }else {
                            Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "用户名或者密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
        }
    }

    /**
     * Built as a field initializer while the activity is constructed, so it is bound to the main
     * looper and handleMessage runs on the UI thread. The network callbacks hand their results
     * here as what 1 (logged in), 2 (server error text) or 3 (SMS code).
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle=msg.getData();
            switch (msg.what){
                case 1:
                    String msgtx = bundle.getString("msng");
                    // Any message other than "succeed" is shown as a toast, but the login still
                    // continues below.
                    if (!msgtx.equals("succeed")){
                        Toast.makeText(getApplicationContext(),msgtx,Toast.LENGTH_SHORT).show();
                    }
                    // The UserInfo is persisted through RequestMesh, and the screen then closes
                    // with RESULT_OK.
                    userInfo = (UserInfo) bundle.getSerializable("userInfo");
                    RequestMesh requestMesh = new RequestMesh();
                    requestMesh.sendSharedPreferences(getApplicationContext(),userInfo);
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                case 2:
                    String  msgtxt = bundle.getString("msng").toString();
                    Toast.makeText(getApplicationContext(),msgtxt,Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Only "password" is read here; the "username" entry that sendDtLogpassword
                    // also puts in the bundle is ignored.
                    qrpassword = bundle.getString("password");
                    break;
                default:
                    break;
            }
        }
    };
    public void getLogin(final String username, final String password){
        // Posts username and password as body parameters to URLS.POST + URLS.GETTOKEN. If the
        // reply JSON has status "error", the server message is sent as what 2. Otherwise the
        // token, username and password go into a new UserInfo, sent as what 1. A JSONException,
        // for example from a missing "token" key, is only printed, so no message is sent and the
        // screen stays as it is.
        RequestParams params = new RequestParams();
        params.addBodyParameter("username",username);
        params.addBodyParameter("password",password);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URLS.POST + URLS.GETTOKEN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // the response carries the login token, so its body is not logged
                Log.e("onSuccess","login response received");
                String result = responseInfo.result.toString();
                userInfo = new UserInfo();
                Bundle bundle = new Bundle();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    // Any status other than exactly "error" is treated as success.
                    if (jsonObject.getString("status").equals("error")){
                        message.what = 2;
                        bundle.putString("msng",jsonObject.getString("message"));
                    }else {
                        String token = jsonObject.getString("token");
                        userInfo.token = token;
                        userInfo.username=username;
                        userInfo.password=password;
                        bundle.putString("msng",jsonObject.getString("message"));
                        bundle.putSerializable("userInfo",userInfo);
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
                Log.e("onFailure",msg.toString());
            }
        });
    }

    /**
     * 发送短信密码
     */
    public void sendDtLogpassword(){
        // Sends the phone number as telnumber with TP "2" to URLS.message. Only a reply with
        // status "succeed" forwards its "telmessage" value to mHandler as what 3; any other status
        // toasts the server message.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("telnumber",dtusername);
        params.addQueryStringParameter("TP","2");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URLS.POST + URLS.message, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // the response carries the one-time code, so its body is not logged
                Log.e("onSuccess","message response received");
                String result = responseInfo.result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("succeed")){
                        Message message = new Message();
                        message.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putString("username",dtusername);
                        bundle.putString("password",jsonObject.getString("telmessage"));
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }else {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure",msg.toString());
            }
        });
    }
    public void setLogin(){
        // Posts only the phone number with TP "1" to the same endpoint getLogin uses, with no
        // password. So the UserInfo built on success carries the token and username, and its
        // password is left unset.
        String URL=URLS.POST + URLS.GETTOKEN;
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("username",dtusername);
        params.addQueryStringParameter("TP","1");
        HttpUtils http=new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // the response carries the login token, so its body is not logged
                Log.e("onSuccess","login response received");
                String result = responseInfo.result.toString();
                userInfo = new UserInfo();
                Bundle bundle = new Bundle();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    Message message = new Message();
                    if (jsonObject.getString("status").equals("error")){
                        message.what = 2;
                        bundle.putString("msng",jsonObject.getString("message"));
                    }else {
                        String token = jsonObject.getString("token");
                        userInfo.token = token;
                        userInfo.username=dtusername;
                        bundle.putString("msng",jsonObject.getString("message"));
                        bundle.putSerializable("userInfo",userInfo);
                        message.what = 1;
                    }
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "请先注册", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure",msg.toString());
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen with RESULT_OK only when the returned Intent has a "succeed" extra
        // equal to "succeed". A null Intent, or any other value, leaves the login screen open.
        super.onActivityResult(requestCode, resultCode, data);
                if (data != null && "succeed".equals(data.getStringExtra("succeed"))){
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }
    }
    /**
     * 判断是否为手机号
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        // String.matches must match the whole string, so exactly 11 digits are needed.
        // "13812345678" passes, "12812345678" fails on its second digit, and a 12-digit string
        // fails on its length.
        String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // TextUtils.isEmpty also returns true for null, so a null input returns false instead of
        // reaching matches.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

}
