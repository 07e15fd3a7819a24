// Stand-in for RxHttp (rxhttp 2.5.x): a request without body (GET); added values go to the query string.
package rxhttp.wrapper.param;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class NoBodyParam extends Param<NoBodyParam> {
    private final List<String[]> queries = new ArrayList<>();

    public NoBodyParam(String url, Method method) {
        super(url, method);
    }

    @Override
    public NoBodyParam add(String key, Object value) {
        queries.add(new String[]{key, String.valueOf(value)});
        return this;
    }

    @Override
    protected HttpUrl buildHttpUrl() {
        HttpUrl.Builder builder = super.buildHttpUrl().newBuilder();
        for (String[] query : queries) {
            builder.addQueryParameter(query[0], query[1]);
        }
        return builder.build();
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }
}
