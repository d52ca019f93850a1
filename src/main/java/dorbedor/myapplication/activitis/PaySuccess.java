/*
 * Confirmation screen after a recharge, in which the back arrow and the submit button both simply
 * close the screen.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

//充值成功
public class PaySuccess extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        findViewById(R.id.back_out).setOnClickListener(this);
        findViewById(R.id.button_subim).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both registered views want the same result, so the view id is not checked.
        finish();
    }
}
