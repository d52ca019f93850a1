/*
 * Holds the WeChat app ID that CustomApplication registers with the WeChat SDK at startup.
 */
package dorbedor.myapplication.Countes;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//替换为自己申请微信appId
}
