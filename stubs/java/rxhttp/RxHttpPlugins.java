// Stand-in for RxHttp (rxhttp 2.5.x): the settings that RxHttp.init, setConverter and
// setOnParamAssembly make, shared by every request.
package rxhttp;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.callback.Function;
import rxhttp.wrapper.callback.IConverter;
import rxhttp.wrapper.param.Param;

public class RxHttpPlugins {
    private static OkHttpClient okHttpClient;
    private static IConverter converter;
    private static Function<Param<?>, Param<?>> onParamAssembly;

    public static void init(OkHttpClient client) {
        okHttpClient = client;
    }

    /** The client given to init, or a plain one when init has not run. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public static void setConverter(IConverter converter) {
        RxHttpPlugins.converter = converter;
    }

    public static IConverter getConverter() {
        return converter;
    }

    public static void setOnParamAssembly(Function<Param<?>, Param<?>> onParamAssembly) {
        RxHttpPlugins.onParamAssembly = onParamAssembly;
    }

    /** Hands a request's Param to the function set by setOnParamAssembly, if any. */
    public static Param<?> onParamAssembly(Param<?> param) throws Exception {
        return onParamAssembly == null ? param : onParamAssembly.apply(param);
    }
}
