/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. A text to share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
