/*
 * Loads the signed-in user's orders from the server and shows them as groups in an expandable
 * list, loading again each time the screen resumes. getData posts the stored token and parses the
 * reply with Gson. On success it hands the list to mHandler as message 1, which builds a fresh
 * XCYSAdapter. The activity passes itself to that adapter and implements the listener methods that
 * toggle a group, open another screen for an order, and send an order update that reloads the list
 * once accepted. Leaving by the back button or the back key starts MainActivity and finishes this
 * screen.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.GroupBean;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Countes.SetOnFlagClickListener;
import dorbedor.myapplication.Countes.SetOnGropLinister;
import dorbedor.myapplication.MainActivity;
import dorbedor.myapplication.R;
import dorbedor.myapplication.adapter.XCYSAdapter;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XCYSActivity extends AppCompatActivity implements SetOnFlagClickListener, View.OnClickListener, SetOnGropLinister {

    private ExpandableListView mExpandableListView;
    private XCYSAdapter              XCYSadapter;
    private PopupWindow              popupWindow;
    private LinearLayout             dianhua;
    /**
     * Handle of the latest list request only; each getData call overwrites it, and onDestroy
     * cancels whatever it holds then.
     */
    HttpHandler<String>              send;
    /**
     * Last list received with a "succeed" status; the same list is also passed to the handler as
     * the message object.
     */
    private List<GroupBean.InfoBean> info;
    private ImageView                back;
    private TextView                 txttitle;
    private ImageView                login_in;
    /**
     * Screen title from the launching intent's "title" extra; it is compared with "我的行程" to decide
     * whether the login_in icon and its popup are available.
     */
    private String                   title;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * list view. Only message code 1 is handled, and it carries a List<GroupBean.InfoBean> as obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<GroupBean.InfoBean> infos = (List<GroupBean.InfoBean>) msg.obj;
                    // A new adapter replaces the old one on every load instead of updating it in
                    // place.
                    XCYSadapter = new XCYSAdapter(XCYSActivity.this, infos);
                    mExpandableListView.setAdapter(XCYSadapter);
                    XCYSadapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcys);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        mExpandableListView = (ExpandableListView) findViewById(R.id.lv_main);
        bindView();
        txttitle.setText(title);
        // Both branches give the list no group indicator and the shape5 child divider, then start
        // a load. Only the "我的行程" title also hides the login_in icon, so that screen offers no
        // popup.
        if (title.equals("我的行程")) {
            login_in.setVisibility(View.GONE);
            mExpandableListView.setGroupIndicator(null);
            Drawable childDivider = getResources().getDrawable(R.drawable.shape5);
            mExpandableListView.setChildDivider(childDivider);
            getData();
        } else {
            mExpandableListView.setGroupIndicator(null);
            Drawable childDivider = getResources().getDrawable(R.drawable.shape5);
            mExpandableListView.setChildDivider(childDivider);
            getData();
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first start the list is requested twice.
        // Later it reloads whenever the user returns from any screen opened here.
        super.onResume();
        if (title.equals("我的行程")) {
            login_in.setVisibility(View.GONE);
            mExpandableListView.setGroupIndicator(null);
            Drawable childDivider = getResources().getDrawable(R.drawable.shape5);
            mExpandableListView.setChildDivider(childDivider);
            getData();
        } else {
            mExpandableListView.setGroupIndicator(null);
            Drawable childDivider = getResources().getDrawable(R.drawable.shape5);
            mExpandableListView.setChildDivider(childDivider);
            getData();
        }
    }

    /**
     * The request body is the stored token with tp fixed to "0". The result arrives asynchronously
     * through the callback, so nothing is returned here.
     */
    private void getData() {
        String url = URLS.POST + URLS.orderinfo;

        RequestMesh mRequestMesh = new RequestMesh();
        UserInfo mUserInfo = mRequestMesh.getUserInfo(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", mUserInfo.token);
        params.addBodyParameter("tp", "0");
        HttpUtils http = new HttpUtils();
        send = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                Gson gson = new Gson();
                GroupBean mGroupBean = gson.fromJson(responseInfo.result.toString(), GroupBean.class);
                // Any status other than "succeed" shows the server's message and leaves the
                // current list as it is.
                if (mGroupBean.getStatus().toString().equals("succeed")) {
                    info = mGroupBean.getInfo();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = info;
                    mHandler.sendMessage(message);
                } else {
                    Toast.makeText(XCYSActivity.this, mGroupBean.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures are only logged; the list keeps whatever it showed before.
                Log.e("onFailure", msg.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the request held in send is cancelled here; requests sent by updateOrder are not
        // stored in it.
        send.cancel();
    }

    private void bindView() {
        back = (ImageView) findViewById(R.id.back_out);
        txttitle = (TextView) findViewById(R.id.txt_title);
        login_in = (ImageView) findViewById(R.id.login_in);
        back.setOnClickListener(this);
        login_in.setOnClickListener(this);
    }

    @Override
    public void OnFlagClickListener(int position) {
        if (mExpandableListView.isGroupExpanded(position)) {
            mExpandableListView.collapseGroup(position);// 关闭指定group位置的child列表
        } else {
            mExpandableListView.expandGroup(position);// 展开指定group位置的child列表
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_out:
                // Starts MainActivity rather than returning to the previous screen, then finishes
                // this one; onKeyDown does the same for the back key.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.login_in:
                initWindow();
                break;
        }
    }

    /**
     * Builds a new popup on every tap of the login_in icon and shows it centred over the whole
     * window; the field keeps only the newest one.
     */
    private void initWindow() {
        View poview = getLayoutInflater().inflate(R.layout.layout_pop, null,
                false);
        View mView = getWindow().getDecorView();
        popupWindow = new PopupWindow(poview,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // An empty BitmapDrawable background, together with setOutsideTouchable, lets a tap
        // outside the popup dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        dianhua = (LinearLayout) poview.findViewById(R.id.dianhua);
        dianhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dhintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10010"));
                // Without the CALL_PHONE grant the tap does nothing: no call is placed and no
                // permission is requested.
                if (ActivityCompat.checkSelfPermission(XCYSActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(dhintent);
                }
            }
        });
    }

    @Override
    public void OnGrpLinister(String id, String title) {
        if (title.equals("二维码")) {
            Intent intent = new Intent(this, TwoCodeActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else if (title.equals("支付")) {
            Intent intent = new Intent(this, ChooePayActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else if (title.equals("评价")) {
            Intent intent = new Intent(this, EvaluateActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @Override
    public void Ontuikuan(String id, String tp, String peo, TextView view) {
        updateOrder(id, tp, peo, view);
    }

    /**
     * Posts token, orderid and tp. peo is sent only when tp is not "2", so for tp "2" the peo
     * argument is dropped.
     */
    private void updateOrder(String id, String tp, String peo, final TextView v) {
        String url = URLS.POST + URLS.Getorderupdate;
        RequestMesh mRequestMesh = new RequestMesh();
        UserInfo mUserInfo = mRequestMesh.getUserInfo(this);
        RequestParams mParams = new RequestParams();
        mParams.addBodyParameter("token", mUserInfo.token);
        mParams.addBodyParameter("orderid", id);
        mParams.addBodyParameter("tp", tp);
        if (!tp.equals("2")) {
            mParams.addBodyParameter("peo", peo);
        }

        HttpUtils mHttpUtils = new HttpUtils();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, mParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                try {
                    JSONObject mJSONObject = new JSONObject(responseInfo.result.toString());
                    // Only an explicit "error" status counts as failure, and any other value
                    // counts as success. A reply lacking "status" or "message" throws
                    // JSONException, which is only printed.
                    if (mJSONObject.getString("status").equals("error")) {
                        Toast.makeText(XCYSActivity.this, mJSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the triggering view turns to white text on main_qian and is
                        // disabled, so the same action cannot be sent from it again. The list is
                        // then fetched anew.
                        v.setTextColor(Color.parseColor("#ffffff"));
                        v.setBackgroundResource(R.drawable.main_qian);
                        v.setEnabled(false);
                        Toast.makeText(XCYSActivity.this, mJSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                        getData();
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true after starting MainActivity, matching the
        // back_out button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
