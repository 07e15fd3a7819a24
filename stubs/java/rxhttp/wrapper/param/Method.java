// Stand-in for RxHttp (rxhttp 2.5.x): the HTTP method of a Param.
package rxhttp.wrapper.param;

public enum Method {
    GET, POST, PUT, DELETE;

    public boolean isGet() {
        return this == GET;
    }
}
