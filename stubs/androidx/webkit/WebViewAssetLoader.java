// Small working replacement of androidx.webkit's WebViewAssetLoader.
package androidx.webkit;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.*;
import java.net.URLConnection;
import java.util.*;
import java.util.concurrent.Callable;

public class WebViewAssetLoader {
    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    public record AssetsPathHandler(Context context) implements PathHandler {
        public WebResourceResponse handle(String path) {
            return serve(path, () -> context.getAssets().open(path));
        }
    }

    public record InternalStoragePathHandler(Context context, File dir) implements PathHandler {
        public WebResourceResponse handle(String path) {
            return serve(path, () -> new FileInputStream(new File(dir, path)));
        }
    }

    static WebResourceResponse serve(String path, Callable<InputStream> data) {
        try {
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null, data.call());
        } catch (Exception e) {
            return null;
        }
    }

    Map<String, PathHandler> handlers = new HashMap<>();

    public WebResourceResponse shouldInterceptRequest(Uri url) {
        // Tries handlers in HashMap order, unlike the library, which tries them in the order they
        // were added.
        for (String path : handlers.keySet()) {
            if (url.toString().startsWith("https://appassets.androidplatform.net" + path)) {
                return handlers.get(path).handle(url.getPath().substring(path.length()));
            }
        }
        return null;
    }

    public static class Builder extends WebViewAssetLoader {
        public Builder addPathHandler(String path, PathHandler handler) {
            handlers.put(path, handler);
            return this;
        }

        /**
         * Returns the builder itself rather than a new loader.
         */
        public WebViewAssetLoader build() {
            return this;
        }
    }
}
