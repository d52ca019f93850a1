/*
 * Lists passengers for picking, with a checkbox on each row. setMlist must be called before the
 * adapter is attached, because getCount reads the list directly. A row counts as checked when its
 * position is a key in map. The passenger whose id equals userid is put there as soon as its row
 * is shown, and no code here removes keys.
 */
package dorbedor.myapplication.adapter;

import dorbedor.myapplication.Bean.UserPassen;
import dorbedor.myapplication.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonlxAdapter extends BaseAdapter {
    private List<UserPassen.InfoBean> mlist;
    private String userid;
    /**
     * Keyed by position; only whether a key is present is read, never the stored value.
     */
    Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    public ArrayList<UserPassen.InfoBean> mtruelist = new ArrayList<>();
    public PersonlxAdapter( String userid) {
        this.userid = userid;
    }

    public void setMlist(List<UserPassen.InfoBean> mlist) {
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PersonlxViewHolder vh;
        if (convertView == null) {
            vh = new PersonlxViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_choose_person, null);
            vh.name = (TextView) convertView.findViewById(R.id.login_name_txt);
            vh.phone = (TextView) convertView.findViewById(R.id.login_phone_txt);
            vh.mCheckBox =  (CheckBox) convertView.findViewById(R.id.true_false);
            convertView.setTag(vh);
        }else {
            vh= (PersonlxViewHolder) convertView.getTag();
        }
        vh.name.setText(mlist.get(position).getPassengerName());
        vh.phone.setText(mlist.get(position).getPassengerPhone());
        // getId() must be non-null. The row matching userid is added to map whenever it is shown.
        if (mlist.get(position).getId().equals(userid)){
            // For example, if the passenger at index 3 has an id equal to userid, showing row 3
            // adds key 3, which then decides the check below.
            map.put(position,true);
            vh.mCheckBox.setChecked(true);
        }

        // Every bind sets the checkbox one way or the other, so a recycled row does not keep a
        // stale tick.
        if (map != null && map.containsKey(position)) {
            vh.mCheckBox.setChecked(true);
        } else {
            vh.mCheckBox.setChecked(false);
        }

        return convertView;

    }


}
