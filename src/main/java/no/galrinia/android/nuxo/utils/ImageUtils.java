/*
 * Image helpers: loading an avatar through Picasso with a transformation, writing a bitmap as a
 * JPEG into the cache directory, and downscaling bitmaps by image type. scale caps NORMAL images
 * at 180 px on the longer side and every other type at 1024 px. convertToJpeg names the file from
 * the stored player id and the lower-case type, so repeated calls for one player and type write to
 * the same file.
 */
package no.galrinia.android.nuxo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.NuxoPicasso;

public class ImageUtils {

    /**
     * Same fallback rule as GameUtils.setImageFrom, with the transformation applied both to the
     * URL image and to the themed avatar.
     */
    public static void setImageFrom(Context context, ImageView imageView, String imageUrl, Transformation transformation) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            NuxoPicasso.load(imageUrl).placeholder(ThemeHelper.getResourceIdFromAttrs(context, R.attr.avatar)).transform(transformation).into(imageView);
        } else {
            NuxoPicasso.load(ThemeHelper.getResourceIdFromAttrs(context, R.attr.avatar)).transform(transformation).into(imageView);
        }
    }

    public static File convertToJpeg(Context activity, Bitmap bitmap, ImageType imageType) {
        // For example, player id "p1" and WINNER give "p1-winner.jpg" in the cache directory.
        File newFile = new File(activity.getCacheDir(), SharedPreferencesUtils.getString(activity, R.id.sp_player_id) + String.format("-%s.jpg", imageType.toString()));
        try {
            // Quality 70. If the file cannot be written, the error is only logged and the File is
            // still returned.
            FileOutputStream out = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
        } catch (IOException e) {
            Log.d(ImageUtils.class.getSimpleName(), e.getMessage());
        }

        return newFile;
    }

    private static final int MAX_THUMBNAIL_SIZE_IN_PX = 180;
    private static final int MAX_IMAGE_SIZE_IN_PX = 1024;

    public enum ImageType {
        NORMAL,
        WINNER,
        LOOSER;

        @Override
        public String toString() {
            // Lower-case names end up in the JPEG file names, e.g. "looser".
            return super.toString().toLowerCase();
        }
    }

    public static Bitmap scale(Bitmap bitmap, ImageType imageType) {
        // Converting through toString and valueOf yields the same constant again; only NORMAL gets
        // the thumbnail limit.
        int dstMaxSize =
                ImageType.valueOf(imageType.toString().toUpperCase()).equals(ImageType.NORMAL)
                ? MAX_THUMBNAIL_SIZE_IN_PX
                : MAX_IMAGE_SIZE_IN_PX;
        // Images already within the limit are returned as they are, never enlarged.
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > dstMaxSize) {
            int dstWidth;
            int dstHeight;
            // Keeps the aspect ratio with the longer side at the limit. For example, a 2048x1536
            // WINNER image becomes 1024x768, with any fraction cut off by the int cast. Square
            // images take the else branch.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                dstWidth = dstMaxSize;
                dstHeight = (int) (dstMaxSize * (bitmap.getHeight() * 1.0 / (bitmap.getWidth() * 1.0)));
            } else {
                dstHeight = dstMaxSize;
                dstWidth = (int) (dstMaxSize * (bitmap.getWidth() * 1.0 / (bitmap.getHeight() * 1.0)));
            }

            // Passing false turns off bilinear filtering while scaling.
            bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
        }

        return bitmap;
    }
}
