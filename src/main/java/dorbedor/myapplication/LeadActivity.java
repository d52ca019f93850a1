/*
 * Start screen whose one button opens MainActivity and then finishes itself.
 */
package dorbedor.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

//第一次运行的引导界面
public class LeadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        findViewById(R.id.lead_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LeadActivity.this, MainActivity.class));
                // Finishing drops this screen from the back stack, so Back from MainActivity does
                // not come back to it.
                finish();
            }
        });
    }
}
