// Stand-in for RxHttp (rxhttp 2.5.x): one request being assembled: method, URL (relative paths
// are joined to a domain when the request is built), headers and the body or query parameters
// that each kind of Param keeps.
package rxhttp.wrapper.param;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class Param<P extends Param<P>> {
    private final Method method;
    private String url;
    private final Headers.Builder headers = new Headers.Builder();

    protected Param(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public P setUrl(String url) {
        this.url = url;
        return self();
    }

    public abstract P add(String key, Object value);

    public P addHeader(String key, String value) {
        headers.add(key, value);
        return self();
    }

    /** The query string of a GET; a body for the other methods. */
    protected HttpUrl buildHttpUrl() {
        return HttpUrl.get(url);
    }

    protected abstract RequestBody buildRequestBody() throws IOException;

    public Request buildRequest() throws IOException {
        return new Request.Builder()
                .url(buildHttpUrl())
                .headers(headers.build())
                .method(method.name(), buildRequestBody())
                .build();
    }

    @SuppressWarnings("unchecked")
    protected P self() {
        return (P) this;
    }
}
