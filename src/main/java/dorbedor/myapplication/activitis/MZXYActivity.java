/*
 * Shows a text page whose heading comes from the "title" Intent extra. getPanduan turns that title
 * into a TP value of "0" or "1" and posts it to URLS.about. The reply's Base64-encoded HTML is
 * then decoded and rendered into the about_context TextView. Any other title sends no request, so
 * the body stays empty.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.Abouts;
import dorbedor.myapplication.R;
import dorbedor.myapplication.pay_zhifu.Base64;
import dorbedor.myapplication.Countes.URLS;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class MZXYActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView txttitle,banben;
    private String title;
    private ImageView back,mback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mzxy);
        // getPanduan calls equals on this value, so the extra must be present before it runs.
        title = getIntent().getStringExtra("title");
        bindView();
        getPanduan();
        txttitle.setText(title);
    }

    private void bindView() {
        // back and mback are both bound to the same back_out view; the click listener is attached
        // through mback.
        back = (ImageView) findViewById(R.id.back_out);
        txttitle = (TextView) findViewById(R.id.txt_title);
        banben= (TextView) findViewById(R.id.about_context);
        mback = (ImageView) findViewById(R.id.back_out);
        mback.setOnClickListener(this);
    }

    private void getPanduan() {
        // Titles are compared exactly; only these two strings send a request.
        if (title.equals("免责协议")){
            getContent("0");
        }else if (title.equals("用户指南")){
            getContent("1");
        }
    }

    private void getContent(String p) {
        String url=URLS.POST + URLS.about;
        RequestParams params = new RequestParams();
        params.addBodyParameter("TP",p);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("onSuccess",responseInfo.result.toString());
                Gson gson=new Gson();
                Abouts gsons = gson.fromJson(responseInfo.result.toString(), Abouts.class);
                // Gson maps the whole reply onto Abouts. A status of "succeed" renders the
                // content; any other status toasts the server message.
                if (gsons.getStatus().equals("succeed")){
                    List<Abouts.InfoBean> info = gsons.getInfo();
                    // Each item overwrites the TextView in turn, so only the last InfoBean's
                    // content stays visible. An empty list leaves the text unchanged.
                    for (int i=0;i<info.size();i++){
                        // The decoded bytes become a String in the platform default charset, and
                        // Html.fromHtml renders the markup they contain.
                        byte[] decode = Base64.decode(info.get(i).getComent());
                        banben.setText(Html.fromHtml(new String(decode)));
                    }
                }else {
                    Toast.makeText(MZXYActivity.this, gsons.getMessage(), Toast.LENGTH_SHORT).show();
                }
                }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure",msg.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_out:
                finish();
                break;
        }
    }
}
