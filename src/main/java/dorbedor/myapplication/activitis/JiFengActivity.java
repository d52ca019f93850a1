/*
 * Shows a money figure and its detail list. The token and money come from the launching intent.
 * The money string is shown as is in the header. The token is posted to the integral-info
 * endpoint, and a successful reply is parsed by Gson into MoneyMX, whose info list fills the
 * ListView through YueAdapter. The back image finishes the activity.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.MoneyMX;
import dorbedor.myapplication.R;
import dorbedor.myapplication.adapter.YueAdapter;
import dorbedor.myapplication.Countes.URLS;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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

import java.util.List;

public class JiFengActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView mListView;
    private ImageView mback;
    private YueAdapter mYueAdapter;
    private TextView moneytxt;
    private String token;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_feng);
        Intent intent = getIntent();
        // getStringExtra returns null when the launching intent lacks that extra.
        token = intent.getStringExtra("token");
        money = intent.getStringExtra("money");
        // bindView has to run first. It assigns moneytxt, used on the next lines, and mListView,
        // used later by the request callback.
        bindView();
        getData();
        moneytxt.setText(money);
    }

    private void getData() {
        String url=URLS.POST + URLS.GetIntegralInfo;

        RequestParams params = new RequestParams();
        params.addBodyParameter("token",token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,

                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());
                        Gson gson = new Gson();
                        MoneyMX moneyMX = gson.fromJson(responseInfo.result.toString(),MoneyMX.class);
                        // Only the status "succeed" fills the list. Any other status shows the
                        // server's message instead.
                        if (moneyMX.getStatus().equals("succeed")){
                            List<MoneyMX.InfoBean> info = moneyMX.getInfo();
                            mYueAdapter=new YueAdapter(info);
                            mListView.setAdapter(mYueAdapter);

                        }else{

                            Toast.makeText(JiFengActivity.this,moneyMX.getMessage().toString(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failures are only logged, and the list stays empty.
                        Log.e("onFailure", msg.toString());
                    }
                }
        );

    }

    private void bindView() {
        mListView=(ListView)findViewById(R.id.lv_persencenters_blance);
        mback=(ImageView)findViewById(R.id.back_out);
        moneytxt=(TextView)findViewById(R.id.money);
        // The activity is the single click listener, and onClick tells the sources apart by view
        // id.
        mback.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // back_out is the only view registered here, so any other id falls through and is ignored.
        switch (v.getId()){
            case R.id.back_out:
                finish();
                break;
        }

    }
}
