/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. A plain holder of what a
 * share request carries; the stand-in sends none of it anywhere.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * What a message can carry: WXImageObject, WXTextObject or WXWebpageObject.
     */
    public interface IMediaObject {
    }
}
