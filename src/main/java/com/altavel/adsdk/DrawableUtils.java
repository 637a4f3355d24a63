/*
 * Loads asset images as drawables, answering null on any error. It also converts drawables to
 * bitmaps and bitmaps to PNG bytes for the ad screens.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Images from the assets folder and the conversions the ad screens need.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, String asset) {
        try {
            InputStream in = context.getAssets().open(asset);
            Drawable drawable = new BitmapDrawable(context.getResources(), in);
            in.close();
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The close button image for the server's btnid: 0 is the default one.
     */
    public static Drawable getDrawable(Context context, int btnid) {
        // Example: btnid 3 loads uniplayad_close_3.png, and zero or negative loads
        // uniplayad_close.png.
        return getDrawable(context, btnid > 0 ? "uniplayad_close_" + btnid + ".png" : "uniplayad_close.png");
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Math.max(1, ...) because a drawable with no intrinsic size reports -1 and createBitmap
        // rejects sizes below 1. Such a drawable becomes a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
