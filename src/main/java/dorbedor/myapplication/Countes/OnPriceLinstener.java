/*
 * Callback that reports a change for an item position together with an int quanorban value.
 */
package dorbedor.myapplication.Countes;

public interface OnPriceLinstener {

    void OnpriceChange(int position, int quanorban);
}
