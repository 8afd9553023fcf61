// Stand-in for RxHttp's rxhttp.wrapper.cookie.CookieStore (library not served here): an OkHttp
// CookieJar that keeps the cookies the servers set and writes them to a file in the given place, so
// they outlast the process.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    private final File file;
    /** name@domain@path → cookie */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();
    private boolean loaded;

    public CookieStore(File file) {
        this.file = file;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        load();
        for (Cookie cookie : newCookies) {
            cookies.put(cookie.name() + "@" + cookie.domain() + "@" + cookie.path(), cookie);
        }
        save();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        load();
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() > now && cookie.matches(url)) matching.add(cookie);
        }
        return matching;
    }

    /** Reads the stored cookies once; each line is the cookie's domain, a tab and its Set-Cookie text. */
    private void load() {
        if (loaded) return;
        loaded = true;
        if (file == null || !file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split("\t", 2);
                HttpUrl url = parts.length == 2 ? HttpUrl.parse("http://" + parts[0] + "/") : null;
                Cookie cookie = url == null ? null : Cookie.parse(url, parts[1]);
                if (cookie != null) cookies.put(cookie.name() + "@" + cookie.domain() + "@" + cookie.path(), cookie);
            }
        } catch (IOException ignored) {
            // Unreadable cookies are dropped.
        }
    }

    private void save() {
        if (file == null) return;
        StringBuilder text = new StringBuilder();
        for (Cookie cookie : cookies.values()) {
            if (cookie.persistent()) text.append(cookie.domain()).append('\t').append(cookie).append('\n');
        }
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // Cookies that cannot be written stay in memory for this run.
        }
    }
}
