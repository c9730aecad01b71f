// Stand-in for the old WeChat open SDK class com.tencent.mm.sdk.openapi.SendMessageToWX. Only the fields used.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
