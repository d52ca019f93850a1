/*
 * Wraps an Android Dialog built from the dialogbar layout with the NobackDialog style. The dialog
 * is centred, has no title, and the back key cannot dismiss it. Callers create it with a Context,
 * call show, and later call cancel.
 */
package dorbedor.myapplication.Countes;

import dorbedor.myapplication.R;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

public class MyDialog  {

    private Dialog dialog;

    public MyDialog(Context context) {

        dialog = new Dialog(context,R.style.NobackDialog);
        dialog.setContentView(R.layout.dialogbar);
        dialog.setTitle(null);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    public void show(){
        dialog.show();
    }
    public void cancel(){
        if(this!=null){
            // Any exception thrown by Dialog.cancel is caught and dropped, so callers can call
            // cancel without handling errors.
            try{
                dialog.cancel();
            }catch (Exception e){

            }
        }
    }
}
