/*
 * Loads one order by the "id" extra and shows its route, date, time, passenger count and amount.
 * The user then pays by one of three methods, chosen with checkboxes that exclude each other. For
 * Alipay, a signed order string is first fetched from the server and the SDK's PayTask runs on a
 * worker thread. Balance and WeChat payments both post to the OrderPay endpoint with a Payment
 * code of "0" or "1", and WeChat hands the returned prepay fields to the WeChat API. Alipay and
 * balance outcomes return through mHandler, which dismisses the progress dialog, toasts and opens
 * XCYSActivity on success.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.DingDan;
import dorbedor.myapplication.Bean.QuanBan;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Bean.UserPassen;
import dorbedor.myapplication.Bean.WeiXin;
import dorbedor.myapplication.R;
import dorbedor.myapplication.pay_zhifu.PayResult;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooePayActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack_out;
    private AutoRelativeLayout llzhifubao;
    private AutoRelativeLayout llweixin;
    private AutoRelativeLayout llyue;
    private TextView mStart_txt;
    private TextView mEnd_txt;
    private TextView mTime;
    private CheckBox mZhifubao;
    private CheckBox mWeixin;
    private CheckBox mTxt_yue;
    private Button mButton_subim;
    private TextView mTime_out;
    private TextView mReserve_person;
    private TextView mMoney;

    /**
     * Order details from chaxun; null until that request succeeds, and only element 0 is read.
     */
    private List<DingDan.InfoBean> info;
    private RequestMesh mRequestMesh = new RequestMesh();

    /**
     * Registered in onCreate so that api.sendReq in payWeiXinData can reach WeChat.
     */
    private static final String APPID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    private ProgressDialog proDialog;

    /**
     * Shares the what values of mHandler with codes 2, 3 and 5, so these numbers must stay
     * distinct.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Taken from the "id" extra and sent as orderid by chaxun, payYue and payWeiXinData. The
     * Alipay request uses the order number from info instead.
     */
    private  String ordernumber;
    private ArrayList<QuanBan> mQuanBans;
    private ArrayList<UserPassen.InfoBean> mlistxs;
    private String person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooe_pay);
        ordernumber=getIntent().getStringExtra("id");
        // The API is created and registered before any payment button can be pressed.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(APPID);
            // The query starts before bindView, but setData writes to views bound there, so its
            // response must be handled after bindView has run.
            chaxun(ordernumber);
        bindView();

    }


    /**
     * Routes clicks on the three payment rows, the submit button and the back icon to onClick.
     */
    private void bindView(){
        mBack_out = (ImageView) findViewById(R.id.back_out);

        mStart_txt = (TextView) findViewById(R.id.start_txt);
        mEnd_txt = (TextView) findViewById(R.id.end_txt);
        mTime = (TextView) findViewById(R.id.time);
        mTime_out = (TextView) findViewById(R.id.time_out);
        mReserve_person = (TextView) findViewById(R.id.reserve_person);
        mMoney = (TextView) findViewById(R.id.money);

        mZhifubao = (CheckBox) findViewById(R.id.zhifubao);
        mWeixin = (CheckBox) findViewById(R.id.weixin);
        mTxt_yue = (CheckBox) findViewById(R.id.txt_yue);
        llzhifubao = (AutoRelativeLayout) findViewById(R.id.llzhifubao);
        llweixin = (AutoRelativeLayout) findViewById(R.id.llweixin);
        llyue = (AutoRelativeLayout) findViewById(R.id.llyue);
        mButton_subim = (Button) findViewById(R.id.button_subim);


        llzhifubao.setOnClickListener(this);
        llweixin.setOnClickListener(this);
        llyue.setOnClickListener(this);
        mButton_subim.setOnClickListener(this);
        mBack_out.setOnClickListener(this);
    }

    private void setData(){

        // Reads only the first order entry. The passenger count is the size of getRide, so three
        // riders show 3.
        mStart_txt.setText(info.get(0).getBase());

        mEnd_txt.setText(info.get(0).getDestination());
        mTime.setText(info.get(0).getDate());
        mTime_out.setText(info.get(0).getTime()+"  出发");
        mReserve_person.setText("人数  "+info.get(0).getRide().size()+"人");
        // The amount goes through getDoubles, the same formatting getsign sends as total_amount.
        mMoney.setText( mRequestMesh.getDoubles(info.get(0).getAmount())+"元");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                finish();
                break;
            case R.id.button_subim:
                // The dialog is dismissed by message 5 after 2000 ms even if no result has
                // arrived. Result messages 1, 2 and 3 dismiss it too.
                proDialog = ProgressDialog.show(ChooePayActivity.this, "", "请稍等……");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 5;
                        mHandler.sendMessage(message);
                    }
                }, 2000);
                // Row clicks leave at most one box checked. With none checked, no request is made
                // and only the timed dismissal runs.
                if (mZhifubao.isChecked()) {
                    getsign();
                } else if (mTxt_yue.isChecked()) {
                    payYue(ordernumber);
                } else if (mWeixin.isChecked()) {
                    payWeiXinData(ordernumber);
                }
                break;
            case R.id.llzhifubao:
                // Each row click checks its own box and clears the other two, keeping the choice
                // exclusive.
                mZhifubao.setChecked(true);
                mWeixin.setChecked(false);
                mTxt_yue.setChecked(false);
                break;
            case R.id.llweixin:
                mZhifubao.setChecked(false);
                mWeixin.setChecked(true);
                mTxt_yue.setChecked(false);
                break;
            case R.id.llyue:
                mZhifubao.setChecked(false);
                mWeixin.setChecked(false);
                mTxt_yue.setChecked(true);
                break;
        }
    }



    private void getsign() {
        // A tap before chaxun has succeeded does nothing, because there is no order data to sign.
        if (info == null) return;

        RequestMesh requestMesh = new RequestMesh();
        String url = URLS.signatures;

        RequestParams params = new RequestParams();
        params.addBodyParameter("timeout_express", "30m");
        params.addBodyParameter("product_code", "QUICK_MSECURITY_PAY");
        // The request carries the amount, a route text joined from start and destination, and the
        // order number. The server returns the signed string as "sp".
        params.addBodyParameter("total_amount", requestMesh.getDoubles(info.get(0).getAmount()));
        params.addBodyParameter("seller_id", "YOUR_ALIPAY_SELLER_ID");
        params.addBodyParameter("subject", info.get(0).getBase() + "到" + info.get(0).getDestination());
        params.addBodyParameter("body", info.get(0).getBase() + "到" + info.get(0).getDestination());
        params.addBodyParameter("out_trade_no", info.get(0).getOrderNumber());
        Log.e("out_trade_no", info.get(0).getOrderNumber());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result.toString());
                    if (jsonObject.getString("status").equals("succeed")) {
                        final String sp = jsonObject.getString("sp");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(ChooePayActivity.this);
                                // payV2 blocks until the payment flow ends and returns a status
                                // map. That map is posted as SDK_PAY_FLAG so the UI work happens
                                // in mHandler.
                                Map<String, String> result = alipay.payV2(sp, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        // A non-success status only shows the server's message. A malformed body
                        // is printed and leaves the dialog to the timed dismissal.
                        Toast.makeText(ChooePayActivity.this, jsonObject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("onFailure", s.toString());
            }
        });
    }


    /**
     * Fetches the order so that the screen and the Alipay path have data.
     */
    private void chaxun(String id) {

        String url = URLS.POST + URLS.orderinfo;

        RequestParams params = new RequestParams();
        RequestMesh requestMesh = new RequestMesh();
        UserInfo userInfo = requestMesh.getUserInfo(this);
        params.addBodyParameter("orderid", id);
        // tp "0" is sent together with the token from getUserInfo. On success, info is set and the
        // views are filled.
        params.addBodyParameter("token", userInfo.token);
        params.addBodyParameter("tp", "0");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());

                Gson gson = new Gson();
                DingDan dingDan = gson.fromJson(responseInfo.result.toString(), DingDan.class);
                if (dingDan.getStatus().equals("succeed")) {
                    info = dingDan.getInfo();
                    setData();
                } else {
                    // On a failure status info stays null, so getsign keeps returning early.
                    Toast.makeText(ChooePayActivity.this, dingDan.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("onFailure", s.toString());

            }
        });

    }

    /**
     * The server reply is read as JSON with "status" and, on failure, "message" keys.
     */
    private void payYue(String id) {

        String url = URLS.POST + URLS.OrderPay;

        RequestParams params = new RequestParams();
        params.addBodyParameter("orderid", id);
        // Payment "0" is the code used for the balance checkbox on the shared OrderPay endpoint;
        // payWeiXinData sends "1".
        params.addBodyParameter("Payment", "0");
        params.addBodyParameter("spbill_create_ip", "203.0.113.1");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());

                Message message = new Message();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result.toString());
                    // Success maps to message 2. Any other status maps to message 3, carrying the
                    // server text for the toast.
                    if (jsonObject.getString("status").equals("succeed")) {
                        message.what = 2;
                    } else {
                        message.what = 3;
                        message.obj = jsonObject.getString("message");
                    }
                    mHandler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("onFailure", s.toString());
            }
        });


    }

    private void payWeiXinData(String id) {

        String url = URLS.POST + URLS.OrderPay;

        RequestParams params = new RequestParams();
        Log.e("id",id+"");
        params.addBodyParameter("orderid", id);
        params.addBodyParameter("Payment", "1");
        params.addBodyParameter("spbill_create_ip", "127.0.0.1");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                Gson gson = new Gson();
                WeiXin weiXin = gson.fromJson(responseInfo.result.toString(), WeiXin.class);
                if (weiXin.getStatus().equals("succeed")) {
                    // Each prepay field from the response is copied into the request, and sendReq
                    // passes it to the WeChat app. No message is sent to mHandler on this path.
                    PayReq req = new PayReq();
                    req.appId = weiXin.getAppid();
                    req.partnerId = weiXin.getPartnerid();
                    req.prepayId = weiXin.getPrepayid();
                    req.nonceStr = weiXin.getNoncestr();
                    req.timeStamp = weiXin.getTimestamp();
                    req.packageValue = weiXin.getPackageX();
                    req.sign = weiXin.getSign();
                    api.sendReq(req);
                } else {
                    // Any non-success status only suggests choosing another payment method.
                    Toast.makeText(ChooePayActivity.this, "请选择其他支付方式", Toast.LENGTH_SHORT).show();
                }

            }


            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("onFailure", s.toString());
            }
        });


    }



    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timed dismissal queued by the submit click.
                case 5:
                    proDialog.dismiss();
                    break;
                case SDK_PAY_FLAG: {
                    proDialog.dismiss();
                    // The map from payV2 is wrapped so its status and result text can be read by
                    // key.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(ChooePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Success opens XCYSActivity with a title extra and finishes this screen,
                        // so Back does not return to the payment page.
                        Intent intent = new Intent(ChooePayActivity.this,XCYSActivity.class);
                        intent.putExtra("title","我的行程");
                        startActivity(intent);
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(ChooePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Balance payment succeeded: same navigation as the Alipay success branch.
                case 2:

                    Toast.makeText(ChooePayActivity.this, "付款成功", Toast.LENGTH_SHORT).show();
                    proDialog.dismiss();
                    Intent intent1 = new Intent(ChooePayActivity.this,XCYSActivity.class);
                    intent1.putExtra("title","我的行程");
                    startActivity(intent1);
                    finish();
                    break;
                // Balance failure keeps this screen open and toasts the text payYue placed in obj.
                case 3:
                    proDialog.dismiss();
                    String mesg = (String) msg.obj;
                    Toast.makeText(ChooePayActivity.this, mesg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

}
