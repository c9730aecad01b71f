// Stand-in for the old WeChat open SDK class com.tencent.mm.sdk.openapi.WXTextObject. Only the field used.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
