// Stand-in for the RxHttp class that RxHttp's annotation processor (rxhttp-compiler 2.5.x)
// generates for this project: the static settings, the request factories, and the domains
// declared in com.zenlator.cgms.http.Url: @DefaultDomain baseUrl for every relative path, and
// @Domain(name = "BaseUrlPingGu") baidu for setDomainToBaseUrlPingGuIfAbsent(). The domain is
// read when the request is built, so a changed Url applies to later requests.
package rxhttp.wrapper.param;

import com.zenlator.cgms.http.Url;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import rxhttp.IRxHttp;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.callback.Function;
import rxhttp.wrapper.callback.IConverter;

public class RxHttp<P extends Param<P>, R extends RxHttp<P, R>> implements IRxHttp {
    protected final P param;
    private String domain;

    protected RxHttp(P param) {
        this.param = param;
    }

    public static void init(OkHttpClient okHttpClient, boolean debug) {
        RxHttpPlugins.init(okHttpClient);
    }

    public static void setConverter(IConverter converter) {
        RxHttpPlugins.setConverter(converter);
    }

    public static void setOnParamAssembly(Function<Param<?>, Param<?>> onParamAssembly) {
        RxHttpPlugins.setOnParamAssembly(onParamAssembly);
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(new NoBodyParam(url, Method.GET));
    }

    public static RxHttpJsonParam postJson(String url) {
        return new RxHttpJsonParam(new JsonParam(url, Method.POST));
    }

    public static RxHttpJsonParam putJson(String url) {
        return new RxHttpJsonParam(new JsonParam(url, Method.PUT));
    }

    public static RxHttpJsonParam deleteJson(String url) {
        return new RxHttpJsonParam(new JsonParam(url, Method.DELETE));
    }

    public static RxHttpJsonArrayParam postJsonArray(String url) {
        return new RxHttpJsonArrayParam(new JsonArrayParam(url, Method.POST));
    }

    public static RxHttpJsonArrayParam putJsonArray(String url) {
        return new RxHttpJsonArrayParam(new JsonArrayParam(url, Method.PUT));
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(new FormParam(url, Method.POST));
    }

    public R add(String key, Object value) {
        param.add(key, value);
        return self();
    }

    public R addHeader(String key, String value) {
        param.addHeader(key, value);
        return self();
    }

    /** From @Domain(name = "BaseUrlPingGu") on Url.baidu: a relative path goes to that domain. */
    public R setDomainToBaseUrlPingGuIfAbsent() {
        domain = Url.baidu;
        return self();
    }

    /**
     * Joins a relative path to its domain (@DefaultDomain Url.baseUrl unless another was set) and
     * hands the Param to the setOnParamAssembly function before it becomes an OkHttp request.
     */
    public Request buildRequest() throws IOException {
        String url = param.getUrl();
        if (!url.startsWith("http")) {
            String base = domain != null ? domain : Url.baseUrl;
            url = base.endsWith("/") && url.startsWith("/") ? base + url.substring(1) : base + url;
            param.setUrl(url);
        }
        try {
            return RxHttpPlugins.onParamAssembly(param).buildRequest();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public Call newCall() {
        try {
            return RxHttpPlugins.getOkHttpClient().newCall(buildRequest());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }
}
