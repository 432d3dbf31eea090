package no.galrinia.android.nuxo.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files bundled in the app's assets.
 */
public class Filehelper {

    private final Context context;

    private Filehelper(Context context) {
        this.context = context;
    }

    public static Filehelper with(Context context) {
        return new Filehelper(context);
    }

    /**
     * The asset's content as UTF-8 text. A missing or unreadable asset is rethrown unchecked.
     */
    public String getAssetFile(String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Could not read asset " + name, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to do for a stream already read
                }
            }
        }
    }
}
