/*
 * Stand-in for the WeChat SDK's API, which can't be had here and has no WeChat app to talk to:
 * a plain stand-in that lets the app's code run. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
