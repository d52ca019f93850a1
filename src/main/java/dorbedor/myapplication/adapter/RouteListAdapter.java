/*
 * Shows a list of Route items with start, end, date, departure time, price and the driver value
 * from getDriverQuasiride. getView inflates layout_wayline when no row is given and stores a
 * RouteViewHolder as the tag. It then fills the row from the route at that position.
 */
package dorbedor.myapplication.adapter;

import dorbedor.myapplication.Bean.Route;
import dorbedor.myapplication.R;
import dorbedor.myapplication.services.RequestMesh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class RouteListAdapter extends BaseAdapter{
    private List<Route> mRoutes;
    private RequestMesh mRequestMesh = new RequestMesh();

    /**
     * The list is kept by reference, and the adapter has no method to replace it.
     */
    public RouteListAdapter(List<Route> routes) {
        mRoutes = routes;
    }

    @Override
    public int getCount() {
        return mRoutes.size();
    }

    @Override
    public Object getItem(int position) {
        return mRoutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteViewHolder vh;
        if (convertView == null){
            vh = new RouteViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.layout_wayline,null);
            // The holder stored in the tag stays empty until the lookups below fill it.
            convertView.setTag(vh);
        }else {
            vh = (RouteViewHolder) convertView.getTag();
        }

        // Views are looked up on every call, for new and reused rows alike, before the texts are
        // set.
        vh.mStart_txt = (TextView) convertView.findViewById(R.id.start_txt);
        vh.mEnd_txt = (TextView) convertView.findViewById(R.id.end_txt);
        vh.mTime = (TextView) convertView.findViewById(R.id.time);
        vh.mTime_out = (TextView) convertView.findViewById(R.id.time_out);
        vh.mMoney = (TextView) convertView.findViewById(R.id.money);
        vh.mTxt_zongjifeng = (TextView) convertView.findViewById(R.id.txt_zongjifeng);
        vh.mStart_txt.setText(mRoutes.get(position).getBase());
        vh.mEnd_txt.setText(mRoutes.get(position).getDestination());
        vh.mTime.setText(mRoutes.get(position).getDate());
        vh.mTime_out.setText(mRoutes.get(position).getTime() + "  出发");
        // Price shows as ￥, then the getDoubles result, then 元; for example, a result of 30.0
        // shows as ￥30.0元.
        vh.mMoney.setText("￥" + mRequestMesh.getDoubles(mRoutes.get(position).getPrice()) + "元");
        vh.mTxt_zongjifeng.setText(mRoutes.get(position).getDriverQuasiride());


        return convertView;

    }
    /**
     * Holds the six text views of one layout_wayline row.
     */
    private class RouteViewHolder {
        private TextView mStart_txt;
        private TextView mEnd_txt;
        private TextView mTime;
        private TextView mTime_out;
        private TextView mMoney;
        private TextView mTxt_zongjifeng;
    }
}
