package dorbedor.myapplication.Countes;

public interface OnPriceLinstener {

    void OnpriceChange(int min, int i);
}
