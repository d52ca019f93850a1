/*
 * A single-method callback that passes one int type value to the implementer.
 */
package dorbedor.myapplication.Countes;

public interface SetOnFlagClickListener {
    void OnFlagClickListener(int type);//0 start 1 end
}
