// Stand-in for the RxHttpJsonArrayParam class that rxhttp-compiler 2.5.x generates: an RxHttp over a JsonArrayParam.
package rxhttp.wrapper.param;

public class RxHttpJsonArrayParam extends RxHttp<JsonArrayParam, RxHttpJsonArrayParam> {
    public RxHttpJsonArrayParam(JsonArrayParam param) {
        super(param);
    }

    public RxHttpJsonArrayParam addAll(String jsonArray) {
        param.addAll(jsonArray);
        return this;
    }
}
