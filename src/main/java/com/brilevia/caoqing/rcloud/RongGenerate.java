/*
 * Generates a 120x120 PNG avatar showing the upper-cased first character of name on one of six
 * colours chosen from userId's hash, and caches it in the app cache dir. The file name comes from
 * hashing userId plus the letter, so a later call with the same pair reuses the file without
 * redrawing.
 */
package com.brilevia.caoqing.rcloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import com.brilevia.caoqing.app.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes default avatars: the name's first character on a colour picked by the user id.
 */
public class RongGenerate {

    private static final int[] COLORS = {0xffe57373, 0xff64b5f6, 0xff81c784, 0xffffb74d, 0xffba68c8, 0xff4db6ac};

    /**
     * Writes the avatar once per name and user id into the cache dir and returns its file Uri.
     */
    public static String generateDefaultAvatar(String name, String userId) {
        // A null or empty name gives an empty letter, which leaves a plain coloured square.
        String letter = TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
        // Different pairs whose strings share a hash map to the same file, and the first image
        // written for that file is the one reused.
        File file = new File(AppApplication.getInstance().getCacheDir(),
                "avatar_" + (userId + letter).hashCode() + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // String.valueOf turns a null userId into "null", so hashCode does not throw. Math.abs
            // of the remainder keeps the index within 0..5 for negative hashes; for example, -7 %
            // 6 = -1 gives index 1.
            canvas.drawColor(COLORS[Math.abs(String.valueOf(userId).hashCode() % COLORS.length)]);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(60);
            paint.setTextAlign(Paint.Align.CENTER);
            // Centres the text vertically: ascent is negative, so subtracting half of descent plus
            // ascent moves the baseline below the middle by half the glyph height.
            canvas.drawText(letter, 60, 60 - (paint.descent() + paint.ascent()) / 2, paint);
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                // On a write error the Uri is still returned, and it points at a file that may be
                // missing or partial.
                e.printStackTrace();
            }
        }
        return Uri.fromFile(file).toString();
    }
}
