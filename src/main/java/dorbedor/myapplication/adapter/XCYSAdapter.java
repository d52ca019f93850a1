/*
 * Feeds an ExpandableListView with orders: each group row is one GroupBean.InfoBean from infos,
 * and its children are the entries of that bean's getRide() list. A group row shows the route,
 * date, time and price, then a status label and up to two action buttons chosen by the order's
 * state string. A child row shows one passenger and a refund button driven by that entry's isride
 * and isrefund flags. Every button sends the order id to the hosting Context, which the
 * constructor casts to SetOnGropLinister, so the screen that builds the adapter runs the pay, QR
 * code, review, refund and delete actions. The adapter keeps the caller's list reference and reads
 * it on every call, so changes to that list appear after the usual notifyDataSetChanged.
 */
package dorbedor.myapplication.adapter;

import dorbedor.myapplication.Bean.GroupBean;
import dorbedor.myapplication.Countes.SetOnGropLinister;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XCYSAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private SetOnGropLinister mSetOnGropLinister;
    private List<GroupBean.InfoBean> infos;
    private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    /**
     * Used here only to format each group's amount for display.
     */
    private RequestMesh mRequestMesh = new RequestMesh();
    /**
     * Expand indicator of the group row built most recently; every getGroupView call overwrites
     * it, so it refers to one row at a time.
     */
    ImageView mCheckBoxFlag;

    public XCYSAdapter(Context context, List<GroupBean.InfoBean> infos) {
        mContext = context;
        this.infos = infos;
        // The Context must implement SetOnGropLinister, or this cast throws ClassCastException
        // when the adapter is created; every click in both row types goes through this reference.
        mSetOnGropLinister = (SetOnGropLinister) mContext;

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        // One group per order, so an empty infos list shows no rows.
        return infos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are the order's ride list, so a group whose list is empty expands to nothing;
        // getRide() must not return null here.
        return infos.get(groupPosition).getRide().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return infos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return infos.get(groupPosition).getRide().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids restart at 0 in each group, so they are unique only together with the group
        // position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so both buttons start
        // with the layout's default text and visibility and carry no listener from an earlier row.
        View view = View.inflate(mContext, R.layout.group_item, null);
        ImageView mImageViewLogo = (ImageView) view.findViewById(R.id.iv_group_item);
        mCheckBoxFlag = (ImageView) view.findViewById(R.id.cb_group_item_flag);
        TextView mTextViewCity = (TextView) view.findViewById(R.id.start_txt);
        TextView mTextViewEnd = (TextView) view.findViewById(R.id.end_txt);
        TextView mTextViewTime = (TextView) view.findViewById(R.id.tv_group_item_time);
        TextView mTextViewPrice = (TextView) view.findViewById(R.id.tv_group_item_price);
        final TextView mTextViewState = (TextView) view.findViewById(R.id.tv_group_item_state);
        final TextView mTextViewJudge = (TextView) view.findViewById(R.id.tv_group_item_judge);
        final TextView mTextViewDrawback = (TextView) view.findViewById(R.id.tv_group_item_delete);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_group_item);
        mImageViewLogo.setImageResource(R.drawable.route_icon);
        mTextViewCity.setText(infos.get(groupPosition).getBase());
        mTextViewEnd.setText(infos.get(groupPosition).getDestination());
        // The amount goes through RequestMesh.getDoubles, and then the yuan sign is appended.
        mTextViewPrice.setText(mRequestMesh.getDoubles(infos.get(groupPosition).getAmount()) + "元");
        // Date and time are joined with three spaces each and followed by the word for departure.
        mTextViewTime.setText(infos.get(groupPosition).getDate() + "   " + infos.get(groupPosition).getTime() + "   " + "出发");
        // The state code picks the status text and the two action buttons, mTextViewJudge and
        // mTextViewDrawback; a code not matched below leaves both as the layout defines them, with
        // no listener. A null state throws here.
        if (infos.get(groupPosition).getState().equals("1")){
            // State "1" (unpaid): the judge button is hidden and the other button becomes a pay
            // button.
            mTextViewState.setText("未支付");
            mTextViewJudge.setVisibility(View.GONE);
            mTextViewDrawback.setText("支付");
            mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener looks up infos by the captured position at click time, so it
                    // uses whatever order sits at that index when tapped.
                    mSetOnGropLinister.OnGrpLinister(infos.get(groupPosition).getId(), "支付");
                }
            });

        }else if (infos.get(groupPosition).getState().equals("2")){
            // State "2" (paid): a QR code button and a refund button.
            mTextViewState.setText("已支付");
            mTextViewJudge.setText("二维码");
            mTextViewDrawback.setText("退款");
            mTextViewJudge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("id",infos.get(groupPosition).getId());
                    mSetOnGropLinister.OnGrpLinister(infos.get(groupPosition).getId(), "二维码");
                }
            });
            mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refund passes "1" with an empty string where getChildView passes a ride id;
                    // the button view is handed over so the callee can change it. Every delete
                    // button below passes "2" instead.
                    mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId()+"", "1", "",mTextViewDrawback);
                }
            });
        }else if (infos.get(groupPosition).getState().equals("3")){
            mTextViewState.setText("已完成");
            // A completed order gets a review button only while getIsmark() is exactly "false";
            // any other value, such as "true", leaves only delete. A null value throws.
            if (infos.get(groupPosition).getIsmark().equals("false")) {
                mTextViewJudge.setText("评价");
                mTextViewDrawback.setText("删除");
                mTextViewJudge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.OnGrpLinister(infos.get(groupPosition).getId(), "评价");
                    }
                });
                mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId()+"", "2", "",mTextViewDrawback);
                    }
                });
            }else{
                mTextViewJudge.setVisibility(View.GONE);
                mTextViewDrawback.setText("删除");
                mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId()+"", "2", "",mTextViewDrawback);
                    }
                });
            }

        }else if (infos.get(groupPosition).getState().equals("9")){
            // State "9" (partial refund): unlike state "3", review is offered here without
            // checking getIsmark().
            mTextViewState.setText("部分退款");
            mTextViewJudge.setText("评价");
            mTextViewDrawback.setText("删除");
            mTextViewJudge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSetOnGropLinister.OnGrpLinister(infos.get(groupPosition).getId(), "评价");
                }
            });
            mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId()+"", "2", "",mTextViewDrawback);
                }
            });

        }else if (infos.get(groupPosition).getState().equals("4")){
            // States "4" (cancelled) and "5" (refunded) both offer only delete.
            mTextViewState.setText("已取消");
            mTextViewJudge.setVisibility(View.GONE);
            mTextViewDrawback.setText("删除");
            mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId()+"", "2", "",mTextViewDrawback);
                }
            });
        }else if (infos.get(groupPosition).getState().equals("5")){
            mTextViewState.setText("已退款");
            mTextViewJudge.setVisibility(View.GONE);
            mTextViewDrawback.setText("删除");
            mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId()+"", "2", "",mTextViewDrawback);
                }
            });
        }else if (infos.get(groupPosition).getState().equals("6")){
            // State "6" (refund requested): both buttons are hidden, so the row has no action.
            mTextViewState.setText("申请退款");
            mTextViewJudge.setVisibility(View.GONE);
            mTextViewDrawback.setVisibility(View.GONE);
        }else if (infos.get(groupPosition).getState().equals("7")){
            // State "7" (partial refund requested): same QR code button as state "2", but the
            // second button deletes instead of refunding.
            mTextViewState.setText("申请部分退款");
            mTextViewJudge.setText("二维码");
            mTextViewDrawback.setText("删除");
            mTextViewJudge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("id",infos.get(groupPosition).getId());
                    mSetOnGropLinister.OnGrpLinister(infos.get(groupPosition).getId(), "二维码");
                }
            });
            mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId()+"", "2", "",mTextViewDrawback);
                }
            });
        }else if (infos.get(groupPosition).getState().equals("8")){
            mTextViewState.setText("运送中");
            // State "8" (in transit): no buttons while getIsmark() is "false"; otherwise only
            // delete.
            if (infos.get(groupPosition).getIsmark().equals("false")){
                mTextViewJudge.setVisibility(View.GONE);
                mTextViewDrawback.setVisibility(View.GONE);
            }else{
                mTextViewJudge.setVisibility(View.GONE);
                mTextViewDrawback.setText("删除");
                mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId()+"", "2", "",mTextViewDrawback);
                    }
                });
            }

        }
        // The backgrounds are set after the branch for every state, including buttons that were
        // hidden above.
        mTextViewJudge.setBackgroundResource(R.drawable.shape3);
        mTextViewDrawback.setBackgroundResource(R.drawable.shape2);
        // The down drawable marks an expanded group and shouqi a collapsed one.
        if (isExpanded) {
            mCheckBoxFlag.setBackgroundResource(R.drawable.down);
        } else {
            mCheckBoxFlag.setBackgroundResource(R.drawable.shouqi);
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // As with groups, each child row is inflated fresh, so a listener or disabled state set
        // earlier never carries over.
        View view = View.inflate(mContext, R.layout.child_item, null);
        TextView mTextViewName = (TextView) view.findViewById(R.id.tv_child_item_person_name);
        TextView mTextViewTel = (TextView) view.findViewById(R.id.tv_child_item_tel);
        TextView mTextViewStat = (TextView) view.findViewById(R.id.tv_child_item_state);
        final TextView mTextViewDrawback = (TextView) view.findViewById(R.id.tv_child_item_drawback);
        mTextViewName.setText(infos.get(groupPosition).getRide().get(childPosition).getPassengerName());
        mTextViewTel.setText(infos.get(groupPosition).getRide().get(childPosition).getPassengerPhone());
        // The isride code "0" means boarded, "2" delivered and "1" not yet boarded; any other
        // value leaves the status text unset. Only a not-boarded passenger whose isrefund is "0"
        // gets a clickable refund button; every other case gets the main_qian background with no
        // listener.
        if (infos.get(groupPosition).getRide().get(childPosition).getIsride().equals("0")){
            mTextViewStat.setText("已上车");
            mTextViewDrawback.setTextColor(Color.parseColor("#ffffff"));
            mTextViewDrawback.setBackgroundResource(R.drawable.main_qian);
        }else if (infos.get(groupPosition).getRide().get(childPosition).getIsride().equals("2")){
            mTextViewStat.setText("已送达");
            mTextViewDrawback.setTextColor(Color.parseColor("#ffffff"));
            mTextViewDrawback.setBackgroundResource(R.drawable.main_qian);
        }else if (infos.get(groupPosition).getRide().get(childPosition).getIsride().equals("1")){
            mTextViewStat.setText("未上车");
            if (infos.get(groupPosition).getRide().get(childPosition).getIsrefund().equals("0")) {
                mTextViewDrawback.setTextColor(Color.parseColor("#ffffff"));
                mTextViewDrawback.setBackgroundResource(R.drawable.textquan_border);
                mTextViewDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes this passenger's ride id, so the refund covers one rider rather
                        // than the whole order.
                        mSetOnGropLinister.Ontuikuan(infos.get(groupPosition).getId() + "", "1", infos.get(groupPosition).getRide().get(childPosition).getRideid(), mTextViewDrawback);
                        // Disabled right after the request so a second tap can't send it again; a
                        // later redraw inflates a new, enabled button if the data still shows
                        // isrefund "0".
                        mTextViewDrawback.setEnabled(false);
                    }
                });
            }else{
                mTextViewDrawback.setTextColor(Color.parseColor("#ffffff"));
                mTextViewDrawback.setBackgroundResource(R.drawable.main_qian);
            }
        }
        return view;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when infos has no groups.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * Names the group row's views as fields; getGroupView looks the views up directly and does not
     * fill this holder.
     */
    static class GroupViewHolder {
        private RelativeLayout mRelativeLayout;
        private TextView mTextViewCity;
        private TextView mTextViewEnd;
        private TextView mTextViewTime;
        private TextView mTextViewPrice;
        private TextView mTextViewState;
        private TextView mTextViewDrawback;
        private TextView mTextViewJudge;
        private CheckBox mCheckBoxFlag;
        private ImageView mImageViewLogo;
    }

    /**
     * Names the child row's views; getChildView looks them up directly and does not fill this
     * holder.
     */
    static class ChildViewHolder {
        private TextView mTextViewName;
        private TextView mTextViewTel;
        private TextView mTextViewStat;
        private TextView mTextViewDrawback;
    }
}
