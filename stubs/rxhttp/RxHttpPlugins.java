// Stand-in for RxHttp's rxhttp.RxHttpPlugins (library not served here): the response cache that
// RxHttpInitializer sets (directory, size, mode) and the parameters left out of the cache key.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {

    private static File cacheDir;
    private static long maxSize;
    private static CacheMode cacheMode;
    private static String[] excludeCacheKeys = new String[0];

    public static void setCache(File directory, long maxSize, CacheMode cacheMode) {
        RxHttpPlugins.cacheDir = directory;
        RxHttpPlugins.maxSize = maxSize;
        RxHttpPlugins.cacheMode = cacheMode;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = keys;
    }

    /** The request's parameters that count for the cache: sorted, without the excluded keys. */
    public static String cacheParams(Map<String, Object> params) {
        Map<String, Object> kept = new TreeMap<>(params);
        kept.keySet().removeAll(Arrays.asList(excludeCacheKeys));
        return kept.toString();
    }

    /** The cached body for key after the network failed, or null when there is none. */
    public static String readCache(String key) {
        File file = cacheFile(key);
        if (cacheMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE || file == null || !file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps body as the last good response for key, when a cache is set and it fits the size. */
    public static void writeCache(String key, String body) {
        File file = cacheFile(key);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (cacheMode == null || file == null || bytes.length > maxSize) return;
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        } catch (IOException ignored) {
            // A body that cannot be cached is still delivered.
        }
    }

    private static File cacheFile(String key) {
        if (cacheDir == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return null;
        }
    }
}
