/*
 * Lists a user's passengers with a checkbox on each row; the box's visibility and checked state
 * come from two maps keyed by position. The maps are static, so every PersonAdapter and any caller
 * of the static getters and setters share them. Constructing an adapter replaces both maps with
 * new ones holding false for each list index. getView only reads the maps, so a caller changes a
 * row by editing the map and refreshing the list.
 */
package dorbedor.myapplication.adapter;

import dorbedor.myapplication.Bean.UserPassen;
import dorbedor.myapplication.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class PersonAdapter extends BaseAdapter {
    public PersonAdapter(List<UserPassen.InfoBean> mlist) {
        this.mlist = mlist;
        // Creating an adapter discards any selection made through the previous instance's maps.
        isSelected = new HashMap<Integer, Boolean>();
        isshow = new HashMap<Integer, Boolean>();
        // 初始化数据
        initDate();
    }


    // 用来控制CheckBox的选中状况
    private static HashMap<Integer, Boolean> isSelected;
    // 用来控制CheckBox是否显示
    private static HashMap<Integer, Boolean> isshow;


    private List<UserPassen.InfoBean> mlist;


    // 初始化isSelected和isshow的数据
    private void initDate() {
        // Each index from 0 to size-1 gets an entry; an empty list leaves both maps empty.
        for (int i = 0; i < mlist.size(); i++) {
            getIsSelected().put(i, false);
            isshow.put(i,false);
        }
    }

    /**
     * Replaces the map for all instances at once.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        PersonAdapter.isSelected = isSelected;
    }

    public static void setIsshow(HashMap<Integer, Boolean> isshow) {
        PersonAdapter.isshow = isshow;
    }

    public static HashMap<Integer, Boolean> getIsshow() {
        return isshow;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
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
            PersonViewHolder personViewHolder;
            if (convertView == null){
                personViewHolder = new PersonViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.item_person_layout, null);
                personViewHolder.name = (TextView) convertView.findViewById(R.id.login_name_txt);
                personViewHolder.phone = (TextView) convertView.findViewById(R.id.login_phone_txt);
                personViewHolder.checkbox_btn = (CheckBox) convertView.findViewById(R.id.checkbox_btn);
                convertView.setTag(personViewHolder);
            }else {
                personViewHolder = (PersonViewHolder) convertView.getTag();
            }
                personViewHolder.name.setText(mlist.get(position).getPassengerName());
                personViewHolder.phone.setText(mlist.get(position).getPassengerPhone());
                // A missing key returns null and unboxing it throws NullPointerException, so the
                // maps must cover every position.
                if (getIsshow().get(position)){
                    personViewHolder.checkbox_btn.setVisibility(View.VISIBLE);
                }else {
                    personViewHolder.checkbox_btn.setVisibility(View.GONE);
                }
                // The checkbox is set from the map on every bind, so a reused row never keeps the
                // previous row's tick.
                personViewHolder.checkbox_btn.setChecked(getIsSelected().get(position));

        return convertView;
    }
}
