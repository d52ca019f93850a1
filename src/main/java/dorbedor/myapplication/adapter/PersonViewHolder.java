/*
 * Caches the name, phone and checkbox views of one person row.
 */
package dorbedor.myapplication.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class PersonViewHolder {
    TextView name;
    TextView phone;
    CheckBox checkbox_btn;
}
