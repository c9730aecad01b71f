// Stand-in for the old WeChat open SDK (libammsdk.jar, package com.tencent.mm.sdk.openapi; Maven Central only
// serves the newer com.tencent.mm.opensdk layout). Only the members read/view/SharePopupWindow calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
