// Stand-in for RxHttp (rxhttp 2.5.x): turns request values into bodies and response bodies into objects.
package rxhttp.wrapper.callback;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface IConverter {
    Object convert(ResponseBody body, Type type) throws IOException;

    RequestBody convert(Object value) throws IOException;
}
