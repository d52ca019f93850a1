/*
 * Lets the user pick a recharge package and a payment channel, then pays for it through the Alipay
 * or WeChat SDK. onCreate shows the balance and token passed in by the caller, then getData loads
 * the package list into the grid. onItemClick highlights the chosen cell and records its id in
 * taocanid. The submit button asks the server for an order: sendDingdan sends Alipay's order
 * string to PayTask on a worker thread, and the result comes back to the main thread through
 * mHandler. payWeiXinData turns the server's reply into a PayReq for msgApi.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.TaoCan;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Bean.WeiXin;
import dorbedor.myapplication.R;
import dorbedor.myapplication.adapter.TaoCanAdapter;
import dorbedor.myapplication.pay_zhifu.PayResult;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private TaoCanAdapter mTaoCanAdapter;
    private GridView taocan;
    /**
     * Set only after the package request succeeds. Items can only be clicked once the adapter
     * exists, so onItemClick can index it by grid position.
     */
    private List<TaoCan.InfoBean> info;
    private ImageView back;
    private CheckBox zhifu, wei;
    private AutoRelativeLayout zhifubao, weixin;
    private TextView chong, txt_yue;
    private String money;
    private String token;
    /**
     * Stays null until a package is tapped; the submit button refuses to pay while it is null.
     */
    private String taocanid = null;
    /**
     * The `what` code that marks a Message as carrying the Alipay result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Button submit;
    private static final String APPID = "YOUR_WECHAT_APP_ID";
    /**
     * Created as a field with this activity as context. onCreate registers it with APPID before
     * any payment request can reach sendReq.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * The activity is built on the main thread, so this Handler is bound to the main looper. The
     * payment thread posts its result here so that the toasts and startActivity run on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the map returned by payV2; the cast is unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    final String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success. Any other status, including null
                    // (TextUtils.equals accepts null), shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RechargeActivity.this, PaySuccess.class);
                        // Opens PaySuccess without finishing this screen, so going back returns
                        // here.
                        startActivity(intent);

                    } else {
                        Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }

                    break;

            }

        }

        ;
    };
    /**
     * 3000 is the "nothing selected yet" marker checked in onItemClick; otherwise this holds the
     * grid position of the highlighted cell.
     */
    private int pos = 3000;
    /**
     * Maps the highlighted position to its cell view so the old highlight can be cleared. It holds
     * at most one entry: the first put happens while it is empty, and every later put follows a
     * remove.
     */
    HashMap<Integer, View> mViewHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        msgApi.registerApp(APPID);
        Intent intent = getIntent();

        bindView();
        // The balance text becomes "null元" if the caller passed no money extra.
        money = intent.getStringExtra("money");
        token = intent.getStringExtra("token");
        txt_yue.setText(money + "元");
        // Runs after bindView because the response callback sets the adapter on taocan.
        getData();
    }

    private void bindView() {
        taocan = (GridView) findViewById(R.id.taocan);
        taocan.setOnItemClickListener(this);
        txt_yue = (TextView) findViewById(R.id.txt_yue);
        chong = (TextView) findViewById(R.id.chong);
        zhifubao = (AutoRelativeLayout) findViewById(R.id.zhifubao);
        weixin = (AutoRelativeLayout) findViewById(R.id.weixin);
        weixin.setOnClickListener(this);
        zhifubao.setOnClickListener(this);

        zhifu = (CheckBox) findViewById(R.id.zhifubao_ima);
        wei = (CheckBox) findViewById(R.id.weixin_ima);
        back = (ImageView) findViewById(R.id.back_out);
        back.setOnClickListener(this);
        submit = (Button) findViewById(R.id.login_in);
        submit.setOnClickListener(this);
    }

    private void getData() {
        String url = URLS.POST + URLS.rechargetc;
        RequestParams params = new RequestParams();
        // Uses the token from the launching intent. The order requests instead read the token from
        // RequestMesh's stored user info.
        params.addBodyParameter("token", token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());
                        Gson gson = new Gson();
                        TaoCan taoCan = gson.fromJson(responseInfo.result.toString(), TaoCan.class);
                        // A "succeed" status means getInfo holds the package list.
                        if (taoCan.getStatus().equals("succeed")) {
                            info = taoCan.getInfo();
                            mTaoCanAdapter = new TaoCanAdapter(info);
                            // Attaching the adapter is what makes grid items clickable.
                            taocan.setAdapter(mTaoCanAdapter);
                        } else {
                            Toast.makeText(RechargeActivity.this, taoCan.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure", msg.toString());
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // These two text views sit inside the tapped cell and are recoloured to show selection.
        TextView mMoney = (TextView) view.findViewById(R.id.txt_jif);
        TextView mSong = (TextView) view.findViewById(R.id.txt_zongjifeng);
        // First selection: give the cell the filled border and white text, then remember it.
        if (pos == 3000) {
            view.setBackgroundResource(R.drawable.textquan_border);
            mMoney.setTextColor(Color.parseColor("#ffffff"));
            mSong.setTextColor(Color.parseColor("#ffffff"));
            pos = position;
            mViewHashMap.put(position, view);
        } else {
            // Clear the old cell back to the outline border and blue text, then highlight the new
            // one. Example: after tapping 2 and then 5, cell 2 is reset, key 2 is removed, pos
            // becomes 5, and the map holds only {5: cell 5}.
            if (mViewHashMap.containsKey(pos)) {
                View m = mViewHashMap.get(pos);
                m.setBackgroundResource(R.drawable.textbian_border);
                TextView mMoney1 = (TextView) m.findViewById(R.id.txt_jif);
                TextView mSong1 = (TextView) m.findViewById(R.id.txt_zongjifeng);
                mMoney1.setTextColor(Color.parseColor("#04a7dd"));
                mSong1.setTextColor(Color.parseColor("#04a7dd"));
                view.setBackgroundResource(R.drawable.textquan_border);
                mMoney.setTextColor(Color.parseColor("#ffffff"));
                mSong.setTextColor(Color.parseColor("#ffffff"));
                mViewHashMap.remove(pos);
                pos = position;
                mViewHashMap.put(position, view);
            }
        }

        // The package id and the shown amount update on every tap, whichever branch ran.
        taocanid = info.get(position).getId();
        chong.setText(info.get(position).getAmount().toString() + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                finish();
                break;
            case R.id.login_in:
                // A package is required. After that, the Alipay box sends payment code "2", the
                // WeChat box goes to payWeiXinData, which sends "1". With neither box checked,
                // nothing happens.
                if (taocanid == null) {
                    Toast.makeText(this, "请选择套餐", Toast.LENGTH_SHORT).show();
                } else {
                    if (zhifu.isChecked()) {
                        sendDingdan("2");
                    } else if (wei.isChecked()){
                        payWeiXinData();
                    }
                }

                break;
            case R.id.zhifubao:
                // The two rows act as a radio pair: checking one clears the other.
                zhifu.setChecked(true);
                wei.setChecked(false);
                break;
            case R.id.weixin:
                wei.setChecked(true);
                zhifu.setChecked(false);
                break;
        }
    }

    /**
     * Posts the order (stored user token, package id, payment code) to the recharge endpoint. On
     * "succeed" it passes the returned "sp" order string to Alipay.
     */
    private void sendDingdan(String Payment) {
        final String url = URLS.POST + URLS.recharge;
        RequestParams params = new RequestParams();
        RequestMesh requestMesh = new RequestMesh();
        params.addBodyParameter("token", requestMesh.getUserInfo(this).token);
        params.addBodyParameter("id", taocanid);
        params.addBodyParameter("Payment", Payment);
        params.addBodyParameter("spbill_create_ip", "127.0.0.1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                            if (jsonObject.getString("status").equals("succeed")) {
                                // Declared final so the Runnable below can capture it.
                                final String sp = jsonObject.getString("sp");
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(RechargeActivity.this);
                                        // payV2 blocks until the user leaves the Alipay flow, so
                                        // it runs off the main thread. Its map is then forwarded
                                        // to mHandler as an SDK_PAY_FLAG message.
                                        Map<String, String> result = alipay.payV2(sp, true);
                                        Log.i("msp", result.toString());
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
                                Toast.makeText(RechargeActivity.this, jsonObject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                            }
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
     * Posts a fixed set of Alipay order fields, with id as out_trade_no, to URLS.signatures. That
     * URL is used as given, without the URLS.POST prefix the other requests add. The reply is only
     * logged.
     */
    private void getsign(String id) {
        String url = URLS.signatures;
        RequestParams params = new RequestParams();
        params.addBodyParameter("timeout_express", "30m");
        params.addBodyParameter("product_code", "QUICK_MSECURITY_PAY");
        params.addBodyParameter("total_amount", "0.01");
        params.addBodyParameter("seller_id", "YOUR_ALIPAY_SELLER_ID");
        params.addBodyParameter("subject", "充值");
        params.addBodyParameter("body", "充值");
        params.addBodyParameter("out_trade_no", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure", msg.toString());
                    }
                }
        );
    }
    /**
     * Requests a WeChat order from the same recharge endpoint with payment code "1". Gson parses
     * the reply into WeiXin, and its signed fields are copied into a PayReq.
     */
    private void payWeiXinData() {
        String url = URLS.POST + URLS.recharge;
        RequestParams params = new RequestParams();
        RequestMesh requestMesh = new RequestMesh();
        UserInfo userInfo=requestMesh.getUserInfo(this);
        params.addBodyParameter("token", userInfo.token);
        params.addBodyParameter("id",taocanid);
        params.addBodyParameter("Payment","1");
        Log.e("aaaaaa",("----------->"+taocanid));
        params.addBodyParameter("spbill_create_ip", "127.0.0.1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                Gson gson = new Gson();
                WeiXin weiXin = gson.fromJson(responseInfo.result.toString(), WeiXin.class);
                if (weiXin.getStatus().equals("succeed")) {
                    PayReq req = new PayReq();
                    req.appId = weiXin.getAppid();
                    req.partnerId = weiXin.getPartnerid();
                    req.prepayId = weiXin.getPrepayid();
                    req.nonceStr = weiXin.getNoncestr();
                    req.timeStamp = weiXin.getTimestamp();
                    req.packageValue = weiXin.getPackageX();
                    req.sign = weiXin.getSign();
                    // Hands the request to the WeChat app. The outcome is not reported back to
                    // this activity.
                    msgApi.sendReq(req);
                } else {
                    // On a non-"succeed" status the server's message is not shown; the toast asks
                    // the user to choose another payment method instead.
                    Toast.makeText(RechargeActivity.this, "请选择其他支付方式", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg.toString());
            }
        });
    }


}
