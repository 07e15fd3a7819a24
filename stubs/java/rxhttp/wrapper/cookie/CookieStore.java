// Stand-in for RxHttp (rxhttp 2.5.x): an OkHttp CookieJar that keeps the cookies in memory and in
// a file under the given directory, so they survive a restart. Expired cookies are dropped.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
    private final File file;
    private final List<Cookie> cookies = new ArrayList<>();

    public CookieStore(File directory) {
        file = new File(directory, "cookies");
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] urlAndCookie = line.split("\t", 2);
                    HttpUrl url = urlAndCookie.length == 2 ? HttpUrl.parse(urlAndCookie[0]) : null;
                    Cookie cookie = url == null ? null : Cookie.parse(url, urlAndCookie[1]);
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            } catch (IOException ignored) {
                // an unreadable file starts an empty store
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie stored = iterator.next();
                if (stored.name().equals(cookie.name()) && stored.domain().equals(cookie.domain())
                        && stored.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            cookies.add(cookie);
        }
        removeExpired();
        write();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        removeExpired();
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        cookies.removeIf(cookie -> cookie.expiresAt() < now);
    }

    private void write() {
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            for (Cookie cookie : cookies) {
                if (cookie.persistent()) {
                    String scheme = cookie.secure() ? "https://" : "http://";
                    writer.write(scheme + cookie.domain() + cookie.path() + "\t" + cookie + "\n");
                }
            }
        } catch (IOException ignored) {
            // the cookies stay in memory
        }
    }
}
