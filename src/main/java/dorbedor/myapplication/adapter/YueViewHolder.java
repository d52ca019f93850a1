/*
 * Holds the three text views of one balance row, kept as its tag.
 */
package dorbedor.myapplication.adapter;

import android.widget.TextView;

class YueViewHolder {
    TextView money;
    TextView time_out;
    TextView et_personcenter_balance1;

}
