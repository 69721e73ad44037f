/*
 * Downloads images by URL over HTTP and caches decoded Drawables in a map keyed by the URL string.
 * fetchDrawableOnThread runs fetchDrawable on a new thread and passes the result to a Handler
 * created on the calling thread, which sets it on the ImageView.
 */
package com.mivolor.karaoke;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DrawableManager {
    private final Map<String, Drawable> drawableMap;

    public DrawableManager() {
        // Fetch threads write the cache while the UI thread reads it.
        this.drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
    }

    /**
     * The cache check and put are separate calls, so two threads may both download one uncached
     * URL and the later put wins. A null decode is not cached and is fetched again next time; an
     * IOException yields null.
     */
    private Drawable fetchDrawable(String urlString) {
        if (drawableMap.containsKey(urlString)) {
            return drawableMap.get(urlString);
        }

        try {
            InputStream is = fetch(urlString);
            Drawable drawable = Drawable.createFromStream(is, "src");
            is.close();

            if (drawable != null) {
                drawableMap.put(urlString, drawable);
            }

            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Handler binds to the calling thread's Looper, so call this from a thread that has one,
     * such as the UI thread. A cached image is shown at once, and the thread still runs and posts
     * it again.
     */
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
        if (drawableMap.containsKey(urlString)) {
            imageView.setImageDrawable(drawableMap.get(urlString));
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString);
                // obj may be null, which clears the ImageView.
                Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * A new client is built per call; the caller closes the returned stream.
     */
    private InputStream fetch(String urlString) throws IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urlString);
        HttpResponse response = httpClient.execute(request);
        return response.getEntity().getContent();
    }
}
