/*
 * Lists balance transactions, one MoneyMX.InfoBean per row, each showing its time, remark and an
 * amount signed by its type; getView recycles rows through a YueViewHolder stored as the row's
 * tag.
 */
package dorbedor.myapplication.adapter;

import dorbedor.myapplication.Bean.MoneyMX;
import dorbedor.myapplication.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class YueAdapter extends BaseAdapter {
    private List<MoneyMX.InfoBean> infos;

    public YueAdapter(List<MoneyMX.InfoBean> infos) {
        this.infos=infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        YueViewHolder vh;
        // A new row gets a fresh holder in its tag; a recycled convertView already carries the
        // holder from its earlier use.
        if (convertView == null) {
            vh=new YueViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.listitem_personcenters_balance, null);
            convertView.setTag(vh);
        }else{
            vh= (YueViewHolder) convertView.getTag();
        }
        // The views are looked up again on every call, even for a recycled row, so the holder
        // saves only its own allocation.
        vh.money = ((TextView) convertView.findViewById(R.id.money));
        vh.time_out = ((TextView) convertView.findViewById(R.id.time_out));
        vh.et_personcenter_balance1 = ((TextView) convertView.findViewById(R.id.et_personcenter_balance1));
        vh.time_out.setText(infos.get(position).getDatetime().toString());
        vh.et_personcenter_balance1.setText(infos.get(position).getRemark().toString());
        // Only the exact string "True" counts as income and gets "+"; anything else, such as
        // "False" or "true", is shown with "-".
        if (infos.get(position).getType().equals("True")){
            vh.money.setText("+"+infos.get(position).getAmount().toString());
        }else{
            vh.money.setText("-"+infos.get(position).getAmount().toString());
        }

        return convertView;
    }
}
