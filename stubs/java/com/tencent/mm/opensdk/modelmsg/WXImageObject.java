/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. Keeps the PNG bytes of the
 * bitmap, taken at construction, so the caller may recycle the bitmap afterwards.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            imageData = output.toByteArray();
        }
    }
}
