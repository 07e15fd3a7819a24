// Stand-in for the RxHttpFormParam class that rxhttp-compiler 2.5.x generates: an RxHttp over a FormParam.
package rxhttp.wrapper.param;

public class RxHttpFormParam extends RxHttp<FormParam, RxHttpFormParam> {
    public RxHttpFormParam(FormParam param) {
        super(param);
    }

    public RxHttpFormParam addAll(java.util.Map<String, String> map) {
        param.addAll(map);
        return this;
    }

    public RxHttpFormParam addFile(String key, java.io.File file) {
        param.addFile(key, file);
        return this;
    }
}
