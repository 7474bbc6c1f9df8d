/*
 * Renders a view into a bitmap and writes bitmaps as PNG files into the shared Pictures directory.
 * CutBitmapFromView draws the view at its current size. SaveImage names each file from the current
 * time.
 */
package com.lanredex.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图并保存到设备的图片目录
 */
public class Comm_CutImage {

    public static Bitmap CutBitmapFromView(View view) {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void SaveImage(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp makes the names unique, e.g. GM_1700000000000.png.
        File file = new File(dir, "GM_" + System.currentTimeMillis() + ".png");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.e("Comm_CutImage", "GMLog:  SaveImage:" + e.getMessage());
        }
    }
}
