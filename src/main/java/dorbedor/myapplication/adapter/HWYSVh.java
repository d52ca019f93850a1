/*
 * Caches the views of one group_item row, so HWYSAdapter looks them up once per inflated row and
 * reuses them through the view tag.
 */
package dorbedor.myapplication.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class HWYSVh {
    ImageView mImageViewLogo;
    ImageView mCheckBoxFlag;
    TextView mTextViewCity;
    TextView mTextViewEnd;
    TextView mTextViewTime;
    TextView mTextViewPrice;
    TextView mTextViewState;
    TextView mTextViewDrawback;
    TextView mTextViewJudge;
    RelativeLayout mRelativeLayout;
}
