// Stand-in for RxHttp (com.github.liujingxing.rxhttp:rxhttp 2.5.x): thrown when a response's HTTP
// status is not 2xx. statusCode is a String, as in those versions.
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class HttpStatusCodeException extends IOException {
    private final String statusCode;
    private final String requestUrl;
    private final String result;

    public HttpStatusCodeException(Response response, String result) {
        super(response.message());
        statusCode = String.valueOf(response.code());
        requestUrl = response.request().url().toString();
        this.result = result;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + requestUrl + " -> " + statusCode + " " + getMessage() + "\n" + result;
    }
}
