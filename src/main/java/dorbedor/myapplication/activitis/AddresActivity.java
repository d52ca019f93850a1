/*
 * City picker for a departure or a destination. The caller passes title, which names the field
 * being picked, and base1, the current value of that field. On start the screen loads a full list
 * through GetBase. Each edit to the search box then queries the Base or Destination endpoint with
 * a like filter. All three request methods share the searches counter, so only the newest reply
 * fills the list. Tapping a row returns that name as the "address" result, and backing out returns
 * title instead.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.R;
import dorbedor.myapplication.Countes.URLS;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddresActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Assigned in onCreate after bindView, so it is still null while bindView runs.
     */
    private EditText maddress;
    /**
     * Hidden by bindView and shown by the text watcher on the first edit.
     */
    private ImageView ima_clear;
    private ImageView mback;
    /**
     * base1 comes from the launching intent. When it still equals one of the labels 出发地 or 目的地, an
     * empty base1 is sent instead of it.
     */
    String base1, tp;
    /**
     * Backing list for every adapter set on mcity_list. Each accepted reply clears and refills it,
     * and onItemClick reads it by position.
     */
    private List<String> maddressList;
    /**
     * Compared with 出发地 to choose the endpoint, the JSON key (Base or Destination) and tp. Every
     * other value is treated as a destination.
     */
    private String title;

    private Handler mHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private ListView mcity_list;
    //只显示最后一次查询的结果
    private int searches;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addres);
        // Must run first, because it creates maddressList, mcity_list and ima_clear, which the
        // callbacks and the text watcher use.
        bindView();
        Intent mintent = getIntent();
        // title and base1 are both dereferenced with equals below, so the caller must supply both
        // extras.
        title = mintent.getStringExtra("title");
        base1 = mintent.getStringExtra("base1");
        maddress = (EditText) findViewById(R.id.edit_servch);
        maddress.setHint("请输入" + title + "(例如:郑州)");
        //加载出你所有的城市列表,第几个字母开头的数据
        if (base1.equals("出发地") || base1.equals("目的地")) {
            if (title.equals("目的地")) {
                getAllCity("", "2");
            } else {
                getAllCity("", "1");
            }
        } else {
            if (title.equals("目的地")) {
                getAllCity(base1, "2");
            } else {
                getAllCity(base1, "1");
            }
        }



        // Fires on every edit, including programmatic clears, so each keystroke sends one request.
        // searches decides which reply is shown.
        maddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for any change, even one that empties the box.
                ima_clear.setVisibility(View.VISIBLE);
                if (title.equals("出发地")) {
                    // Empty text is also sent. Both search callbacks treat the 出发地不能为空 error as a
                    // cue to reload the full list.
                    getstartList(URLS.POST + URLS.startaddress, s.toString());
                } else {
                    getendList(URLS.POST + URLS.endaddress, s.toString());
                }
            }
        });
    }

    /**
     * Posts base1 and tp to GetBase and replaces the list with each info entry's Base or
     * Destination, depending on title. The base1 and tp parameters shadow the fields of the same
     * names.
     */
    private void getAllCity(String base1, String tp) {
        // This request's ticket is the counter's new value, and any later request of any of the
        // three kinds makes it stale.
        final int search = ++searches;
        RequestParams params = new RequestParams();
        params.addBodyParameter("base1", base1);
        params.addBodyParameter("tp", tp);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                URLS.POST + URLS.GetBase,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());
                        // Checked before parsing, so a stale reply changes nothing, not even on an
                        // error status; only the log line above still runs.
                        if (search != searches) return;
                        String jsonString = responseInfo.result.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // getString throws JSONException if status is missing. The catch then
                            // lets the code reach setAdapter with the list unchanged.
                            if (jsonObject.getString("status").equals("error")) {
                                Toast.makeText(AddresActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                // Returns before the clear, so an error status keeps the previous
                                // entries on screen.
                                return;
                            }
                            maddressList.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                                if (title.equals("出发地")) {
                                    // getString throws on a missing key. Entries added before the
                                    // failing one remain, since setAdapter still runs after the
                                    // catch.
                                    String base = jsonObj.getString("Base");
                                    maddressList.add(base);
                                } else {
                                    String base = jsonObj.getString("Destination");
                                    maddressList.add(base);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Builds a new adapter on every reply instead of notifying the old one,
                        // always over the same maddressList instance.
                        mcity_list.setAdapter(new ArrayAdapter<String>(AddresActivity.this, android.R.layout.simple_expandable_list_item_1, maddressList));
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(AddresActivity.this, "请求网络失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Creates the shared list, finds the views, hides the clear icon and registers this activity
     * as the click listener for the list, the clear icon and the back icon.
     */
    private void bindView() {
        maddressList = new ArrayList<String>();
        ima_clear = (ImageView) findViewById(R.id.ima_clear);
        mback = (ImageView) findViewById(R.id.back_out);
        ima_clear.setVisibility(View.GONE);
        mcity_list = (ListView) findViewById(R.id.city_list);
        mcity_list.setOnItemClickListener(this);
        ima_clear.setOnClickListener(this);
        mback.setOnClickListener(this);
    }

    /**
     * Searches departures by sending address as baselike. The error 出发地不能为空 falls back to the same
     * full-list load as onCreate. Any other error shows a toast and keeps the current list.
     */
    private void getstartList(String url, String address) {
        // Shares the counter with getAllCity and getendList, so a newer request of any kind
        // supersedes this one.
        final int search = ++searches;
        RequestParams params = new RequestParams();
        params.addBodyParameter("baselike", address);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());
                        if (search != searches) return;
                        String jsonString = responseInfo.result.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            if (jsonObject.getString("status").equals("error")){
                                if (jsonObject.getString("message").equals("出发地不能为空")){
                                    // Cleared before the fallback, so setAdapter below briefly
                                    // shows an empty list. getAllCity then takes a newer ticket,
                                    // and only its reply or a later search can fill the list.
                                    maddressList.clear();
                                    // Same four-way choice as in onCreate, based on the fields
                                    // base1 and title.
                                    if (base1.equals("出发地") || base1.equals("目的地")) {
                                        if (title.equals("目的地")) {
                                            getAllCity("", "2");
                                        } else {
                                            getAllCity("", "1");
                                        }
                                    } else {
                                        if (title.equals("目的地")) {
                                            getAllCity(base1, "2");
                                        } else {
                                            getAllCity(base1, "1");
                                        }
                                    }
                                }else{
                                    Toast.makeText(AddresActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    // Returns before setAdapter, so the entries from the last
                                    // successful reply stay shown.
                                    return;
                                }
                            } else {
                                maddressList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                                    // Reads Base without checking title, because afterTextChanged
                                    // calls this method only when title is 出发地.
                                    String base = jsonObj.getString("Base");
                                    maddressList.add(base);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        mcity_list.setAdapter(new ArrayAdapter<String>(AddresActivity.this, android.R.layout.simple_expandable_list_item_1, maddressList));
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(AddresActivity.this, "请求网络失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Destination counterpart of getstartList. It sends Destinationlike, reads Destination, and
     * reloads the full list on the same 出发地不能为空 message.
     */
    private void getendList(String url, String address) {
        final int search = ++searches;
        RequestParams params = new RequestParams();
        params.addBodyParameter("Destinationlike", address);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("onSuccess", responseInfo.result.toString());
                        if (search != searches) return;
                        String jsonString = responseInfo.result.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            if (jsonObject.getString("status").equals("error")) {
                                // Matches the same message text as getstartList. Any other error
                                // text shows a toast and keeps the current list.
                                if (jsonObject.getString("message").equals("出发地不能为空")) {
                                    maddressList.clear();
                                    if (base1.equals("出发地") || base1.equals("目的地")) {
                                        if (title.equals("目的地")) {
                                            getAllCity("", "2");
                                        } else {
                                            getAllCity("", "1");
                                        }
                                    } else {
                                        if (title.equals("目的地")) {
                                            getAllCity(base1, "2");
                                        } else {
                                            getAllCity(base1, "1");
                                        }
                                    }
                                } else {
                                    Toast.makeText(AddresActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                maddressList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                                    // Reached only when title is not 出发地, so this reads the same
                                    // Destination key that getAllCity reads for that title.
                                    String base = jsonObj.getString("Destination");
                                    maddressList.add(base);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        mcity_list.setAdapter(new ArrayAdapter<String>(AddresActivity.this, android.R.layout.simple_expandable_list_item_1, maddressList));
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(AddresActivity.this, "请求网络失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes maddressList directly. This holds because every adapter wraps this same
        // list, and each refill is followed by a new setAdapter.
        String maddres = maddressList.get(position);
        Intent intent = new Intent();
        intent.putExtra("address", maddres);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also reports RESULT_OK but puts title in address. When nothing was picked,
        // the caller gets the field label back, such as 目的地.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("address", title);
            setResult(RESULT_OK, intent);
            finish();
            // Returning true consumes the key, so the default back handling does not run as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ima_clear:
                // setText runs the text watcher at once, which shows the icon and sends an empty
                // search. The next line then hides the icon, so it ends up hidden.
                maddress.setText(null);
                ima_clear.setVisibility(View.GONE);
                break;
            case R.id.back_out:
                // Gives the same result as the back key in onKeyDown, so both ways out look alike
                // to the caller.
                Intent intent = new Intent();
                intent.putExtra("address", title);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
