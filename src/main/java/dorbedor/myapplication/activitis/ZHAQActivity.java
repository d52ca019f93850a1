/*
 * Account menu that opens the password-change screen for a result and a profile-edit screen
 * without one. When the password screen returns "succeed" under request code 2, this screen starts
 * MainActivity and finishes; any other result leaves it open. The back key closes it with an
 * "erroy" result extra, while the back_out button only finishes.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.MainActivity;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zhy.autolayout.AutoRelativeLayout;

public class ZHAQActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView               mBack_out;
    private AutoRelativeLayout      mTxt_jif;
    private AutoRelativeLayout      mTxt_yue;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhaq);
        RequestMesh mRequestMesh = new RequestMesh();
        mUserInfo = mRequestMesh.getUserInfo(this);
        bindViews();
    }

    private void bindViews() {
        mBack_out = (ImageView) findViewById(R.id.back_out);
        mTxt_jif = (AutoRelativeLayout) findViewById(R.id.txt_jif);
        mTxt_yue = (AutoRelativeLayout) findViewById(R.id.txt_yue);
        mBack_out.setOnClickListener(this);
        mTxt_jif.setOnClickListener(this);
        mTxt_yue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_out:
                finish();
                break;
            case R.id.txt_yue:
                // The txt_yue row opens XGMMActivity under request code 2, which onActivityResult
                // matches.
                Intent xgmmIntent = new Intent(this, XGMMActivity.class);
                startActivityForResult(xgmmIntent, 2);
                break;
            case R.id.txt_jif:
                Intent xggrIntent = new Intent(this, GeRenActivity.class);
                // GeRenActivity receives the title "修改个人信息" and is started without expecting a
                // result.
                xggrIntent.putExtra("title", "修改个人信息");
                startActivity(xggrIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // data can be null, for example when XGMMActivity closes itself in onCreate for
                // lack of a token without setting a result. Only an exact "succeed" extra sends
                // the user on to MainActivity.
                if (data != null && "succeed".equals(data.getStringExtra("succeed"))) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Mirrors XGMMActivity's back-key handling by setting an "erroy" result before
            // finishing.
            Intent intent = new Intent();
            intent.putExtra("succeed", "erroy");
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
