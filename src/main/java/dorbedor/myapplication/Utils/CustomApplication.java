/*
 * Application subclass that creates the WeChat SDK API object for Constants.APP_ID when the
 * process starts. It then registers that ID with the SDK, all before any activity is created.
 */
package dorbedor.myapplication.Utils;

import dorbedor.myapplication.Countes.Constants;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class CustomApplication extends Application {
    private IWXAPI api;

    @Override
    public void onCreate() {

        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
    }
}
