/*
 * Lets the user rate an order with one to five stars and a text comment, then posts both to the
 * server. onCreate reads the order id from the launching Intent, and bindViews wires the five star
 * images, the back and submit views, and a length watcher on the comment box. Tapping a star in
 * onClick repaints all five images and records the score in mark. The submit tap checks that a
 * score and a comment exist before sendPinglun sends them with the stored user's token, and a
 * successful server reply closes the screen.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack_out;
    private TextView mLogin_in;
    private EditText mPinglun;
    private ImageView mIma;
    private ImageView mIma1;
    private ImageView mIma2;
    private ImageView mIma3;
    private ImageView mIma4;
/**
 * Order id passed by the caller under the "id" extra and sent as orderid; it is null if the extra
 * is absent.
 */
private String id;
    /**
     * Current star score as a string: "0" until a star is tapped, then "1" to "5"; the submit
     * branch treats "0" as no rating.
     */
    private  String mark="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        id = getIntent().getStringExtra("id");
        bindViews();
    }

    private void bindViews() {
        mBack_out = (ImageView) findViewById(R.id.back_out);
        mLogin_in = (TextView) findViewById(R.id.login_in);
        mPinglun = (EditText) findViewById(R.id.pinglun);
        mIma = (ImageView) findViewById(R.id.ima);
        mIma1 = (ImageView) findViewById(R.id.ima1);
        mIma2 = (ImageView) findViewById(R.id.ima2);
        mIma3 = (ImageView) findViewById(R.id.ima3);
        mIma4 = (ImageView) findViewById(R.id.ima4);
        mIma.setOnClickListener(this);
        mIma1.setOnClickListener(this);
        mIma2.setOnClickListener(this);
        mIma3.setOnClickListener(this);
        mIma4.setOnClickListener(this);
        mBack_out.setOnClickListener(this);
        mLogin_in.setOnClickListener(this);

        // The watcher only warns and never trims the text. The toast shows only when the length is
        // exactly 60, so a paste that jumps from 50 to 70 characters shows nothing and the longer
        // text stays in the box.
        mPinglun.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 60) {
                    Toast.makeText(EvaluateActivity.this, "评论不能超过60个字", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each star click follows one pattern: tapping the nth image (ima is first, ima4 fifth) fills
     * images 1 to n with xing_yes, sets the rest to xing_no and stores n in mark. For example,
     * tapping ima2 lights three stars and stores "3"; tapping a lower star after a higher one
     * lowers the score.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                this.finish();
                break;
            case R.id.ima:
                mIma.setBackgroundResource(R.drawable.xing_yes);
                mIma1.setBackgroundResource(R.drawable.xing_no);
                mIma2.setBackgroundResource(R.drawable.xing_no);
                mIma3.setBackgroundResource(R.drawable.xing_no);
                mIma4.setBackgroundResource(R.drawable.xing_no);
                mark="1";
                break;
            // Submit checks the score first and returns without looking at the comment; when a
            // score is set, an empty comment only shows a toast and nothing is sent.
            case R.id.login_in:
                if (mark.equals("0")){
                    Toast.makeText(this, "请评价分数", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mPinglun.getText())) {
                    Toast.makeText(this, "请输入评价", Toast.LENGTH_SHORT).show();
                } else {
                    sendPinglun(mPinglun.getText().toString());
                }
                break;
            case R.id.ima1:
                mIma.setBackgroundResource(R.drawable.xing_yes);
                mIma1.setBackgroundResource(R.drawable.xing_yes);
                mIma2.setBackgroundResource(R.drawable.xing_no);
                mIma3.setBackgroundResource(R.drawable.xing_no);
                mIma4.setBackgroundResource(R.drawable.xing_no);
                mark="2";
                break;
            case R.id.ima2:
                mIma.setBackgroundResource(R.drawable.xing_yes);
                mIma1.setBackgroundResource(R.drawable.xing_yes);
                mIma2.setBackgroundResource(R.drawable.xing_yes);
                mIma3.setBackgroundResource(R.drawable.xing_no);
                mIma4.setBackgroundResource(R.drawable.xing_no);
                mark="3";
                break;
            case R.id.ima3:
                mIma.setBackgroundResource(R.drawable.xing_yes);
                mIma1.setBackgroundResource(R.drawable.xing_yes);
                mIma2.setBackgroundResource(R.drawable.xing_yes);
                mIma3.setBackgroundResource(R.drawable.xing_yes);
                mIma4.setBackgroundResource(R.drawable.xing_no);
                mark="4";
                break;
            case R.id.ima4:
                mIma.setBackgroundResource(R.drawable.xing_yes);
                mIma1.setBackgroundResource(R.drawable.xing_yes);
                mIma2.setBackgroundResource(R.drawable.xing_yes);
                mIma3.setBackgroundResource(R.drawable.xing_yes);
                mIma4.setBackgroundResource(R.drawable.xing_yes);
                mark="5";
                break;
        }
    }

    //提交评论的方法
    private void sendPinglun(String Comment){
        // Builds a form POST to URLS.POST + URLS.Mark with the token of the user stored by
        // RequestMesh, the order id, mark and the comment text; the request is sent through a
        // callback, so this method does not wait for the reply.
        RequestMesh requestMesh = new RequestMesh();
        UserInfo userInfo = requestMesh.getUserInfo(this);
        RequestParams params = new RequestParams();
        String url=URLS.POST + URLS.Mark;
        params.addBodyParameter("token",userInfo.token);
        params.addBodyParameter("orderid",id);
        params.addBodyParameter("mark",mark);
        params.addBodyParameter("Comment",Comment);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    // The reply must be JSON with string fields status and message. Status
                    // "succeed" shows the message and closes the screen; any other status shows
                    // the message and keeps the form so the user can retry. A body that fails to
                    // parse, or lacks either field, only prints a stack trace and shows no toast.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess",responseInfo.result.toString());
                        try {
                            JSONObject jsonObject=new JSONObject(responseInfo.result.toString());
                            if (jsonObject.getString("status").equals("succeed")){
                                Toast.makeText(EvaluateActivity.this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();

                            }else {
                                Toast.makeText(EvaluateActivity.this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Network or HTTP failures are only logged; the user sees no message and the
                    // screen stays open.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure",msg.toString());
                    }
                });
    }

}
