/*
 * Keeps one process-wide Picasso instance and a handle to its memory cache, so the cache can be
 * emptied later. init must run before load or evictCache, which use the static fields directly. A
 * second init call keeps the first instance.
 */
package no.galrinia.android.nuxo.service;

import android.app.Application;
import android.util.Log;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Static initialization of the {@link com.squareup.picasso.Picasso} framework.
 */
public class NuxoPicasso {

    private static Picasso picasso;
    private static LruCache picassoCache;

    public static void init(final Application app) {

        if (picasso == null) {
            picassoCache = new LruCache(app);
            picasso = new Picasso.Builder(app).memoryCache(picassoCache).build();
        }

    }

    public static RequestCreator load(final String url) {

        String newUrl = url;
        // An empty string reaches Picasso as null, and null itself passes through unchanged.
        if (url != null && url.length() == 0) {
            Log.d(NuxoPicasso.class.getSimpleName(), "Image url was empty. Was replaced with null");
            newUrl = null;
        }

        return picasso.load(newUrl);
    }

    public static RequestCreator load(final int resource) {
        return picasso.load(resource);
    }

    /**
     * Empty the cache for Picasso.
     */
    public static void evictCache() {
        picassoCache.evictAll();
    }

}
