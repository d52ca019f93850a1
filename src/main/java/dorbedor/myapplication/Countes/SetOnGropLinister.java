package dorbedor.myapplication.Countes;

import android.widget.TextView;

public interface SetOnGropLinister {
    //筛选分组监听
    void OnGrpLinister(String age, String time);

    //退款按钮监听 data退款提示
    void Ontuikuan(String data,String code,String number,TextView textView);
}
