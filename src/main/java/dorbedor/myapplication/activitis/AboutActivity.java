/*
 * Shows the app's about text. On creation it posts TP=2 to the about endpoint with xUtils
 * HttpUtils and parses the JSON reply into Abouts with Gson. On status "succeed" it Base64-decodes
 * each info entry's Coment into the about_context view. Any other status shows the server message
 * as a toast, and a network failure is only logged. The back icon finishes the activity.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.Abouts;
import dorbedor.myapplication.Countes.URLS;
import dorbedor.myapplication.R;
import dorbedor.myapplication.pay_zhifu.Base64;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView back;
    private TextView about_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        back = (ImageView) findViewById(R.id.back_out);
        about_context = (TextView) findViewById(R.id.about_context);
        back.setOnClickListener(this);


        // Runs once per onCreate, so a recreated activity requests the text again.
        getContent();
    }

    private void getContent() {
        String posturl = URLS.POST + URLS.about;

        RequestParams params = new RequestParams();
        // TP=2 is the only parameter sent; the server decides which about entries come back.
        params.addBodyParameter("TP", "2");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                posturl,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());
                        Gson gson = new Gson();
                        Abouts abouts = gson.fromJson(responseInfo.result.toString(), Abouts.class);
                        // getStatus must be non-null here, because equals is called on it
                        // directly.
                        if (abouts.getStatus().equals("succeed")) {
                            List<Abouts.InfoBean> info = abouts.getInfo();
                            // Each pass replaces the view's text, so with several entries only the
                            // last decoded one stays visible. With an empty list the view keeps
                            // its layout text.
                            for (int i = 0; i < info.size(); i++) {
                                byte[] b = Base64.decode(info.get(i).getComent());
                                // new String(b) uses the platform default charset, which is UTF-8
                                // on Android.
                                about_context.setText(new String(b));
                            }
                        } else {
                            Toast.makeText(AboutActivity.this, abouts.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("onFailure", msg.toString());

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                finish();
                break;
        }
    }
}
