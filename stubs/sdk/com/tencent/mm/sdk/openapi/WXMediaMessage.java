// Stand-in for the old WeChat open SDK class com.tencent.mm.sdk.openapi.WXMediaMessage. Only the fields used.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
