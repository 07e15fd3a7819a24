// Stand-in for RxHttp's annotation (rxhttp 2.5.x): marks the field holding the domain that relative
// paths are joined to; rxhttp.wrapper.param.RxHttp reads that field (com.zenlator.cgms.http.Url.baseUrl).
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface DefaultDomain {
}
