/*
 * Grid adapter for recharge packages. It wraps the list it is handed, reports the list's size and
 * entries by position, and fills each item view with the package Amount plus 元 and with its
 * Remark. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged for the grid to show the change.
 */
package dorbedor.myapplication.adapter;

import dorbedor.myapplication.Bean.TaoCan;
import dorbedor.myapplication.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 充值套餐：金额(txt_jif)和赠送说明(txt_zongjifeng)
 */
public class TaoCanAdapter extends BaseAdapter {
    /**
     * This is the caller's own list, not a copy; it must be non-null from construction on, because
     * getCount reads its size.
     */
    private List<TaoCan.InfoBean> info;

    public TaoCanAdapter(List<TaoCan.InfoBean> info) {
        this.info = info;
    }

    @Override
    public int getCount() {
        return info.size();
    }

    @Override
    public Object getItem(int position) {
        return info.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and both of its text views are overwritten below, so
        // no text from an earlier row survives.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_taocan, null);
        }
        ((TextView) convertView.findViewById(R.id.txt_jif)).setText(info.get(position).getAmount() + "元");
        ((TextView) convertView.findViewById(R.id.txt_zongjifeng)).setText(info.get(position).getRemark());
        return convertView;
    }
}
