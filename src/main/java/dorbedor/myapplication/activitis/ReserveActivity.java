/*
 * Runs a ticket booking screen: it loads a points-to-money ratio, then the route and its
 * passenger, shows the fares, and lets the user add passengers, add a return trip, pay with points
 * and switch each passenger between full and half fare before posting the order. Network replies
 * from xUtils callbacks become Handler messages: 1 carries the ratio, 3 the route JSON, 2 a paid
 * order. The route request is sent only after message 1 has stored the ratio, because every points
 * figure divides by it. The running total zongjia, the return-leg amount mm and the fare flags in
 * mQuanBans are shared by onClick, onActivityResult and OnpriceChange, and each of them rewrites
 * the price and points labels from these values.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.QuanBan;
import dorbedor.myapplication.Bean.Route1;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Bean.UserPassen;
import dorbedor.myapplication.Countes.OnPriceLinstener;
import dorbedor.myapplication.R;
import dorbedor.myapplication.adapter.PerReserveAdapter;
import dorbedor.myapplication.adapter.ReserveAdapter;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定页面  乘车人为一人时用一个适配器为多人时用一个适配器
 */

public class ReserveActivity extends AppCompatActivity implements View.OnClickListener, OnPriceLinstener {
    /**
     * Used only to format the amount label in message 3; the other formatting calls go through
     * requestMesh, a second instance.
     */
    private RequestMesh mRequestMesh = new RequestMesh();
    /**
     * Passengers returned by ChooPerActivity. When it is non-empty, message 3 and onActivityResult
     * show the multi-passenger adapter instead of the single-passenger one.
     */
    private ArrayList<UserPassen.InfoBean> mlistxs = new ArrayList<UserPassen.InfoBean>();
    private TextView mstart, mend, mmeoney, mtime_out, mtxt_per_zong, mreserve_price, txt_jifeng, txt_zongjifeng, reserve_hjmoney;
    private AutoRelativeLayout fancheng;//返程
    private Button msubpay;//提交支付
    private ImageView back_out, dianhua;

    private ReserveAdapter mReserveAdapter;
    private PerReserveAdapter mPerReserveAdapter;
    private CheckBox checkbox_btn, checkbox_fan;
    private PopupWindow popupWindow;
    private LinearLayout zz;
    /**
     * Route rows parsed in message 3; every later step reads only index 0 and assumes message 3
     * has set this list.
     */
    private List<Route1.InfoBean> info;
    private AutoLinearLayout maddper;
    private RequestMesh requestMesh = new RequestMesh();
    /**
     * userid is the route's own passenger id, passed to ChooPerActivity; id is the route id from
     * the "route" extra and is sent as lineid.
     */
    private String phone, id, token, lianxi,userid;
    /**
     * The current total the user owes before points, in the same units as jia. It stays null until
     * message 3 arrives, which is why the points, return and submit handlers return early on null.
     */
    private Double zongjia;
    /**
     * Static fields, so they are shared by every instance of this screen and keep their values
     * after it closes. bili is the ratio (points = money / bili), jia is the one-way price and jie
     * is the route's integral value, shown as the total coins.
     */
    private static String bili,jia,jie;
    /**
     * haf and pric are the half and full amounts read from getHalfPrice1 and getPrice1. mm is the
     * return-leg amount (pric times the passenger count) that the return toggle adds or removes.
     * zp is the fare total before any return.
     */
    private double haf,pric,mm,zp;
    private ListView reserve_person;
    private ArrayList<QuanBan> mQuanBans = new ArrayList<>();
    /**
     * Half-fare price used when a passenger switches to half fare. It is set only in the
     * single-passenger branch of message 3.
     */
    private static String banprice;
    private AutoRelativeLayout txt_jif_check;
    /**
     * Request code passed to requestPermissions for CALL_PHONE.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        // The "token" and "route" extras must be set by the launching screen; id goes out as
        // lineid in getPerson.
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        id = intent.getStringExtra("route");
        // Only starts the ratio request. The route request is chained from message 1, so the fare
        // math never runs before bili is set.
        getBili();//获得积分比例
        bindView();
        getPhone();
    }
    /*
     * 获得积分比例
     *  */
    private void getBili() {
        // POST with no body; a reply whose status is "succeed" must carry an "integral" field with
        // the ratio as a string.
        String url = URLS.POST + URLS.integralconfig;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseInfo.result.toString());
                            // Any other status shows the server's "message" as a toast and stops
                            // the chain, so getPerson is never called and the fares stay empty.
                            if (jsonObject.getString("status").equals("succeed")) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = jsonObject.getString("integral");
                                mHandler.sendMessage(message);
                            } else {
                                Toast.makeText(ReserveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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

    /*
     * 实例化控件
     *  */
    private void bindView() {
        // Every clickable view here is routed to onClick. That includes the return row and the
        // points row, not their checkboxes; those handlers flip the checkboxes themselves.
        fancheng = (AutoRelativeLayout) findViewById(R.id.fancheng);//返程
        txt_jif_check = (AutoRelativeLayout) findViewById(R.id.txt_jif);//使用积分
        maddper = (AutoLinearLayout) findViewById(R.id.add_person);//添加乘车人

        msubpay = (Button) findViewById(R.id.submit_pay);//提交支付
        mstart = (TextView) findViewById(R.id.start_txt);//起始地
        mend = (TextView) findViewById(R.id.end_txt);//到达地
        mmeoney = (TextView) findViewById(R.id.money);//金额
        mtime_out = (TextView) findViewById(R.id.time_out);//出发时间
        back_out = (ImageView) findViewById(R.id.back_out);
        dianhua = (ImageView) findViewById(R.id.dianhua);

        //注册点击事件
        back_out.setOnClickListener(this);
        maddper.setOnClickListener(this);
        txt_jif_check.setOnClickListener(this);
        msubpay.setOnClickListener(this);
        dianhua.setOnClickListener(this);
        fancheng.setOnClickListener(this);

        reserve_person = (ListView) findViewById(R.id.reserve_person);//乘车人列表
        mtxt_per_zong = (TextView) findViewById(R.id.txt_per_zong);//乘车人共几人
        mreserve_price = (TextView) findViewById(R.id.reserve_price);//车票金额
        txt_jifeng = (TextView) findViewById(R.id.txt_jifeng);//需要积分多少
        txt_zongjifeng = (TextView) findViewById(R.id.txt_zongjifeng);//总积分
        reserve_hjmoney = (TextView) findViewById(R.id.reserve_hjmoney);//合计
        checkbox_btn = (CheckBox) findViewById(R.id.checkbox_btn);
        checkbox_fan = (CheckBox) findViewById(R.id.checkbox_fan);//返程
    }

    /*
  * 获得乘车人信息
  *  */
    private void getPerson() {
        // The token saved for the user is sent here, not the "token" extra read in onCreate.
        RequestMesh mesh = new RequestMesh();
        UserInfo userInfo = mesh.getUserInfo(getApplicationContext());//获得用户信息
        String url = URLS.POST + URLS.Line1;
        RequestParams params = new RequestParams();
        params.addBodyParameter("lineid", id);
        params.addBodyParameter("token", userInfo.token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // The raw body is forwarded unparsed; message 3 decodes it with Gson into
                        // Route1.
                        Log.e("jifeng", responseInfo.result.toString());
                        Message message = new Message();
                        message.what = 3;
                        message.obj = responseInfo.result.toString();
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure", msg.toString());
                    }
                }

        );
    }

    /**
     * Created on the main thread while the activity is built, so each message is handled on that
     * thread after onCreate has bound the views. Case 1 stores the ratio and fetches the route,
     * case 2 leaves for the trips screen after a points-only payment, and case 3 lays out the
     * fares.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Kept as a string and parsed with Double.valueOf at each use; a non-numeric
                    // value would throw later, not here.
                    bili = (String) msg.obj;
                    // The route is fetched only now, so that case 3 can divide by bili.
                    getPerson();
                    break;
                case 2://支付成功  跳转到行程页面
                    Toast.makeText(ReserveActivity.this, "付款成功", Toast.LENGTH_SHORT).show();
                    Intent xcintent = new Intent(ReserveActivity.this, XCYSActivity.class);
                    xcintent.putExtra("title", "我的行程");
                    startActivity(xcintent);
                    finish();
                    break;
                case 3:
                    Gson gson = new Gson();
                    String s = (String) msg.obj;
                    Route1 mroute = gson.fromJson(s, Route1.class);
                    info = mroute.getInfo();
                    // An empty or missing info list means the server gave no route; its message is
                    // shown and nothing else in the screen is filled.
                    if (info == null || info.isEmpty()) {//线路信息未得到
                        Toast.makeText(ReserveActivity.this, mroute.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mstart.setText(info.get(0).getBase());//起始地
                    mend.setText(info.get(0).getDestination());//到达地
                    jia=info.get(0).getPrice();
                    jie=info.get(0).getIntegral();
                    // Parsed at once, so a missing half or full amount in the reply throws here.
                    haf=Double.valueOf(info.get(0).getHalfPrice1());
                    pric=Double.valueOf(info.get(0).getPrice1());
                    mmeoney.setText(mRequestMesh.getDoubles(info.get(0).getPrice()) + "元");//金额
                    mtime_out.setText(info.get(0).getDate() + "   " + info.get(0).getTime() + "出发");//出发时间
                    // This branch runs when passengers were already chosen before the route
                    // arrived; otherwise the route's own passenger becomes the single rider.
                    if(mlistxs.size()!=0){
                        txt_zongjifeng.setText("(总金币" + requestMesh.getDoubles(info.get(0).getIntegral().toString()) + ")");//总积分
                        mReserveAdapter = new ReserveAdapter(mlistxs, ReserveActivity.this);
                        // Example: jia "30" with two passengers gives zp = 60.0, shown raw, e.g.
                        // "￥60.0元".
                        zp=Double.valueOf(jia)*mlistxs.size();
                        reserve_person.setAdapter(mReserveAdapter);//多个乘车人的适配器
                        mReserveAdapter.notifyDataSetChanged();
                        mtxt_per_zong.setText("共计" + mlistxs.size() + "人");//共计几人
                        mreserve_price.setText("￥"+zp+"元");//乘车费用
                        reserve_hjmoney.setText("￥"+zp+"元");//乘车费用

                        zongjia = Double.valueOf(jia) * mlistxs.size();
                        // Points needed = fare / ratio; for example zp 60 and bili "10" give
                        // "6.0". The text is later parsed back as a number, so it must stay
                        // numeric.
                        txt_jifeng.setText("" + zp / Double.valueOf(bili));//需要使用的积分
                        mm= pric*mQuanBans.size();
                        // Multiplying both sides by bili leaves the result unchanged when bili is
                        // positive, so this compares the needed points with jie.
                        if(Double.valueOf(bili)*Double.valueOf(txt_jifeng.getText().toString())<= Double.valueOf(bili)*Double.valueOf(jie)){//需要积分不超过总积分时积分可用
                            txt_jif_check.setClickable(true);
                        }else{
                            txt_jif_check.setClickable(false);
                        }
                    }else{
                        // Saved so that add_person can tell ChooPerActivity which passenger the
                        // route was booked for.
                        userid=info.get(0).getPassengerid();
                        banprice=info.get(0).getHalfPrice();
                        txt_zongjifeng.setText("(总金币" + requestMesh.getDoubles(info.get(0).getIntegral().toString()) + ")");//总积分
                        // Flag "1" marks full fare and "0" half fare (see OnpriceChange). This
                        // entry supplies the single passenger's id to the order.
                        QuanBan quanban = new QuanBan(info.get(0).getPassengerid(), "1");
                        mQuanBans.add(quanban);
                        mtxt_per_zong.setText("共计1人");//共计几人
                        mPerReserveAdapter = new PerReserveAdapter(info,ReserveActivity.this);
                        reserve_person.setAdapter(mPerReserveAdapter);//单个乘车人的适配器
                        zongjia = Double.valueOf(info.get(0).getPrice())*mQuanBans.size(); //总车费
                        // The info size is used as the passenger count here, while zongjia uses
                        // the mQuanBans size; both are 1 when only this message has run.
                        zp=Double.valueOf(info.get(0).getPrice())*info.size(); //总车费
                        mm= pric*mQuanBans.size();
                        // The points row can be clicked only when fare / ratio does not exceed the
                        // route's integral value, for example 60 / 10 = 6 against 10.
                        if ((zp)/Double.valueOf(bili)<=Double.valueOf(info.get(0).getIntegral().toString())) {
                            txt_jif_check.setClickable(true);
                        } else {
                            txt_jif_check.setClickable(false);
                        }
                        mreserve_price.setText("￥"+requestMesh.getDoubles(zp+"")+"元");                    //车票费用
                        reserve_hjmoney.setText("￥"+requestMesh.getDoubles(zp+"")+"元");
                        // The required points are formatted through getDoubles here, while the
                        // multi-passenger branch shows the raw double.
                        txt_jifeng.setText(requestMesh.getDoubles(zp/Double.valueOf(bili)+""));           //使用积分
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                finish();
                break;
            case R.id.add_person://添加乘车人
                // The old selection is dropped before picking. onActivityResult replaces the list
                // only when the result carries "succeed", so a cancelled pick leaves the list
                // empty.
                mlistxs.clear();
                Intent intent = new Intent(this, ChooPerActivity.class);
                intent.putExtra("userid",userid);
                // Request code 3 is not checked in onActivityResult; any result with the "succeed"
                // extra is treated as a passenger list.
                startActivityForResult(intent,3);
                break;
            case R.id.dianhua:
                // The phone number comes from getPhone's separate request, so the dialog opens
                // only after that reply has arrived.
                if (phone != null) {
                    initWindow();
                }
                break;
            case R.id.txt_jif://使用积分
                // Points can be toggled only after message 3 has set zongjia.
                if (zongjia == null) break;//线路信息未到

                // Checked against the current total, so an active return leg counts too. Example:
                // zongjia 120, bili 10, integral 10 gives 12 > 10, so a "积分不足" toast and no
                // change.
                if (zongjia/ Double.valueOf(bili)>Double.valueOf(info.get(0).getIntegral().toString())) {
                    Toast.makeText(ReserveActivity.this, "积分不足", Toast.LENGTH_SHORT).show();
                }else{
                    // Both return states toggle the same way. Checking the points box makes the
                    // payable amount zongjia minus points times bili.
                    if (checkbox_fan.isChecked()) {//点击返程
                        if (checkbox_btn.isChecked()) { //点击积分
                            checkbox_btn.setChecked(false);
                            reserve_hjmoney.setText("￥" + requestMesh.getDoubles(""+zongjia) + "元");
                            mreserve_price.setText("￥" + requestMesh.getDoubles(""+zongjia) + "元");
                        } else {
                            checkbox_btn.setChecked(true);
                            // Because txt_jifeng holds zongjia / bili, this is about zero: 60 -
                            // 6.0 * 10 = 0.0.
                            reserve_hjmoney.setText("￥" + requestMesh.getDoubles(""+(zongjia - Double.valueOf(txt_jifeng.getText().toString())*Double.valueOf(bili))) + "元");
                            mreserve_price.setText("￥" + requestMesh.getDoubles(""+(zongjia - Double.valueOf(txt_jifeng.getText().toString())*Double.valueOf(bili))) + "元");
                        }
                    } else {
                        if (checkbox_btn.isChecked()) {
                            checkbox_btn.setChecked(false);
                            reserve_hjmoney.setText("￥" + requestMesh.getDoubles(""+zongjia) + "元");
                            mreserve_price.setText("￥" + requestMesh.getDoubles(""+zongjia) + "元");
                        } else {
                            checkbox_btn.setChecked(true);
                            reserve_hjmoney.setText("￥" + requestMesh.getDoubles(""+(zongjia - Double.valueOf(txt_jifeng.getText().toString())*Double.valueOf(bili))) + "元");
                            mreserve_price.setText("￥" + requestMesh.getDoubles(""+(zongjia - Double.valueOf(txt_jifeng.getText().toString())*Double.valueOf(bili))) + "元");
                        }
                    }
                }
              


                break;
            case R.id.fancheng:
                // The return leg toggles between adding and removing mm, and the box is set by
                // code only after the change has gone through.
                if (zongjia == null) break;
                if (checkbox_fan.isChecked()) {
                    // Removing the return leg: 120 - 60 = 60, then the points label is recomputed
                    // as 60 / 10.
                    zongjia = zongjia - mm;//减去返程后的总费用
                    txt_jifeng.setText(requestMesh.getDoubles((zongjia / Double.valueOf(bili))+""));//需要使用的积分
                    if (checkbox_btn.isChecked()) {
                        reserve_hjmoney.setText("￥0.0元");
                        mreserve_price.setText("￥0.0元");
                    }else{
                        // Prints the raw double without getDoubles, unlike the adding branch.
                        reserve_hjmoney.setText("￥" + zongjia + "元");
                        mreserve_price.setText("￥" + zongjia + "元");
                    }
                    checkbox_fan.setChecked(false);
                } else {
                    zongjia = zongjia + mm;//加上返程后的总费用
                    if (checkbox_btn.isChecked()) {
                        // When points are in use, the larger total must still be covered by the
                        // integral value.
                        if (zongjia / Double.valueOf(bili)>Double.valueOf(info.get(0).getIntegral().toString())) {
                            Toast.makeText(ReserveActivity.this, "积分不足", Toast.LENGTH_SHORT).show();
                            // The added amount is taken back and the break skips setChecked(true),
                            // so the return box stays off and the labels are left as they were.
                            zongjia = zongjia - mm;//撤回返程费用
                            break;
                        }else{
                            reserve_hjmoney.setText("￥0.0元");
                            mreserve_price.setText("￥0.0元");
                        }
                    }else{
                        reserve_hjmoney.setText("￥" + requestMesh.getDoubles(""+zongjia) + "元");
                        mreserve_price.setText("￥" + requestMesh.getDoubles(""+zongjia) + "元");
                    }
                    // Marked only after the total and labels have been updated; the points label
                    // follows the new total.
                    checkbox_fan.setChecked(true);
                    txt_jifeng.setText(requestMesh.getDoubles((zongjia / Double.valueOf(bili))+""));//需要使用的积分
                }
                break;
            case R.id.submit_pay://提交支付  跳入支付方式页面
                if (zongjia == null) break;
                // Points mode sends the points figure and flag "1"; otherwise it sends "0" points
                // with flag "2". The third argument is tp, "1" for a round trip.
                if (checkbox_btn.isChecked()) {       //如果为选中   则提交需要支付为0 上传积分
                    // The points shown are checked again against the route's integral value; if
                    // they exceed it, no order is sent and no message appears.
                    if(Double.valueOf(bili)*Double.valueOf(txt_jifeng.getText().toString())<=Double.valueOf(bili)*Double.valueOf(info.get(0).getIntegral())){
                        //使用的积分合适时才能注单
                        Log.e("jif",txt_jifeng.getText().toString());
                        if(checkbox_fan.isChecked()){
                            getOrder(txt_jifeng.getText().toString(),"1","1");
                        }else{
                            getOrder(txt_jifeng.getText().toString(),"1","0");
                        }

                    }
                } else {
                    if(checkbox_fan.isChecked()){
                        getOrder("0","2","1");
                    }else{
                        getOrder("0","2","0");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the service phone in a focusable popup centered on the decor view. The window is
     * dimmed to 0.5 and restored to 1 when the popup is dismissed.
     */
    private void initWindow() {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.layout_pop, null, false);
        TextView phonetxt = (TextView) popupWindow_view.findViewById(R.id.phone);
        phonetxt.setText(phone);
        View v = getWindow().getDecorView();
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        setBackgroundAlpha(0.5f);
        // A background drawable is set along with setOutsideTouchable so that a touch outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);

            }
        });
        // The call row inside the popup shares the dianhua id with the activity's phone icon, but
        // it is looked up in the popup's own view.
        zz = (LinearLayout) popupWindow_view
                .findViewById(R.id.dianhua);
        zz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jiancha();
            }
        });

    }

    /**
     * Without CALL_PHONE both branches only request the permission, and no call is placed on that
     * tap; once it is granted, a tap dials the stored number straight away with ACTION_CALL.
     */
    private void jiancha() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            Intent dhintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            // This permission check is repeated just before the call intent is started.
            if (ActivityCompat.checkSelfPermission(ReserveActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(dhintent);
            }
        }
    }

    /**
     * Changes the alpha of the whole activity window, which dims the content behind the popup.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);

    }

    /*
          * 初始电话
          *  */
    private void getPhone() {
        // On "succeed" the reply's "phone" is stored; until then, or after a failure, phone stays
        // null and the phone icon does nothing.
        String url = URLS.POST + URLS.kfphone;

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseInfo.result.toString());
                            if (jsonObject.getString("status").equals("succeed")) {
                                phone = jsonObject.getString("phone");
                            } else {
                                Toast.makeText(ReserveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
     * 注单接口
     */
    private void getOrder(String integral,final String jfzugou,String tp) {
        // Builds "id,flag" pairs joined by "&", with no trailing separator. Example: passengers 7
        // full and 9 half give "7,1&9,0".
        String lianxiren = "";
        RequestMesh requestMesh = new RequestMesh();
        UserInfo userInfo = requestMesh.getUserInfo(this);
        for (int i = 0; i < mQuanBans.size(); i++) {
            if (i == mQuanBans.size() - 1) {
                lianxiren = lianxiren + mQuanBans.get(i).getId() + "," + mQuanBans.get(i).getQuanorban();
            } else {
                lianxiren = lianxiren + mQuanBans.get(i).getId() + "," + mQuanBans.get(i).getQuanorban() + "&";
            }
        }
        String url = URLS.POST + URLS.Order;
        RequestParams params = new RequestParams();
        params.addBodyParameter("LineNameID", info.get(0).getLineNameId());
        params.addBodyParameter("LineID", info.get(0).getId());
        params.addBodyParameter("token", userInfo.token);
        params.addBodyParameter("integral", integral);//使用的积分
        // Location is always sent as 0,0.
        params.addBodyParameter("Lat", "0");
        params.addBodyParameter("Long", "0");
        params.addBodyParameter("lianxiren", lianxiren);//乘车人ID,全票或半票&…
        params.addBodyParameter("tp", tp);//是否是往返 1往返   0不是往返
        Log.e("lianxire", lianxiren);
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
                                // Flag "1" means points paid the whole order, so message 2 goes
                                // straight to the trips screen. Otherwise each id in the reply's
                                // info array opens ChooePayActivity.
                                if(jfzugou.equals("1")){
                                    Message message=new Message();
                                    message.what=2;
                                    mHandler.sendMessage(message);
                                }else{
                                    JSONArray jsonArray=jsonObject.getJSONArray("info");

                                    // One payment screen is started for each returned order id, so
                                    // a reply with two ids opens two screens.
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject object=(JSONObject)jsonArray.get(i);
                                        String id=object.getString("id");
                                        Intent payintent=new Intent(ReserveActivity.this,ChooePayActivity.class);
                                        payintent.putExtra("id",id);
                                        startActivity(payintent);
                                    }
                                }


                            } else {
                                Toast.makeText(ReserveActivity.this, jsonObject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure", msg.toString());
                    }
                }

        );
    }

    /*
  * 获得传递过来的乘车人
  *  */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with the extra "succeed" equal to "succeed" is used; any other result
        // keeps the current (possibly cleared) state.
        if(data != null && "succeed".equals(data.getStringExtra("succeed"))){
            Bundle bundle = data.getExtras();
            mlistxs.clear();
            mQuanBans.clear();
            // The list is replaced by the deserialized one, and every chosen passenger starts at
            // full fare, flag "1".
            mlistxs = (ArrayList<UserPassen.InfoBean>) bundle.getSerializable("mtruelist");
            for (UserPassen.InfoBean zz : mlistxs) {
                QuanBan quanban = new QuanBan(zz.getId(), "1");
                mQuanBans.add(quanban);
            }
            mReserveAdapter = new ReserveAdapter(mlistxs, ReserveActivity.this);
            // Totals are rebuilt from scratch: two passengers at jia 30 with pric 30 give zp 60
            // and mm 60. jia, pric and bili must already be set by messages 1 and 3.
            zp=Double.valueOf(jia)*mlistxs.size();
            mm= pric*mQuanBans.size();
            reserve_person.setAdapter(mReserveAdapter);//多个乘车人的适配器
            mReserveAdapter.notifyDataSetChanged();
            mtxt_per_zong.setText("共计" + mlistxs.size() + "人");//共计几人
            mreserve_price.setText("￥" + zp+ "元"); //车票费用
            zongjia = Double.valueOf(jia)*mlistxs.size();
            txt_jifeng.setText("" + zp / Double.valueOf(bili));//使用积分数量
            reserve_hjmoney.setText("￥"+zp+"元");
            // Both boxes are cleared because zongjia no longer includes a return leg or points.
            checkbox_btn.setChecked(false);
            checkbox_fan.setChecked(false);
            // Uses jie, so it depends on message 3 having run.
            if(Double.valueOf(bili)*Double.valueOf(txt_jifeng.getText().toString())<=Double.valueOf(bili)*Double.valueOf(jie)){//需要积分不超过总积分时积分可用
                txt_jif_check.setClickable(true);
            }else{
                txt_jif_check.setClickable(false);
            }
        }
    }

    @Override
    public void OnpriceChange(int position, int quanorban) {
        switch (quanorban){
            case 0:
                mQuanBans.get(position).setQuanorban("0");
                if (checkbox_fan.isChecked()) {//点击返程
                    // With the return leg active, mm is taken out first, adjusted, then added
                    // back, so the total follows the new return amount.
                    zongjia = zongjia - mm;//减去单次返程的金额
                    // Example: pric 30, haf 15, mm 60 gives 45; jia 30, banprice 15 and zongjia 60
                    // give 45.
                    mm=mm-Double.valueOf(pric)+Double.valueOf(haf);//改变后的返程金额
                    zongjia = zongjia-Double.valueOf(jia)+Double.valueOf(banprice);//改变后的车票金额
                    zongjia = zongjia+mm;//改变后的总金额
                }else{
                    // Without a return leg only mm is kept up to date, ready for a later return
                    // toggle.
                    mm=mm-Double.valueOf(pric)+Double.valueOf(haf);//改变后的返程金额
                    zongjia = zongjia-Double.valueOf(jia)+Double.valueOf(banprice);//改变后的车票金额
                }
                txt_jifeng.setText(requestMesh.getDoubles((zongjia / Double.valueOf(bili))+""));//需要使用的积分

                // Equivalent to zongjia / bili <= jie when bili is positive. If it fails, points
                // mode is switched off so the labels below show the full total.
                if(Double.valueOf(bili)*Double.valueOf((zongjia / Double.valueOf(bili)))<=Double.valueOf(bili)*Double.valueOf(jie)){
                    txt_jif_check.setClickable(true);
                }else{
                    checkbox_btn.setChecked(false);
                    txt_jif_check.setClickable(false);
                }
                if(checkbox_btn.isChecked()){
                    reserve_hjmoney.setText("￥"+requestMesh.getDoubles(""+(zongjia-(Double.valueOf(txt_jifeng.getText().toString())*Double.valueOf(bili))))+"元");
                    mreserve_price.setText("￥"+requestMesh.getDoubles(""+(zongjia-(Double.valueOf(txt_jifeng.getText().toString())*Double.valueOf(bili))))+"元");
                }else{
                    reserve_hjmoney.setText("￥"+requestMesh.getDoubles(zongjia+"")+"元");
                    mreserve_price.setText("￥"+requestMesh.getDoubles(zongjia+"")+"元");
                }
                break;
            case 1:
                // Mirrors the half-fare case, swapping the half amounts back for the full ones.
                mQuanBans.get(position).setQuanorban("1");
                if (checkbox_fan.isChecked()) {//点击返程
                    zongjia = zongjia - mm;//减去单次返程的金额
                    // Example: mm 45 - 15 + 30 = 60, restoring the full-fare return amount.
                    mm=mm-Double.valueOf(haf)+Double.valueOf(pric);//改变后的返程金额
                    zongjia = zongjia-Double.valueOf(banprice)+Double.valueOf(jia);//改变后的车票金额
                    zongjia = zongjia+mm;//改变后的总金额
                }else{
                    mm=mm-Double.valueOf(haf)+Double.valueOf(pric);//改变后的返程金额
                    zongjia = zongjia-Double.valueOf(banprice)+Double.valueOf(jia);//改变后的车票金额
                }
                // Same recompute and label update as the half-fare case, using the restored total.
                txt_jifeng.setText(requestMesh.getDoubles((zongjia / Double.valueOf(bili))+""));//需要使用的积分
                if(Double.valueOf(bili)*Double.valueOf((zongjia / Double.valueOf(bili)))<=Double.valueOf(bili)*Double.valueOf(jie)){
                    txt_jif_check.setClickable(true);
                }else{
                    checkbox_btn.setChecked(false);
                    txt_jif_check.setClickable(false);
                }
                if(checkbox_btn.isChecked()){
                    reserve_hjmoney.setText("￥"+requestMesh.getDoubles(""+(zongjia-(Double.valueOf(txt_jifeng.getText().toString())*Double.valueOf(bili))))+"元");
                    mreserve_price.setText("￥"+requestMesh.getDoubles(""+(zongjia-(Double.valueOf(txt_jifeng.getText().toString())*Double.valueOf(bili))))+"元");
                }else{
                    reserve_hjmoney.setText("￥"+requestMesh.getDoubles(zongjia+"")+"元");
                    mreserve_price.setText("￥"+requestMesh.getDoubles(zongjia+"")+"元");
                }
                break;
        }
    }
}
