/*
 * Lists passengers from UserPassen.InfoBean, each with a full-ticket and a half-ticket button. A
 * tap restyles the pair, adds or removes the row's position in ban, and calls OnpriceChange with
 * the position and 1 for full or 0 for half, so price totals are kept by the listener. Each
 * getView call builds a fresh row, and ban is the only record used to show a half choice again.
 */
package dorbedor.myapplication.adapter;

import dorbedor.myapplication.Bean.UserPassen;
import dorbedor.myapplication.Countes.OnPriceLinstener;
import dorbedor.myapplication.R;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReserveAdapter extends BaseAdapter {
    private List<UserPassen.InfoBean> mlistxs;
    private OnPriceLinstener mPriceLinstener;
   /**
    * Always true here, so each fresh row starts with the full-ticket background before ban is
    * checked.
    */
   private boolean flag =true;
    /**
     * Holds positions, not passengers, so a reordered or shorter list leaves stale indexes in the
     * set.
     */
    private Set<Integer> ban = new HashSet<Integer>();//选了半票的行
    public ReserveAdapter(List<UserPassen.InfoBean> mlistxs , OnPriceLinstener mPriceLinstener) {
        this.mlistxs = mlistxs;
        this.mPriceLinstener = mPriceLinstener;
    }

    @Override
    public int getCount() {
        return mlistxs.size();
    }

    @Override
    public Object getItem(int position) {
        return mlistxs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * A new view is inflated on every call and convertView is ignored; a rebuilt row shows the
     * choice last made for its position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = View.inflate(parent.getContext(), R.layout.layout_person_add,null);

        TextView name = (TextView) view.findViewById(R.id.login_name_txt);
        TextView phone = (TextView) view.findViewById(R.id.login_phone_txt);
        final TextView quanpiao = (TextView) view.findViewById(R.id.txt_jifeng);
        final TextView banpiao = (TextView) view.findViewById(R.id.txt_zongjifeng);
        // The disabled button marks the current choice; since full is the default, only the half
        // button responds at first.
        quanpiao.setEnabled(false);
        banpiao.setEnabled(true);
         quanpiao.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 quanpiao.setBackgroundResource(R.drawable.textquan_border);
                 quanpiao.setTextColor(Color.parseColor("#ffffff"));
                 banpiao.setBackgroundResource(R.drawable.textbian_border);
                 banpiao.setTextColor(Color.parseColor("#04a7dd"));
                 ban.remove(position);
                 mPriceLinstener.OnpriceChange(position,1);
                 quanpiao.setEnabled(false);
                 banpiao.setEnabled(true);
             }
         });
        banpiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banpiao.setBackgroundResource(R.drawable.textquan_border);
                quanpiao.setBackgroundResource(R.drawable.textbian_border);
                quanpiao.setTextColor(Color.parseColor("#04a7dd"));
                banpiao.setTextColor(Color.parseColor("#ffffff"));
                // For example, tapping half on row 0 adds 0 to ban and calls OnpriceChange(0, 0);
                // tapping full afterwards removes 0 and calls OnpriceChange(0, 1).
                ban.add(position);
                mPriceLinstener.OnpriceChange(position,0);
                banpiao.setEnabled(false);
                quanpiao.setEnabled(true);
            }
        });
        name.setText(mlistxs.get(position).getPassengerName());
        phone.setText(mlistxs.get(position).getPassengerPhone());
        if (flag){//1代表全票
            quanpiao.setBackgroundResource(R.drawable.textquan_border);
        }
        // Runs after the default styling, so a row found in ban ends up styled and enabled exactly
        // as after a half tap.
        if (ban.contains(position)) {//0代表半票
            banpiao.setBackgroundResource(R.drawable.textquan_border);
            quanpiao.setBackgroundResource(R.drawable.textbian_border);
            quanpiao.setTextColor(Color.parseColor("#04a7dd"));
            banpiao.setTextColor(Color.parseColor("#ffffff"));
            banpiao.setEnabled(false);
            quanpiao.setEnabled(true);
        }

    return view;
    }
}
