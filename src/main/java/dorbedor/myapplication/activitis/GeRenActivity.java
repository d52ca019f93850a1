/*
 * Serves two forms chosen by the title extra: adding a passenger with a name and phone, or editing
 * the signed-in user's profile. onCreate binds the views, and for the edit form yuanlPerson
 * fetches the current profile so the handler can show it as hints and preselect the sex. onClick
 * validates the fields and calls addPersonlian or changePerson, each of which posts with the
 * stored user's token through HttpUtils. Results come back through toasts, the mHandler messages,
 * and setResult(RESULT_OK) before finish.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.GetUser;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Countes.MyDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeRenActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mUsername;
    private EditText mPhone;
    private ImageView back;
    private TextView msubmit;
    private TextView mtitle;
    private String title;
    private LinearLayout xiugai;
    private EditText logn_IdCard_ext;
    private EditText logn_linkman_ext;
    private EditText logn_linkmanphone_ext;
    /**
     * Selected sex sent by changePerson: "0" for the nan row and "1" for the nv row. It defaults
     * to "0" and is overwritten by the loaded profile.
     */
    private String sex="0";
    private AutoLinearLayout nan;
    private AutoRelativeLayout sex_ll;
    private ImageView ima1;
    private AutoLinearLayout nv;
    private ImageView ima2;
    /**
     * Dialog shown after a passenger is added; it is set in the success path of addPersonlian and
     * cancelled by message 1.
     */
    private MyDialog myDialog;
    /**
     * The handler is created along with the activity, so its messages run on the thread that built
     * it. Message 1 ends the add-passenger flow: it returns RESULT_OK, cancels myDialog and
     * finishes. Message 2 carries the parsed GetUser from yuanlPerson.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           switch (msg.what){
               case 1:
                   Intent intent=new Intent();
                   GeRenActivity.this.setResult(RESULT_OK,intent);
                   myDialog.cancel();
                   finish();
                   break;
               case 2:
                   GetUser getUser = (GetUser) msg.obj;
                   List<GetUser.InfoBean> info = getUser.getInfo();
                   // An empty or missing info list means there is no profile to show, so the
                   // server message is toasted and the hints stay as they were.
                   if (info == null || info.isEmpty()) {
                       Toast.makeText(GeRenActivity.this, getUser.getMessage(), Toast.LENGTH_SHORT).show();
                       break;
                   }
                   // Loaded values go into the hints, not the text, so the boxes look filled but
                   // read as empty. The submit branch relies on this by falling back to the hint
                   // when a field is left blank.
                   mUsername.setHint(info.get(0).getNickName());
                   mPhone.setHint(info.get(0).getTelephone());
                   // Any sex value other than "0" selects the second option and stores "1".
                   if (info.get(0).getSex().equals("0")){
                       ima1.setBackgroundResource(R.drawable.redio_yes);
                       ima2.setBackgroundResource(R.drawable.redio_no);
                       sex="0";
                   }else {
                       ima1.setBackgroundResource(R.drawable.redio_no);
                       ima2.setBackgroundResource(R.drawable.redio_yes);
                       sex="1";
                   }

                   break;
           }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ge_ren);
        bindView();
        title = getIntent().getStringExtra("title");
        // The "添加乘车人" form hides the sex row and the xiugai block, leaving only name and phone.
        // The "修改个人信息" form keeps them and starts the profile load. Any other title leaves the
        // layout and the title text unchanged.
        if (title.equals("添加乘车人")){
            mtitle.setText(title);
            sex_ll.setVisibility(View.GONE);
            xiugai.setVisibility(View.GONE);
        }
        else if (title.equals("修改个人信息")){
            mtitle.setText(title);
            yuanlPerson();
        }

    }

    private void bindView() {

        sex_ll = (AutoRelativeLayout) findViewById(R.id.sex_xing);
        nan = (AutoLinearLayout) findViewById(R.id.nan);
        ima1 = (ImageView) findViewById(R.id.ima1);
        ima2 = (ImageView) findViewById(R.id.ima2);
        nv = (AutoLinearLayout) findViewById(R.id.nv);
        mtitle = (TextView) findViewById(R.id.txt_title);
        msubmit = (TextView) findViewById(R.id.login_in);
        mUsername = (EditText) findViewById(R.id.logn_name_ext);
        mPhone = (EditText) findViewById(R.id.logn_phone_ext);
        logn_IdCard_ext = (EditText) findViewById(R.id.logn_IdCard_ext);
        logn_linkman_ext = (EditText) findViewById(R.id.logn_linkman_ext);
        logn_linkmanphone_ext = (EditText) findViewById(R.id.logn_linkmanphone_ext);
        xiugai = (LinearLayout) findViewById(R.id.xiugai);
        msubmit.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back_out);
        back.setOnClickListener(this);
        nan.setOnClickListener(this);
        nv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Back always reports RESULT_OK with an empty Intent, so the caller gets the same
            // result whether or not anything was saved.
            case R.id.back_out:
                Intent intent=new Intent();
                GeRenActivity.this.setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.login_in:
                String name = mUsername.getText().toString();
                String phone = mPhone.getText().toString();
                String idcard = logn_IdCard_ext.getText().toString();
                String linkman = logn_linkman_ext.getText().toString();
                String linkmanphone = logn_linkmanphone_ext.getText().toString();
                // In the add form the phone format is checked before emptiness, so an empty phone
                // is reported as a bad number. The separate empty check therefore only catches an
                // empty name.
                if (title.equals("添加乘车人")){
                    if (!isMobileNO(phone)) {
                        Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(name)||TextUtils.isEmpty(phone)){
                        Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
                    }else {
                        addPersonlian(name, phone);
                    }
                }else if (title.equals("修改个人信息")){
                    // In the edit form a blank name or phone is replaced by its hint, the value
                    // loaded from the server, so fields left unchanged are resent as they were. A
                    // blank phone takes the hint without a format check, while a typed phone must
                    // pass isMobileNO. The phone check runs whether or not the name was blank,
                    // because it is a separate if.
                    if (TextUtils.isEmpty(name)){
                        name=mUsername.getHint().toString();
                    }if (TextUtils.isEmpty(phone)){
                        phone=mPhone.getHint().toString();
                    }else if (!isMobileNO(phone)) {
                        Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The emergency contact phone is optional: an empty value passes, anything
                    // else must match isMobileNO. The ID card and contact name are sent as typed,
                    // even when empty.
                    if (!linkmanphone.isEmpty()&&!isMobileNO(linkmanphone)){
                        Toast.makeText(this, "紧急联系人电话不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    changePerson(name,phone,idcard,linkman,linkmanphone);
                }
                break;
            case R.id.nan:
                ima1.setBackgroundResource(R.drawable.redio_yes);
                ima2.setBackgroundResource(R.drawable.redio_no);
                sex="0";
                break;
            case R.id.nv:
                ima1.setBackgroundResource(R.drawable.redio_no);
                ima2.setBackgroundResource(R.drawable.redio_yes);
                sex="1";
                break;
        }
    }

    private void yuanlPerson() {
        // Requests the current profile with only the token. Gson parses the reply into GetUser,
        // which is handed to mHandler as message 2 to fill the form.
        final String url = URLS.POST + URLS.GETUSER;
        RequestMesh mesh = new RequestMesh();
        UserInfo userInfo = mesh.getUserInfo(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", userInfo.token);
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        url,
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Log.e("onSuccess", responseInfo.result.toString());
                                Gson gson = new Gson();
                                GetUser getUser = gson.fromJson(responseInfo.result.toString(), GetUser.class);
                                Message message = new Message();
                                message.what = 2;
                                message.obj = getUser;
                                mHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Log.e("onFailure", msg.toString());
                            }
                        });

    }

    /**
     * Sends the whole profile to URLS.userRegister with tp set to "xiugai", the current sex, and
     * the phone as username. On status "succeed" it shows the message and finishes without calling
     * setResult; other statuses show a toast and keep the form.
     */
    private void changePerson(String name, String phone, String idcard, String linkman, String linkmanphone){
        String url = URLS.POST + URLS.userRegister;
        RequestMesh mesh=new RequestMesh();
        UserInfo userInfo = mesh.getUserInfo(this.getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",userInfo.token);
        params.addBodyParameter("nickname",name);
        params.addBodyParameter("username",phone);
        params.addBodyParameter("sex",sex);
        params.addBodyParameter("tp","xiugai");
        params.addBodyParameter("IdCard",idcard);
        params.addBodyParameter("linkman",linkman);
        params.addBodyParameter("linkmanphone",linkmanphone);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess",responseInfo.result.toString());
                        try {
                            JSONObject jsonObject=new JSONObject(responseInfo.result.toString());
                            if (jsonObject.getString("status").equals("succeed")){
                                Toast.makeText(GeRenActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                                finish();
                            }else {
                                Toast.makeText(GeRenActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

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
    /**
     * Adds a passenger with the token, name and phone. On success the screen stays up for 2000 ms;
     * then the posted Runnable sends message 1, whose handler cancels the dialog and finishes.
     */
    private void addPersonlian(String name, String phone) {
        String url=URLS.POST + URLS.addPassenger;
        RequestMesh mesh=new RequestMesh();
        UserInfo userInfo = mesh.getUserInfo(this.getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",userInfo.token);
        params.addBodyParameter("PassengerName",name);
        params.addBodyParameter("PassengerPhone",phone);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess",responseInfo.result.toString());
                        try {
                            JSONObject jsonObject=new JSONObject(responseInfo.result.toString());
                            if (jsonObject.getString("status").equals("succeed")){
                                Toast.makeText(GeRenActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = 1;
                                        mHandler.sendMessage(message);
                                    }
                                }, 2000);

                                // myDialog is assigned right after the delayed post, well before
                                // the 2000 ms run, so message 1 finds it set.
                                myDialog = new MyDialog(GeRenActivity.this);
                                myDialog.show();
                            }else {
                                Toast.makeText(GeRenActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Failures are only logged; no toast or dialog appears and the form stays
                    // open.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure",msg.toString());
                    }
                });
    }

    /**
     * Accepts exactly 11 digits, a 1 followed by 3 to 9, because matches needs the whole string to
     * fit: "13812345678" passes, while "12812345678" and "1381234567" fail. Null or empty input
     * returns false before the regex runs.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
    /**
     * The back key mirrors the back button: it sets RESULT_OK with an empty Intent, then finishes.
     * Returning false for every key leaves the event marked as not consumed, and other keys get no
     * handling here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent();
            GeRenActivity.this.setResult(RESULT_OK,intent);
            finish();
        }
        return false;
    }
}
