/*
 * Runs the app's home screen: a map centred on the device's position, pickers for start and
 * destination, a route search, and a side drawer with balance, points, sign-in and phone contact
 * popups. Account state comes from the "UserInfo" shared preferences, and its "Token" value
 * decides whether account requests are sent. The sign-in and account requests post a Message to
 * mHandler, whose what codes 1 to 4 choose the view update. Start and destination text lives in
 * static fields of Addresses, written by location fixes and by AddresActivity results, and the
 * labels are rebuilt from them. bindView must run before getUserInfo, and mMap must exist before
 * getLoc.
 */
package dorbedor.myapplication;

import dorbedor.myapplication.Bean.Addresses;
import dorbedor.myapplication.Bean.GetUser;
import dorbedor.myapplication.Bean.LocaltionAddress;
import dorbedor.myapplication.activitis.AddresActivity;
import dorbedor.myapplication.activitis.ChouActivity;
import dorbedor.myapplication.activitis.HWYSActivity;
import dorbedor.myapplication.activitis.JiFengActivity;
import dorbedor.myapplication.activitis.LoginActivity;
import dorbedor.myapplication.activitis.RouteActivity;
import dorbedor.myapplication.activitis.SettingActivity;
import dorbedor.myapplication.activitis.XCYSActivity;
import dorbedor.myapplication.activitis.YueActivity;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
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

/**
 * Registers itself both as the location listener of mlocationClient and as the click listener of
 * the drawer and search views, so onLocationChanged and onClick are the entry points for those
 * events.
 */
public class MainActivity extends AppCompatActivity implements AMapLocationListener, View.OnClickListener {

    private DrawerLayout mDrawerLayout;
    private LinearLayout mLinearleft;
    private AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    private LinearLayout mservch_start, mservch_end, dianhua;
    private TextView mStart_txt, mEnd_txt;
    private ImageView mImageView;
    private AutoLinearLayout list_yue, list_jifeng;
    private TextView mZhanghu, mButton_qiandao, mTxt_yue, mTxt_jif;
    private AutoRelativeLayout mXingcheng, mYunshu, mSiren, mLianxi, mChoujiang, mSetting;
    MapView mMapView = null;
    private AMap mMap = null;
    private TextView mTitle, mBack;
    private ImageView mGeren;
    private ImageView dadianhl;
    /**
     * token is reloaded from preferences by getUserInfo and is an empty string when logged out;
     * phone and qzphone stay null until getPhone and getqzPhone succeed, and the click handlers do
     * nothing while they are null.
     */
    private String token, phone, qzphone;
    /**
     * Number handed from a popup tap to jiancha and onRequestPermissionsResult, which dial it; it
     * always holds the number of the last popup tapped.
     */
    private String telphe;
    /**
     * City of the latest fix with every "市" character removed, used to fill the start label.
     */
    private String city;
    /**
     * Running points total: set from the account reply (what 4) and raised by each successful
     * sign-in (what 1), then shown in mTxt_jif.
     */
    private Double mIntegral = 0d;
    /**
     * 纬度
     */
    private String lat;
    /**
     * 经度
     */
    private String lon;
    /**
     * Replaced by each initWindow call, so only the newest popup is referenced.
     */
    private PopupWindow popupWindow;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult:
     * 1 for calling, 2 for location.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;//定义一个全局变量
    private static final int MY_PERMISSIONS_REQUEST_DING_WEI = 2;//定义一个全局变量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // bindView runs first because getUserInfo sets the text of mZhanghu, which is only looked
        // up there.
        bindView();
        getUserInfo();
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        // The map must be fetched here, before getLoc, which reads the UI settings of mMap.
        if (mMap == null) {
            mMap = mMapView.getMap();
        }
        getLoc();
        // Both contact numbers are fetched once per creation; until a reply arrives the popups
        // that need them cannot open.
        getPhone();
        getqzPhone();

    }

    /**
     * Reloads name and token from the "UserInfo" preferences, both defaulting to empty. Only with
     * a non-empty token are the account and sign-in state requested, so a logged-out user sends no
     * request here; the name label is set either way and becomes empty after logout.
     */
    private void getUserInfo() {
        SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String name = preferences.getString("username", "");
        token = preferences.getString("Token", "");
        if (!token.equals("")) {
            getUserMoney();
            setchaxdao();
        }
        mZhanghu.setText(name);

    }


    /**
     * Looks up the views and makes this activity their click listener, so onClick tells them apart
     * by id. It starts with jianchadingwei so the location permission is asked for before getLoc
     * starts the client in onCreate.
     */
    private void bindView() {
        jianchadingwei();
        mTitle = (TextView) findViewById(R.id.title);
        mGeren = (ImageView) findViewById(R.id.back_out);
        dadianhl = (ImageView) findViewById(R.id.ima_dianh);
        mGeren.setOnClickListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mLinearleft = (LinearLayout) findViewById(R.id.main_left);
        mservch_start = (LinearLayout) findViewById(R.id.servch_start);
        mservch_end = (LinearLayout) findViewById(R.id.servch_end);
        mImageView = (ImageView) findViewById(R.id.button_serch);
        mservch_start.setOnClickListener(this);
        mservch_end.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mStart_txt = (TextView) findViewById(R.id.start_txt);
        mEnd_txt = (TextView) findViewById(R.id.end_txt);
        list_yue = (AutoLinearLayout) findViewById(R.id.list_yue);
        list_jifeng = (AutoLinearLayout) findViewById(R.id.list_jifeng);
        list_yue.setOnClickListener(this);
        list_jifeng.setOnClickListener(this);
        mZhanghu = (TextView) findViewById(R.id.zhanghu);
        mButton_qiandao = (TextView) findViewById(R.id.button_qiandao);
        mButton_qiandao.setOnClickListener(this);
        mTxt_yue = (TextView) findViewById(R.id.txt_yue);
        mTxt_jif = (TextView) findViewById(R.id.txt_jif);
        mXingcheng = (AutoRelativeLayout) findViewById(R.id.xingcheng);
        mXingcheng.setOnClickListener(this);
        mYunshu = (AutoRelativeLayout) findViewById(R.id.yunshu);
        mYunshu.setOnClickListener(this);
        mSiren = (AutoRelativeLayout) findViewById(R.id.siren);
        mLianxi = (AutoRelativeLayout) findViewById(R.id.lianxi);
        mSiren.setOnClickListener(this);
        mLianxi.setOnClickListener(this);
        mChoujiang = (AutoRelativeLayout) findViewById(R.id.choujiang);
        mChoujiang.setOnClickListener(this);
        mSetting = (AutoRelativeLayout) findViewById(R.id.setting);
        mSetting.setOnClickListener(this);
        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        dadianhl.setOnClickListener(this);
    }

    /**
     * 设置标记
     */
    private void setbiaoji(double latitude, double longitude) {
        // Moves the camera straight to the point at zoom level 18 without animation, then adds a
        // marker with the snippet "我的位置"; it is called on every successful fix.
        LatLng latLng = new LatLng(latitude, longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        mMap.addMarker(new MarkerOptions().position(latLng).snippet("我的位置"));
    }

    /**
     * Configures the map UI and starts a repeating high-accuracy location request; each fix, every
     * 10000 ms or 10 s, arrives in onLocationChanged because the listener is set before
     * startLocation.
     */
    private void getLoc() {
        /**
         * 设置地图工具
         */
        UiSettings uiSettings = mMap.getUiSettings();
        // Hides the built-in zoom buttons and scale bar.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(MainActivity.this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔时间
        mLocationOption.setInterval(10000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // setbiaoji moves the camera of mMap on each fix, so updates are stopped before the map
        // view is destroyed, and the client is released last.
        mlocationClient.stopLocation();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
        mlocationClient.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the MapView follows the activity lifecycle.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its own state into the bundle that mMapView.onCreate receives again on
        // re-creation.
        mMapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts updates each time the activity becomes visible; on the first start the client
        // was already started by getLoc in onCreate.
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null result is ignored; error code 0 means success, any other code is logged and the
        // location permission is asked for again.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.getAccuracy();//获取精度信息
                // Coordinates are stored as strings in static fields of LocaltionAddress, shared
                // process-wide and overwritten on every fix.
                LocaltionAddress.lat = "" + amapLocation.getLatitude();
                LocaltionAddress.lon = "" + amapLocation.getLongitude();
                LocaltionAddress.Address = amapLocation.getCity();
                setbiaoji(amapLocation.getLatitude(), amapLocation.getLongitude());
                mTitle.setText(amapLocation.getCity());
                // replace removes every "市" character, so a city reported as "X市" becomes "X".
                city = amapLocation.getCity().replace("市", "");
                // The start label is filled only while it still shows the placeholder "出发地", so a
                // start the user picked is not overwritten by later fixes.
                if (mStart_txt.getText().equals("出发地")) {
                    Addresses.start_txt = city;
                    mStart_txt.setText(city);
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                jianchadingwei();
            }
        }
    }

    /**
     * Dials telphe with ACTION_CALL if CALL_PHONE is already granted; otherwise asks for it with
     * request code 1, and onRequestPermissionsResult places the call once the user grants it.
     */
    private void jiancha() {
        // 第一次判断权限（检查当前是否有授权）
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 第二次判断权限（如果被用户拒绝，就需要向用户说明我们为什么要用这个权限）
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                // 弹窗提示用户授权
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                //申请授权，第二个参数是要申请的权限，是一个数组，可以同时申请多个权限，第三个参数是requestCode，主要用于回调的时候检测匹配性，和onRequestPermissionsResult(int requestCode,...)中的requestCode是一致的。
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            //直接进行拨号
            Intent dhintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphe));
            // 检查是否获得了权限（Android6.0运行时权限）
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(dhintent);
        }
    }

    /**
     * Asks for ACCESS_COARSE_LOCATION with request code 2 when it is missing and does nothing when
     * it is granted; it is called from bindView and after each failed fix.
     */
    private void jianchadingwei() {
        // 第一次判断权限（检查当前是否有授权）
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 第二次判断权限（如果被用户拒绝，就需要向用户说明我们为什么要用这个权限）
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // 弹窗提示用户授权
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_DING_WEI);
            } else {
                //申请授权，第二个参数是要申请的权限，是一个数组，可以同时申请多个权限，第三个参数是requestCode，主要用于回调的时候检测匹配性，和onRequestPermissionsResult(int requestCode,...)中的requestCode是一致的。
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_DING_WEI);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of grantResults is checked, since each request here asks for a
        // single permission; an empty array, as when the prompt is interrupted, counts as denied.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请成功，直接拨号
                    Intent dhintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphe));
                    // 检查是否获得了权限（Android6.0运行时权限）
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(dhintent);
                } else {
                    Toast.makeText(this, "请手动设置权限", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Nothing is done when location is granted; only a denial shows the toast.
            case MY_PERMISSIONS_REQUEST_DING_WEI: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "请手动设置权限", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Account button: the token is reloaded first, so a login finished on another screen
            // is seen. Without a token LoginActivity opens with request code 4, which
            // onActivityResult does not map to start or end; with one, balance and sign-in state
            // are requested again and the drawer opens.
            case R.id.back_out:
                getUserInfo();
                if (token == null || token.equals("")) {
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginintent, 4);
                } else {
                    getUserMoney();
                    setchaxdao();
                    mDrawerLayout.openDrawer(mLinearleft);
                }
                break;

            case R.id.ima_dianh:
                if (qzphone != null)
                    initWindow(qzphone);
                break;

            // Each picker gets the other endpoint's current label as "base1", so the start picker
            // sees the destination and vice versa; request codes 1 and 2 tell onActivityResult
            // which endpoint to update.
            case R.id.servch_start:
                Intent stintent = new Intent(this, AddresActivity.class);
                Log.e("city", mEnd_txt.getText().toString());
                stintent.putExtra("title", "出发地");
                stintent.putExtra("base1", mEnd_txt.getText().toString());
                startActivityForResult(stintent, 1);
                break;
            case R.id.servch_end:
                Intent endintent = new Intent(this, AddresActivity.class);
                Log.e("city", mStart_txt.getText().toString());
                endintent.putExtra("title", "目的地");
                endintent.putExtra("base1", mStart_txt.getText().toString());
                startActivityForResult(endintent, 2);
                break;
            // Both labels must be non-empty and differ from their placeholders before
            // RouteActivity starts; the Intent is built first but only started when both checks
            // pass.
            case R.id.button_serch:
                Intent serintent = new Intent(this, RouteActivity.class);
                if (TextUtils.isEmpty(mStart_txt.getText().toString())
                        || mStart_txt.getText().toString().equals("出发地")) {
                    Toast.makeText(this, "请选择出发地", Toast.LENGTH_SHORT).show();
                    return;
                }
                serintent.putExtra("mStart_txt", mStart_txt.getText().toString());

                if (TextUtils.isEmpty(mEnd_txt.getText().toString())
                        || mEnd_txt.getText().toString().equals("目的地")) {

                    Toast.makeText(this, "请选择目的地", Toast.LENGTH_SHORT).show();
                    return;
                }
                serintent.putExtra("mEnd_txt", mEnd_txt.getText().toString());
                startActivity(serintent);
                break;
            case R.id.button_qiandao:
                setqiandao();
                break;
            case R.id.list_yue:
                //跳到余额界面；
                Intent yueIntent = new Intent(this, YueActivity.class);
                yueIntent.putExtra("token", token);
                yueIntent.putExtra("money", mTxt_yue.getText());
                startActivity(yueIntent);
                break;
            case R.id.list_jifeng:
                Intent jifIntent = new Intent(this, JiFengActivity.class);
                jifIntent.putExtra("token", token);
                jifIntent.putExtra("money", mTxt_jif.getText());
                startActivity(jifIntent);
                break;
            case R.id.xingcheng:
                //我的行程
                Intent xcintent = new Intent(this, XCYSActivity.class);
                xcintent.putExtra("title", "我的行程");
                startActivity(xcintent);
                break;
            case R.id.yunshu://货物运输
                Intent ysintent = new Intent(this, HWYSActivity.class);
                startActivity(ysintent);
                break;
            // Both the custom order and contact entries open the popup with phone, the number from
            // getPhone, while the title bar icon uses qzphone.
            case R.id.siren://私人订制
                if (phone != null)
                    initWindow(phone);
                break;
            case R.id.lianxi:
                //联系我们弹窗
                if (phone != null)
                    initWindow(phone);
                break;
            case R.id.choujiang:
                Intent cjIntent = new Intent(this, ChouActivity.class);
                startActivity(cjIntent);
                break;
            case R.id.setting:
                //设置
                mDrawerLayout.closeDrawer(mLinearleft);
                Intent setIntent = new Intent(this, SettingActivity.class);
                startActivity(setIntent);
                break;
            case R.id.back:
                // Logout: commit clears every key in "UserInfo" synchronously, so the getUserInfo
                // call right after reads an empty token and name, sends no request, and blanks the
                // account label.
                SharedPreferences dataBase = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                dataBase.edit().clear().commit();
                getUserInfo();
                mDrawerLayout.closeDrawer(mLinearleft);
                break;
            default:
                break;
        }
    }

    private void getqzPhone() {
        // Fetches the number for the title bar icon with a parameterless POST. Only a status of
        // "succeed" stores the "phone" value; any other status shows the server's "message", and a
        // body that is not valid JSON is only printed.
        String url = URLS.POST + URLS.jphone;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result.toString());

                            if (jsonObject.getString("status").equals("succeed")) {

                                qzphone = jsonObject.getString("phone");
                            } else {
                                Toast.makeText(MainActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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

    /**
     * 获取电话
     */
    private void getPhone() {
        // Same flow as getqzPhone against URLS.kfphone, filling phone for the drawer's custom
        // order and contact entries.
        String url = URLS.POST + URLS.kfphone;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result.toString());

                            if (jsonObject.getString("status").equals("succeed")) {

                                phone = jsonObject.getString("phone");
                            } else {
                                Toast.makeText(MainActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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

    /**
     * Shows tel in a centred popup built from layout_pop and dims the activity window to half
     * opacity until it is dismissed. Tapping the dianhua row copies the number into telphe and
     * runs jiancha, which dials at once or after the permission prompt.
     */
    private void initWindow(String tel) {
        //1.获取popWindow实例对象，找view就可以；
        final String phstr = tel;
        View popupWindow_view = getLayoutInflater().inflate(R.layout.layout_pop, null, false);
        TextView phonetxt = (TextView) popupWindow_view.findViewById(R.id.phone);
        phonetxt.setText(tel);
        View v = getWindow().getDecorView();
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Outside touches together with the background drawable set below let a tap outside the
        // popup close it, which also restores full opacity through the dismiss listener.
        popupWindow.setOutsideTouchable(true);


        /**
         * 设置背景和黑暗
         */

        setBackgroundAlpha(0.5f);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Registered after showAtLocation; it only restores alpha 1, undoing the 0.5 set above.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1);
            }
        });

        dianhua = (LinearLayout) popupWindow_view.findViewById(R.id.dianhua);
        dianhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telphe = phstr;
                jiancha();
            }
        });
    }

    /**
     * Sets the alpha of this activity's whole window: 0.5 dims everything behind the popup, 1
     * restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //签到
    private void setqiandao() {
        // Sends the sign-in request with the token as a query parameter. A status of "success",
        // not "succeed" as in the other replies, becomes what 1 carrying the points earned, and
        // any other status becomes what 2; both read "integral", so a reply without that key
        // throws JSONException and no message reaches mHandler.
        String url = URLS.POST + URLS.Sign;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    if (jsonObject.getString("status").equals("success")) {

                        message.what = 1;
                        // obj must be a String, because mHandler casts it in case 1 before parsing
                        // it as a double.
                        message.obj = mRequestMesh.getDoubles(jsonObject.getString("integral"));
                    } else {
                        message.what = 2;
                        message.obj = mRequestMesh.getDoubles(jsonObject.getString("integral"));
                    }
                    mHandler.sendMessage(message);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg.toString());
            }
        });
    }

    /**
     * 查询签到
     */
    private void setchaxdao() {
        // Asks for the sign-in state; a "success" status forwards the reply's "message" text as
        // what 3, where the literal "false" enables the button and any other text disables it,
        // while other statuses are shown as a toast.
        String url = URLS.POST + URLS.GetSign;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    if (jsonObject.getString("status").equals("success")) {
                        Message message = new Message();
                        message.what = 3;
                        message.obj = jsonObject.getString("message");
                        mHandler.sendMessage(message);
                    } else {
                        Toast.makeText(MainActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returned Intent, including the login result with code 4; only codes 1 and
        // 2 change Addresses. Both labels are then rebuilt from the static values, empty ones
        // falling back to their placeholders: with start "A" and no end, the start label shows "A"
        // and the end label "目的地".
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String address = data.getStringExtra("address");
            if (1 == requestCode) {
                Addresses.start_txt = address;
            } else if (2 == requestCode) {
                Addresses.end_txt = address;
            }
            if (TextUtils.isEmpty(Addresses.start_txt)) {
                mStart_txt.setText("出发地");
            } else {
                // This placeholder is replaced right below whenever Addresses.end_txt is not
                // empty, so the end label always ends up showing Addresses.end_txt or its
                // placeholder.
                mEnd_txt.setText("目的地");
                mStart_txt.setText(Addresses.start_txt);
            }
            if (TextUtils.isEmpty(Addresses.end_txt)) {
                mEnd_txt.setText("目的地");
            } else {
                mEnd_txt.setText(Addresses.end_txt);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens a confirmation dialog instead of leaving; the method returns false
        // for every key and does not call the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击返回键弹出确认对话框
            AlertDialog isExit = new AlertDialog.Builder(this).create();
            isExit.setTitle("提示");
            isExit.setMessage("确定要退出吗");
            //设置两个Button 一个退出自身
            isExit.setButton("确定", listener);
            // setButton and setButton2 register the positive and negative buttons, which listener
            // tells apart through which.
            isExit.setButton2("取消", listener);
            isExit.show();
        }
        return false;
    }

    //退出操作，
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        // Positive finishes the activity; negative only lets the dialog close.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    MainActivity.this.finish();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Its getDoubles results are shown as text and, for points, parsed with Double.parseDouble, so
     * they must be numeric strings.
     */
    private RequestMesh mRequestMesh = new RequestMesh();
    /**
     * Receives the messages posted by the network callbacks and applies them to the views: 1
     * sign-in succeeded, 2 sign-in refused, 3 sign-in state, 4 account data.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String mone = (String) msg.obj;
                    // Adds the points just earned to the running total: with 10.0 stored and "5"
                    // received, mTxt_jif shows "15.0".
                    mIntegral += Double.parseDouble(mone);
                    mTxt_jif.setText(String.valueOf(mIntegral));
                    mButton_qiandao.setBackgroundResource(R.drawable.main_qian);
                    // The button is disabled after both sign-in outcomes, so it cannot send
                    // another sign-in until case 3 enables it again.
                    mButton_qiandao.setEnabled(false);
                    Toast.makeText(MainActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:

                    mButton_qiandao.setBackgroundResource(R.drawable.main_qian);
                    mButton_qiandao.setEnabled(false);
                    break;
                case 3:
                    String messageg = (String) msg.obj;
                    if (messageg.equals("false")) {
                        mButton_qiandao.setBackgroundResource(R.drawable.textquan_border);
                        mButton_qiandao.setEnabled(true);
                    } else {

                        mButton_qiandao.setBackgroundResource(R.drawable.main_qian);
                        mButton_qiandao.setEnabled(false);
                    }
                    break;

                case 4:
                    GetUser getUser = (GetUser) msg.obj;
                    List<GetUser.InfoBean> info = getUser.getInfo();
                    // Only the first entry of info is used; mIntegral is reset from it, so later
                    // sign-ins add onto the server's figure.
                    GetUser.InfoBean infoBean = info.get(0);
                    mIntegral = Double.parseDouble(mRequestMesh.getDoubles(infoBean.getIntegral()));
                    mTxt_yue.setText(mRequestMesh.getDoubles(infoBean.getMoney()));
                    mTxt_jif.setText(mRequestMesh.getDoubles(infoBean.getIntegral()));
                    break;
            }
        }

    };

    private void getUserMoney() {
        // Requests the account with the token and parses the whole body into GetUser with Gson; a
        // "succeed" status goes to mHandler as what 4, and any other status shows the server's
        // message.
        String url = URLS.POST + URLS.GETUSER;

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("responseI", responseInfo.result.toString());

                        Gson gson = new Gson();
                        GetUser serverResponse = gson.fromJson(responseInfo.result.toString(),
                                GetUser.class);
                        if (serverResponse.getStatus().equals("succeed")) {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = serverResponse;
                            mHandler.sendMessage(message);
                        } else {
                            Toast.makeText(MainActivity.this, serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        Log.e("onFailure", msg.toString());
                    }

                });

    }
}
