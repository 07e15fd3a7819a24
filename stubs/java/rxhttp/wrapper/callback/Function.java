// Stand-in for RxHttp (rxhttp 2.5.x): the function type of RxHttp.setOnParamAssembly.
package rxhttp.wrapper.callback;

public interface Function<T, R> {
    R apply(T t) throws Exception;
}
