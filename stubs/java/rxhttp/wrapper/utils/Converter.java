// Stand-in for RxHttp (rxhttp 2.5.x): reads a response through the converter set by
// RxHttp.setConverter; a status other than 2xx throws HttpStatusCodeException.
package rxhttp.wrapper.utils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.exception.HttpStatusCodeException;

public class Converter {
    public static Object convert(Response response, Type type) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful()) {
            String result = body == null ? null : body.string();
            throw new HttpStatusCodeException(response, result);
        }
        return RxHttpPlugins.getConverter().convert(body, type);
    }
}
