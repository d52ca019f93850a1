/*
 * Shows the user's orders and a customer-service phone popup. getData posts the stored token to
 * the order-info endpoint and sets the parsed list into the ListView through a new HWYSAdapter.
 * getPhone separately fills the phone field, which the popup opened from the login_in image
 * displays and dials. The adapter receives this activity, which implements SetOnGropLinister.
 * OnGrpLinister opens a QR-code, payment or evaluation screen for an order id, and Ontuikuan posts
 * an order update and greys out the tapped TextView on success. Both requests run from onCreate
 * and again from onResume, so phone and the list are refreshed whenever the screen returns to the
 * foreground.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.GroupBean;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Countes.SetOnGropLinister;
import dorbedor.myapplication.R;
import dorbedor.myapplication.adapter.HWYSAdapter;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HWYSActivity extends AppCompatActivity implements SetOnGropLinister {
    private ListView mListView;
    private HWYSAdapter mHWYSAdapter;
    private ImageView mback;
    /**
     * Written only by the getPhone success callback and read when the popup is built. It stays
     * null until the first successful response.
     */
    private String phone;
    private PopupWindow popupWindow;
    private LinearLayout dianhua;
    private ImageView dadianh;
    /**
     * Holds the most recent order list that the server reported as successful. Each successful
     * getData replaces it.
     */
    private List<GroupBean.InfoBean> info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hwys);
        mListView=(ListView)findViewById(R.id.lv_main);
        mback=(ImageView)findViewById(R.id.back_out);
        dadianh=(ImageView)findViewById(R.id.login_in);

            // Android calls onResume right after onCreate, which repeats these two requests. On
            // first launch each request is therefore sent twice, and the adapter may be set twice,
            // in whichever order the responses arrive.
            getData();
        getPhone();

        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        dadianh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWindow();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up and listeners set again on every resume. The refetch means that
        // coming back from the payment or evaluation screens shows the server's current order
        // list.
        mListView=(ListView)findViewById(R.id.lv_main);
        mback=(ImageView)findViewById(R.id.back_out);
        dadianh=(ImageView)findViewById(R.id.login_in);
        getData();
        getPhone();
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        dadianh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWindow();

            }
        });

    }

    //popwindow 窗口
    private void initWindow() {
        //首先获得视图
        View popupWindow_view = getLayoutInflater().inflate(R.layout.layout_pop,null,false);
        // Each call inflates a fresh layout and builds a new PopupWindow. The popupWindow field
        // only keeps the latest one.
        TextView phonetxt=(TextView)popupWindow_view.findViewById(R.id.phone);
        // Shows whatever phone holds at this moment, so the number is blank if getPhone has not
        // succeeded yet.
        phonetxt.setText(phone);
        View v = getWindow().getDecorView();
        popupWindow=new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //设置外部是否可点
        popupWindow.setOutsideTouchable(true);
        // Dims the whole activity window to half opacity. The dismiss listener below sets it back
        // to 1, so the dim lifts only when this popup is dismissed, whether by an outside touch,
        // the back key or code.
        setBackgroundAlpha(0.5f);
        //这里点击返回键也能消失popupwindow
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        //弹出的位置是本页面窗口的中间
        popupWindow.showAtLocation(v, Gravity.CENTER,0,0);
        //消失之后，恢复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        dianhua = (LinearLayout)popupWindow_view.findViewById(R.id.dianhua);
        dianhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐式意图
                Intent dhintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                // CALL_PHONE is a runtime permission. When it is missing, the permission is
                // requested with request code 1 and the method returns without dialing, so the
                // user has to tap again after granting it.
                if (ActivityCompat.checkSelfPermission(HWYSActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HWYSActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                startActivity(dhintent);

            }
        });
    }

    //设置背景透明度的方法
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha ranges from 0 (transparent) to 1 (opaque) and applies to the activity's own
        // window, not to the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void getPhone() {
        // Sent as a POST with no body parameters. A success reply is expected to carry "status"
        // equal to "succeed" plus a "phone" string.
        String url=URLS.POST + URLS.kfphone ;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,

                new RequestCallBack<String>(){

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject=new JSONObject(responseInfo.result.toString());
                            String status=jsonObject.getString("status");
                            // Any other status shows the server's "message". If a key the code
                            // reads is absent, getString throws a JSONException, which is printed,
                            // and phone keeps its previous value.
                            if (status.equals("succeed")){
                                phone=jsonObject.getString("phone");

                            }else {
                                Toast.makeText(HWYSActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network failures are only logged, so phone keeps its earlier value,
                        // which may be null.
                        Log.e("onFailure", msg.toString());
                    }
                }
        );
    }

    public void getData() {
        String url = URLS.POST + URLS.orderinfo;

        RequestMesh mesh=new RequestMesh();
        // The token comes from user info stored locally by RequestMesh and identifies the user to
        // the server.
        UserInfo userInfo = mesh.getUserInfo(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",userInfo.token);
        // tp is always sent as "1" from this screen.
        params.addBodyParameter("tp","1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,

                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());
                        Gson gson = new Gson();
                        // Gson maps the whole response body onto GroupBean, whose status, info and
                        // message fields are read below.
                        GroupBean  groupBean = gson.fromJson(responseInfo.result.toString(),GroupBean.class);
                        if (groupBean.getStatus().toString().equals("succeed")){
                            info = groupBean.getInfo();
                            // A new adapter is built on every success instead of updating the old
                            // one. Passing this activity lets the rows reach the SetOnGropLinister
                            // callbacks.
                            mHWYSAdapter=new HWYSAdapter(info,HWYSActivity.this);
                            mListView.setAdapter(mHWYSAdapter);

                        }else{

                            Toast.makeText(HWYSActivity.this,groupBean.getMessage().toString(),Toast.LENGTH_SHORT).show();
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
    public void OnGrpLinister(String id, String title) {
        if(title.equals("二维码")){
            Intent intent=new Intent(this,TwoCodeActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }else if(title.equals("支付")){
            Intent intent1=new Intent(this,ChooePayActivity.class);
            intent1.putExtra("id",id);
            startActivity(intent1);
        }else if(title.equals("评价")){
            Intent intent2=new Intent(this,EvaluateActivity.class);
            intent2.putExtra("id",id);
            startActivity(intent2);
        }


    }

    @Override
    public void Ontuikuan(String id, String tp, String peo, TextView view) {
        // Passes the row's values and its TextView straight through, so the view can be restyled
        // once the server replies.
        updateOrder(id,tp,peo,view);
    }
    //退款
    private void updateOrder(String id,String tp,String peo,final TextView v) {
        // Posts token, orderid, tp and peo unchanged to the order-update endpoint.
        String url=URLS.POST + URLS.Getorderupdate;
        RequestMesh requestMesh=new RequestMesh();
        UserInfo userInfo=requestMesh.getUserInfo(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",userInfo.token );
        params.addBodyParameter("orderid", id);
        params.addBodyParameter("tp", tp);
        params.addBodyParameter("peo", peo);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,

                new RequestCallBack<String>(){

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());

                        try {
                            JSONObject jsonObject=new JSONObject(responseInfo.result.toString());
                            String status=jsonObject.getString("status");
                            // Only the status "error" is treated as failure. Every other status
                            // value counts as success and restyles the button.
                            if(status.equals("error")){
                                Toast.makeText(HWYSActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                            }else {
                                // The view is grey with white text and disabled, so that row's
                                // button cannot send the same update again. v is final so this
                                // callback can use it.
                                v.setTextColor(Color.parseColor("#ffffff"));
                               v.setBackgroundColor(Color.parseColor("#757575"));
                                v.setEnabled(false);

                                // The server's message is shown in both branches.
                                Toast.makeText(HWYSActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure", msg.toString());
                    }
                }
        );
    }
}
