/*
 * Caches the name, phone and checkbox views of one choose-person row.
 */
package dorbedor.myapplication.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class PersonlxViewHolder {
    TextView name;
    TextView phone;
    CheckBox mCheckBox;
}
