// Stand-in for RxHttp's generated entry class rxhttp.wrapper.param.RxHttp (the RxHttp library and its
// annotation processor are not served here). It holds the calls this project makes: init, setDebug,
// get, postForm and asClass, over the served OkHttp, Gson and RxJava 3.
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;

public abstract class RxHttp {

    private static OkHttpClient client = new OkHttpClient();
    private static boolean debug;
    /** Base address that relative paths such as "api/dologin" resolve against (the app's server). */
    private static String defaultDomain = "";

    final String url;
    final Map<String, Object> params = new LinkedHashMap<>();

    RxHttp(String url) {
        this.url = url.startsWith("http://") || url.startsWith("https://") ? url : defaultDomain + url;
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
    }

    /** Takes the place of RxHttp's @DefaultDomain constant. */
    public static void setDefaultDomain(String domain) {
        defaultDomain = domain;
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    abstract Request buildRequest();

    /**
     * Sends the request on an IO thread when subscribed and parses the body into type with Gson
     * (String gives the body as it is). A status outside 2xx is an error; when the network fails and
     * a cache mode reads the cache on failure, the last good body of the same request is used.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> {
            String body = execute();
            return type == String.class ? type.cast(body) : new Gson().fromJson(body, type);
        }).subscribeOn(Schedulers.io());
    }

    private String execute() throws IOException {
        Request request = buildRequest();
        String cacheKey = request.method() + " " + url + " " + RxHttpPlugins.cacheParams(params);
        String body;
        try (Response response = client.newCall(request).execute()) {
            body = response.body().string();
            if (debug) Log.d("RxHttp", request.method() + " " + url + " " + params + " -> " + response.code() + " " + body);
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
        } catch (IOException e) {
            String cached = RxHttpPlugins.readCache(cacheKey);
            if (cached == null) throw e;
            return cached;
        }
        RxHttpPlugins.writeCache(cacheKey, body);
        return body;
    }
}
