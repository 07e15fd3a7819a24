// Stand-in for the RxHttpNoBodyParam class that rxhttp-compiler 2.5.x generates: an RxHttp over a NoBodyParam.
package rxhttp.wrapper.param;

public class RxHttpNoBodyParam extends RxHttp<NoBodyParam, RxHttpNoBodyParam> {
    public RxHttpNoBodyParam(NoBodyParam param) {
        super(param);
    }
}
