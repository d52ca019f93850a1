/*
 * Shows a balance passed in by the caller, plus a list fetched from the GetMoney endpoint for the
 * given token. Both token and balance come from intent extras. The balance is only displayed with
 * "元" appended and is never refreshed here. The add_person control forwards the same token and
 * balance to RechargeActivity.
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

/**
 * 余额(Balance)
 */
public class YueActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView mListView;
    private ImageView   mback;
    private String      token;
    private YueAdapter  mYueAdapter;
    private TextView    moneytxt;
    private TextView    add_person;
    private String      money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcenters_balance);
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        money = intent.getStringExtra("money");
        bindView();
        // getData is asynchronous, so the balance text is set before the list arrives.
        getData();
        // A missing "money" extra shows as "null元", because string concatenation turns null into
        // "null".
        moneytxt.setText(money + "元");

    }

    private void getData() {
        String url = URLS.POST + URLS.GetMoney;
        // Only the token is posted, and the reply is parsed with Gson into MoneyMX.
        RequestParams mParams = new RequestParams();
        mParams.addBodyParameter("token", token);
        HttpUtils mHttpUtils = new HttpUtils();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, mParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess", responseInfo.result.toString());
                Gson gson = new Gson();
                MoneyMX mMoneyMX = gson.fromJson(responseInfo.result.toString(), MoneyMX.class);
                // On "succeed" a new YueAdapter fills the list. Otherwise the server message is
                // shown and the list is left as it was; network failures are only logged.
                if (mMoneyMX.getStatus().equals("succeed")) {
                    List<MoneyMX.InfoBean> info = mMoneyMX.getInfo();
                    mYueAdapter = new YueAdapter(info);
                    mListView.setAdapter(mYueAdapter);
                } else {
                    Toast.makeText(YueActivity.this, mMoneyMX.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg.toString());
            }
        });
    }

    private void bindView() {
        mListView = (ListView) findViewById(R.id.lv_persencenters_blance);
        mback = (ImageView) findViewById(R.id.back_out);
        moneytxt = (TextView) findViewById(R.id.money);
        add_person = (TextView) findViewById(R.id.add_person);
        add_person.setOnClickListener(this);
        mback.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                finish();
                break;
            case R.id.add_person:
                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("token", token);
                // Passes the balance as it was received by this screen.
                intent.putExtra("money", money);
                startActivity(intent);
                break;
        }
    }
}
