// Stand-in for RxHttp (rxhttp 2.5.x): the IConverter that reads and writes JSON with a given Gson.
package rxhttp.wrapper.converter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import rxhttp.wrapper.callback.IConverter;

public class GsonConverter implements IConverter {
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    private final Gson gson;

    private GsonConverter(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverter create(Gson gson) {
        return new GsonConverter(gson);
    }

    @Override
    public Object convert(ResponseBody body, Type type) throws IOException {
        try {
            // The library first passes the body text through any result decoder set in
            // RxHttpPlugins; here Gson reads it unchanged.
            String json = body.string();
            Object result = gson.fromJson(json, type);
            if (result == null) {
                throw new JsonParseException("The response body is empty");
            }
            return result;
        } finally {
            body.close();
        }
    }

    @Override
    public RequestBody convert(Object value) {
        return RequestBody.create(gson.toJson(value), JSON);
    }
}
