/*
 * Shows group orders, one row per GroupBean.InfoBean, with route, departure time, price, a state
 * label and two action buttons. getView inflates a row once and keeps its views in an HWYSVh tag.
 * On each call it refills the row from the list and rewires both buttons according to the order's
 * state code. Taps are not handled here: they go to the SetOnGropLinister given to the
 * constructor, OnGrpLinister for the left action and Ontuikuan for refund or delete, together with
 * the row's order number or id.
 */
package dorbedor.myapplication.adapter;

import dorbedor.myapplication.Bean.GroupBean;
import dorbedor.myapplication.Countes.SetOnGropLinister;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class HWYSAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list appear once the list view is notified;
     * positions index straight into it.
     */
    private List<GroupBean.InfoBean> info;
    /**
     * Used only to format each price before the currency suffix is appended.
     */
    private RequestMesh mRequestMesh = new RequestMesh();
    /**
     * Receives every button tap, so it must be non-null before any row in state 1, 2, 3 or 9 is
     * clicked.
     */
    private SetOnGropLinister mSetOnGropLinister;
    public HWYSAdapter(List<GroupBean.InfoBean> info, SetOnGropLinister mSetOnGropLinister) {
        this.info = info;
        this.mSetOnGropLinister = mSetOnGropLinister;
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
        // The id is the row index, so it does not follow an order when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflating and looking up views happen in this branch only; the holder is kept as the
        // view's tag, and the row is filled for its position on every call.
        final HWYSVh holder;
        if (convertView == null){
            holder = new HWYSVh();
            convertView = View.inflate(parent.getContext(), R.layout.group_item,null);
            holder.mImageViewLogo = (ImageView) convertView.findViewById(R.id.iv_group_item);
            holder.mCheckBoxFlag = (ImageView) convertView.findViewById(R.id.cb_group_item_flag);
            holder.mTextViewCity = (TextView) convertView.findViewById(R.id.start_txt);
            holder.mTextViewEnd = (TextView) convertView.findViewById(R.id.end_txt);
            holder.mTextViewTime = (TextView) convertView.findViewById(R.id.tv_group_item_time);
            holder.mTextViewPrice = (TextView) convertView.findViewById(R.id.tv_group_item_price);
            holder.mTextViewState = (TextView) convertView.findViewById(R.id.tv_group_item_state);
            holder.mTextViewDrawback = (TextView) convertView.findViewById(R.id.tv_group_item_delete);
            holder.mTextViewJudge = (TextView) convertView.findViewById(R.id.tv_group_item_judge);
            holder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group_item);
            convertView.setTag(holder);
        }else {
            // Reused rows get their views from the tag set at creation; a convertView inflated
            // from another layout would fail this cast.
            holder = (HWYSVh) convertView.getTag();
        }


            // The flag image of the shared layout is hidden on every row, and the logo is always
            // the route icon.
            holder.mCheckBoxFlag.setVisibility(View.GONE);
            holder.mImageViewLogo.setImageResource(R.drawable.route_icon);
            holder.mTextViewCity.setText(info.get(position).getBase());
            holder.mTextViewEnd.setText(info.get(position).getDestination());
            // The text is the getDoubles result with 元 appended; for example, a result of 25.00
            // shows as 25.00元.
            holder.mTextViewPrice.setText(mRequestMesh.getDoubles(info.get(position).getPrice()) + "元");
            // Date and time are joined by three spaces and followed by 出发, so date D and time T
            // show as "D   T   出发".
            holder.mTextViewTime.setText(info.get(position).getDate() + "   " + info.get(position).getTime() + "   出发");
            // A reused row starts again from the layout's texts, enabled and with no listeners.
            holder.mTextViewState.setText("");
            holder.mTextViewJudge.setText(R.string.evaluate);
            holder.mTextViewDrawback.setText(R.string.delete);
            holder.mTextViewJudge.setOnClickListener(null);
            holder.mTextViewDrawback.setOnClickListener(null);
            holder.mTextViewDrawback.setEnabled(true);
            // State codes: "1" unpaid (pay/refund), "2" paid (QR code/refund), "3" finished
            // (rate/delete), "9" partial refund (rate/delete). Any other code leaves the state
            // text, button labels and listeners as the layout has them. getState() must be
            // non-null because equals is called on it.
            if (info.get(position).getState().equals("1")) {
                holder.mTextViewState.setText("未支付");
                holder.mTextViewJudge.setText("支付");
                holder.mTextViewDrawback.setText("退款");
                // Listeners read info.get(position) when tapped, not when bound, so they act on
                // whatever item sits at that index at tap time.
                holder.mTextViewJudge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Payment passes the order number, while the QR and rating actions below
                        // pass the id.
                        mSetOnGropLinister.OnGrpLinister(info.get(position).getOrderNumber(),"支付");
                    }
                });
                holder.mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second argument is "1" for the refund action in states 1 and 2 and
                        // "2" for the delete action in states 3 and 9; the drawback view itself is
                        // passed as the last argument.
                        mSetOnGropLinister.Ontuikuan(info.get(position).getId() + "","1","",holder.mTextViewDrawback);
                    }
                });
            } else if (info.get(position).getState().equals("2")) {
                holder.mTextViewState.setText("已支付");
                holder.mTextViewJudge.setText("二维码");
                holder.mTextViewDrawback.setText("退款");
                holder.mTextViewJudge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id goes out with the label 二维码, so the listener tells the actions
                        // apart by this second string.
                        mSetOnGropLinister.OnGrpLinister(info.get(position).getId() , "二维码");
                    }
                });
                holder.mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.Ontuikuan(info.get(position).getId() + "","1","",holder.mTextViewDrawback);
                    }
                });
            } else if (info.get(position).getState().equals("3")) {
                holder.mTextViewState.setText("已完成");
                holder.mTextViewJudge.setText("评价");
                holder.mTextViewDrawback.setText("删除");
                holder.mTextViewJudge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.OnGrpLinister(info.get(position).getId() , "评价");
                    }
                });
                holder.mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.Ontuikuan(info.get(position).getId()+"","2","",holder.mTextViewDrawback);
                    }
                });
            }else if (info.get(position).getState().equals("9")) {
                holder.mTextViewState.setText("部分退款");
                holder.mTextViewJudge.setText("评价");
                holder.mTextViewDrawback.setText("删除");
                holder.mTextViewJudge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.OnGrpLinister(info.get(position).getId() , "评价");
                    }
                });
                holder.mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.Ontuikuan(info.get(position).getId()+"","2","",holder.mTextViewDrawback);
                    }
                });
            }
            // Both button backgrounds are set on every row after the branch, whatever the state.
            holder.mTextViewJudge.setBackgroundResource(R.drawable.shape3);
            holder.mTextViewDrawback.setBackgroundResource(R.drawable.shape2);


        return convertView;
    }
}
