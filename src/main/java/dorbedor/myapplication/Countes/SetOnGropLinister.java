package dorbedor.myapplication.Countes;

import android.widget.TextView;

public interface SetOnGropLinister {
    //筛选分组监听
    void OnGrpLinister(String id, String title);

    //退款按钮监听 tp 1退款 2删除, peo 乘车人(空为整单)
    void Ontuikuan(String id, String tp, String peo, TextView view);
}
