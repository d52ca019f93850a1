package dorbedor.myapplication.Countes;

public interface SetPriceLinster {
    //查询顶部监听
    void OnPriceClickListener(String type);
    //0预定 星期  1价格3-4 2 出发时间 3到达时间
}
