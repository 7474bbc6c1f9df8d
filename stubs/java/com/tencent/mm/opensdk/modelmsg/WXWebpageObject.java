/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. A web page link to share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
