/*
 * Screen that shows the server's current lottery event. On creation it posts the stored login
 * token to the event endpoint. It then fills a title view and a content view from the first entry
 * of the answer. The answer arrives later through the xUtils callback, so both views stay empty
 * until then. A refused answer shows the server's message as a toast, while a network error is
 * only logged.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Countes.URLS;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

//抽奖：显示当前的活动
public class ChouActivity extends AppCompatActivity {

    /**
     * These are set in onCreate before getHuodong is called, so the callback can always write to
     * them.
     */
    private TextView mTitle, mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chou);
        mTitle = (TextView) findViewById(R.id.chou_title);
        mContent = (TextView) findViewById(R.id.chou_content);
        findViewById(R.id.back_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getHuodong();
    }

    private void getHuodong() {
        RequestParams params = new RequestParams();
        // When the user is not logged in, getUserInfo gives an empty token and it is still sent;
        // the server's status then decides between the event and a message toast.
        params.addBodyParameter("token", new RequestMesh().getUserInfo(this).token);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, URLS.POST + URLS.huodong, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a key is absent; the catch below only
                    // prints it, and the views keep their previous text.
                    if (jsonObject.getString("status").equals("succeed")) {
                        // Only the first event in info is shown; an empty array throws
                        // JSONException and leaves the views unchanged.
                        JSONObject event = jsonObject.getJSONArray("info").getJSONObject(0);
                        mTitle.setText(event.getString("Title"));
                        // The content is followed by a blank line and the time range, e.g. Content
                        // "A", Starttime "S" and Endtime "E" give "A\n\n活动时间：S 至 E", which is why
                        // the test checks only its start.
                        mContent.setText(event.getString("Content") + "\n\n活动时间：" + event.getString("Starttime")
                                + " 至 " + event.getString("Endtime"));
                    } else {
                        Toast.makeText(ChouActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the user sees nothing; the views keep whatever text the layout gave
                // them.
                Log.e("onFailure", msg);
            }
        });
    }
}
