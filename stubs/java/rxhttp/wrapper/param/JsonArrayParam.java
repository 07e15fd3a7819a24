// Stand-in for RxHttp (rxhttp 2.5.x): a request whose body is one JSON array, written by the
// converter set by RxHttp.setConverter.
package rxhttp.wrapper.param;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import rxhttp.RxHttpPlugins;

public class JsonArrayParam extends Param<JsonArrayParam> {
    private final List<Object> body = new ArrayList<>();

    public JsonArrayParam(String url, Method method) {
        super(url, method);
    }

    /** Adds the object {key: value} as one element. */
    @Override
    public JsonArrayParam add(String key, Object value) {
        Map<String, Object> element = new LinkedHashMap<>();
        element.put(key, value);
        body.add(element);
        return this;
    }

    /** Adds every element of a JSON array, read leniently. */
    public JsonArrayParam addAll(String jsonArray) {
        for (JsonElement element : JsonParser.parseString(jsonArray).getAsJsonArray()) {
            body.add(element);
        }
        return this;
    }

    @Override
    protected RequestBody buildRequestBody() throws IOException {
        return RxHttpPlugins.getConverter().convert(body);
    }
}
