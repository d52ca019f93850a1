/*
 * Shows the passengers returned for the stored token in a list and sends the ones the user ticks
 * back to the calling screen. onCreate reads a userid extra, wires the views and calls
 * getPassenger. On a "succeed" status, getPassenger passes the parsed list to mHandler, which
 * pre-selects entries whose id equals userid and attaches the adapter. Row taps add or remove
 * entries in mtrueli, the shared selection list. Coming back from the add-passenger screen clears
 * the selection and reloads. Every exit sets RESULT_OK, so callers tell cancel from submit by the
 * "succeed" extra.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Bean.UserPassen;
import dorbedor.myapplication.R;
import dorbedor.myapplication.adapter.PersonlxAdapter;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooPerActivity extends AppCompatActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{

    private ImageView back_out;
    private ImageView maddper;
    private PersonlxAdapter mPersonlxAdapter;
    private List<UserPassen.InfoBean> mlist;
    private ListView mlist_person;
    private Button button_subim;
    private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    /**
     * Selected passengers sent back under "mtruelist". It is filled by the userid pre-selection in
     * mHandler and by row taps, and emptied in onActivityResult.
     */
    private ArrayList<UserPassen.InfoBean> mtrueli =new ArrayList<>();
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choo_per);
        userid = getIntent().getStringExtra("userid");
        bindView();
        getPassenger();
    }

    private void bindView(){

        // The adapter gets userid now but gets its rows only after getPassenger succeeds and
        // mHandler calls setMlist.
        mPersonlxAdapter=new PersonlxAdapter(userid);

        back_out = (ImageView) findViewById(R.id.back_out);
        back_out.setOnClickListener(this);
        maddper = (ImageView) findViewById(R.id.add_person);
        maddper.setOnClickListener(this);
        mlist_person = (ListView) findViewById(R.id.list_person);
        mlist_person.setOnItemClickListener(this);
        button_subim = (Button) findViewById(R.id.button_subim);
        button_subim.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_out:
                // Cancel still reports RESULT_OK, so the "error" value of "succeed" is what tells
                // the caller the screen was cancelled.
                Intent intent1 = new Intent();
                intent1.putExtra("succeed","error");
                setResult(RESULT_OK, intent1);
                finish();
                break;
            case R.id.add_person:
                Intent mintent = new Intent(this, GeRenActivity.class);
                mintent.putExtra("title","添加乘车人");
                // Request code 1 is the one onActivityResult checks before reloading the list
                // after a passenger is added.
                startActivityForResult(mintent,1);
                break;
            case R.id.button_subim:
                Intent intent = new Intent();
                intent.putExtra("succeed","succeed");

                Bundle bundle = new Bundle();
                // ArrayList is Serializable, so the selection can travel in the Bundle. If nothing
                // was picked, an empty list is returned.
                bundle.putSerializable("mtruelist", mtrueli);
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                finish();
                break;

        }

    }
    // 监听返回键
     @Override
     public boolean onKeyDown(int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("succeed","error");
            setResult(RESULT_OK, intent);
            finish();
            // Returning true consumes the back press so default handling does not also run, and
            // the caller gets the same "error" result as the back icon.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void getPassenger(){

        RequestMesh mesh=new RequestMesh();
        UserInfo userInfo=mesh.getUserInfo(getApplicationContext());

        String url = URLS.POST + URLS.GetPassenger;

        RequestParams params = new RequestParams();
        params.addBodyParameter("token",userInfo.token);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result=responseInfo.result.toString();

                Gson gson=new Gson();

                UserPassen userPassen=gson.fromJson(result, UserPassen.class);

                // Any other status is dropped without notice, leaving the list and the submit
                // button as they were.
                if(userPassen.getStatus().equals("succeed")){

                    mlist=userPassen.getInfo();

                    Message message=new Message();
                    message.what=1;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("onFailure", s.toString());
            }
        });


    }

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    //获取条件为userid的数据并传输
                    for(int i=0;mlist!=null&&i<mlist.size();i++){
                        if(mlist.get(i).getId().equals(userid)){
                            mtrueli.add(mlist.get(i));
                        }
                    }
                    // The submit button appears only for a non-empty list; zero passengers leave
                    // it hidden.
                    if(mlist!=null){
                        mPersonlxAdapter.setMlist(mlist);
                        mlist_person.setAdapter(mPersonlxAdapter);
                        if(mlist.size()!=0) {
                            button_subim.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checkbox state lives in the row view itself. The remove below uses InfoBean equality
        // and drops the first matching entry.
        final CheckBox checkBox= (CheckBox) view.findViewById(R.id.true_false);

        if(checkBox.isChecked()){
            checkBox.setChecked(false);
            //去除数据
            mtrueli.remove((mlist.get(position)));
        }else {
            mtrueli.add(mlist.get(position));
            checkBox.setChecked(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing runs for every request code, before the reload that rebuilds the pre-selection.
        mtrueli.clear();
        if(requestCode==1){
            getPassenger();
        }
    }
}
