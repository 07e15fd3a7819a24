// Stand-in for RxHttp (rxhttp 2.5.x): a request whose body is one JSON object, written by the
// converter set by RxHttp.setConverter.
package rxhttp.wrapper.param;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;
import rxhttp.RxHttpPlugins;

public class JsonParam extends Param<JsonParam> {
    private final Map<String, Object> body = new LinkedHashMap<>();

    public JsonParam(String url, Method method) {
        super(url, method);
    }

    @Override
    public JsonParam add(String key, Object value) {
        body.put(key, value);
        return this;
    }

    /** Adds every member of a JSON object, read leniently (single quotes, unquoted strings). */
    public JsonParam addAll(String jsonObject) {
        for (Map.Entry<String, JsonElement> member : JsonParser.parseString(jsonObject).getAsJsonObject().entrySet()) {
            body.put(member.getKey(), member.getValue());
        }
        return this;
    }

    @Override
    protected RequestBody buildRequestBody() throws IOException {
        return RxHttpPlugins.getConverter().convert(body);
    }
}
