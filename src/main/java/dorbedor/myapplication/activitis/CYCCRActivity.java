/*
 * Shows the signed-in user's saved passengers in a list and lets them add or delete entries.
 * getPassenger posts the stored token, parses the reply with Gson, and replaces mlist and the
 * PersonAdapter; later actions read the adapter's selection and show maps by row index into mlist.
 * In management mode rows are marked by tap or select-all, and delete sends one deletPerson
 * request per marked row, each success posting to mHandler to fetch again. Returning from the add
 * screen also refetches, and select-all and manage do nothing until a fetch has filled mlist.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Bean.UserPassen;
import dorbedor.myapplication.R;
import dorbedor.myapplication.adapter.PersonAdapter;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every control and as the list's item listener, so
 * onClick dispatches purely by view id.
 */
public class CYCCRActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Popup panel opened by the login_in icon and closed by tapping the all container, tapping a
     * row, entering management mode or returning from the add screen.
     */
    private AutoLinearLayout mAutoLinearLayout;
    private ImageView mBack_out,mLogin_in;
    /**
     * guanli_v is the management bar holding select-all and delete; guanli shows it, and a delete
     * or a return from the add screen hides it.
     */
    private AutoRelativeLayout all, guanli_v;
    private AutoLinearLayout mguanli;
    private AutoLinearLayout mtianjia;
    private ListView mList_person;
    private PersonAdapter mPersonAdapter;
    private TextView mTxt_quan,mTxt_shan;
    /**
     * Passengers from the last applied fetch; adapter map keys are positions into this list, and
     * it stays null until a fetch succeeds.
     */
    private List<UserPassen.InfoBean> mlist;
    /**
     * Case 1 is sent by deletPerson after each successful delete, so deleting three marked rows
     * leads to three refetches and three toasts.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getPassenger();
                    Toast.makeText(CYCCRActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyccr);
        bindViews();
        // Views are bound first because the fetch callback sets the adapter on mList_person.
        getPassenger();
    }
    private void bindViews() {
        mAutoLinearLayout = (AutoLinearLayout) findViewById(R.id.time_out);
        all = (AutoRelativeLayout) findViewById(R.id.all);
        mguanli = (AutoLinearLayout) findViewById(R.id.guanli);
        mtianjia = (AutoLinearLayout) findViewById(R.id.tianjia);
        guanli_v = (AutoRelativeLayout) findViewById(R.id.guanli_v);
        mBack_out = (ImageView) findViewById(R.id.back_out);
        mLogin_in = (ImageView) findViewById(R.id.login_in);
        mList_person = (ListView) findViewById(R.id.list_person);
        mTxt_quan = (TextView) findViewById(R.id.txt_quan);
        mTxt_shan = (TextView) findViewById(R.id.txt_shan);
        mguanli.setOnClickListener(this);
        mtianjia.setOnClickListener(this);
        mAutoLinearLayout.setOnClickListener(this);
        mBack_out.setOnClickListener(this);
        all.setOnClickListener(this);
        mLogin_in.setOnClickListener(this);
        mTxt_quan.setOnClickListener(this);
        mTxt_shan.setOnClickListener(this);
        mList_person.setOnItemClickListener(this);
    }
    //获取网络数据,只显示最后一次请求的结果
    private int loads;
    private void getPassenger() {
        // Tags this request with a new sequence number; with requests 1 and 2 in flight loads is
        // 2, so the reply to request 1 is dropped below even if it arrives last.
        final int load = ++loads;
        RequestMesh requestMesh=new RequestMesh();
        // The token from RequestMesh's stored user info is the only body parameter.
        UserInfo userInfo= requestMesh.getUserInfo(getApplicationContext());
        String url = URLS.POST + URLS.GetPassenger;
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", userInfo.token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                // Stale replies are ignored so an older list never overwrites a newer one.
                if (load != loads) return;
                String result = responseInfo.result.toString();
                Gson gson = new Gson();
                UserPassen userPassen = gson.fromJson(result,UserPassen.class);
                // Only status succeed replaces the data; a new adapter is built each time, and
                // flags held by the previous one are no longer read.
                if(userPassen.getStatus().equals("succeed")){
                    mlist = userPassen.getInfo();
                    mPersonAdapter = new PersonAdapter(mlist);
                    mList_person.setAdapter(mPersonAdapter);
                }else{
                    Toast.makeText(CYCCRActivity.this, userPassen.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures are only logged, and the list keeps its previous contents.
                Log.e("onFailure", msg.toString());
            }
        });
    }
    private int selectAllToggleCount=0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_out:
                finish();
                break;
            case R.id.login_in:
                mAutoLinearLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.all:
                mAutoLinearLayout.setVisibility(View.GONE);
                break;
            case R.id.txt_quan:
                if (mlist == null) break;
                // Parity picks the state: the first tap makes the count 1, marks every row and
                // relabels the button to deselect; the second makes it 2 and clears them all.
                selectAllToggleCount++;
                for (int i=0;i<mlist.size();i++){
                    if(selectAllToggleCount%2==0){
                        mPersonAdapter.getIsSelected().put(i,false);
                        mTxt_quan.setText("全选");
                    }else{
                        mPersonAdapter.getIsSelected().put(i,true);
                        mTxt_quan.setText("全不选");
                    }
                }
                mPersonAdapter.notifyDataSetChanged();
                break;

            case R.id.txt_shan:
                List<String> mli = new ArrayList<String>();
                // Keys are row positions, so each marked key is turned into a passenger id through
                // mlist before deleting.
                HashMap<Integer, Boolean> mIsSelector = mPersonAdapter.getIsSelected();
                Iterator<Map.Entry<Integer,Boolean>> iter = mIsSelector.entrySet().iterator();
                synchronized (this){
                    while (iter.hasNext()) {
                        Map.Entry<Integer,Boolean> entry = iter.next();
                        Integer key = entry.getKey();
                        Boolean val = entry.getValue();
                        String userid = mlist.get(key).getId();
                        // Each marked row gets its own delete request, sent without waiting for
                        // the previous one to answer.
                        if(val){
                            mli.add(userid);
                            deletPerson(userid);
                        }
                    }
                  }
                // An empty mli means no row was marked, which shows a prompt instead of
                // refetching.
                if(mli.size()==0){
                    Toast.makeText(this, "请选择要删除的常用乘车人", Toast.LENGTH_SHORT).show();
                }else{
                    // This refetch runs at once; the per-delete refetches from mHandler follow,
                    // and the sequence check keeps only the newest reply.
                    getPassenger();
                    guanli_v.setVisibility(View.GONE);
                }
                break;
            case R.id.guanli:
                if (mlist == null) break;
                // Shows the management bar and sets the show flag for every index so each row
                // displays its selection state.
                guanli_v.setVisibility(View.VISIBLE);
                mAutoLinearLayout.setVisibility(View.GONE);
                for (int i=0;i<mlist.size();i++){
                    mPersonAdapter.getIsshow().put(i,true);
                }
                mPersonAdapter.notifyDataSetChanged();
                break;
            case R.id.tianjia:
                Intent mintent = new Intent(this,GeRenActivity.class);
                mintent.putExtra("title","添加乘车人");
                // Request code 1 is what onActivityResult checks before resetting the panels and
                // reloading.
                startActivityForResult(mintent,1);
                // This refetch runs as soon as the add screen is launched, not when it returns.
                getPassenger();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted, so leaving the add screen without saving also reloads.
        if(requestCode ==1){
            mAutoLinearLayout.setVisibility(View.GONE);
            guanli_v.setVisibility(View.GONE);
            getPassenger();
        }
    }

    private void deletPerson(String id) {
        String url = URLS.POST + URLS.deletePassenger;
        RequestMesh requestMesh = new RequestMesh();
        UserInfo userInfo = requestMesh.getUserInfo(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", userInfo.token);
        params.addBodyParameter("id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    // On status error the server message is shown and the return skips the adapter
                    // refresh; any other status counts as success.
                    if (jsonObject.getString("status").equals("error")) {
                        Toast.makeText(CYCCRActivity.this, jsonObject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        // The refetch and success toast run in mHandler's case 1.
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPersonAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg.toString());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAutoLinearLayout.setVisibility(View.GONE);
        // Reads the tapped position's current flag and stores its opposite, then redraws the list.
        if (mPersonAdapter.getIsSelected().get(position)){
            mPersonAdapter.getIsSelected().put(position,false);
        }else{
            mPersonAdapter.getIsSelected().put(position,true);
        }
        mPersonAdapter.notifyDataSetChanged();
    }

}
