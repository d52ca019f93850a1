/*
 * Lists the routes between the start and end places passed in the intent. It fills a shared list
 * through RequestMesh and opens the booking screen for a tapped route when a stored login token
 * exists, or the login screen when none does.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.Route;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.R;
import dorbedor.myapplication.adapter.RouteListAdapter;
import dorbedor.myapplication.services.RequestMesh;
import dorbedor.myapplication.Countes.URLS;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RouteActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mback;
    private RequestMesh mRequestMesh;
    private RouteListAdapter mListAdapter;
    /**
     * Created in bindView before the adapter, and shared by the adapter, getRouteList and
     * onItemClick, so bindView must run before this list is used.
     */
    private List<Route> mRoutes;
    private ListView mListView;
    private String mStart_txt;
    private String mEnd_txt;
    private String url = URLS.POST + URLS.WAYLINE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        bindView();
        Intent intent = getIntent();
        mStart_txt = intent.getStringExtra("mStart_txt");
        mEnd_txt = intent.getStringExtra("mEnd_txt");
        mRequestMesh = new RequestMesh();
        mListAdapter = new RouteListAdapter(mRoutes);
        // Gets the same list the adapter wraps, so filling it feeds the ListView.
        mRequestMesh.getRouteList(mListAdapter, mStart_txt, mEnd_txt, mRoutes);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void bindView() {
        mListView = (ListView) findViewById(R.id.list_route);
        mback = (ImageView) findViewById(R.id.back_out);
        mRoutes = new ArrayList<>();
        mback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RequestMesh mesh = new RequestMesh();
        UserInfo userInfo = mesh.getUserInfo(getApplicationContext());
        // A null or empty stored token sends the user to log in. Nothing waits for a result, so
        // the route must be tapped again afterwards.
        if (userInfo.token != null && !userInfo.token.equals("")) {
            Intent intent = new Intent(RouteActivity.this, ReserveActivity.class);
            intent.putExtra("token", userInfo.token);
            intent.putExtra("route", mRoutes.get(position).getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(RouteActivity.this, LoginActivity.class);
            startActivity(intent);

        }
    }
}
