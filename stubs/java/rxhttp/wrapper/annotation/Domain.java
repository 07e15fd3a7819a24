// Stand-in for RxHttp's annotation (rxhttp 2.5.x): marks a field holding another domain, which
// RxHttp's setDomainTo<name>IfAbsent() selects (Url.baidu as "BaseUrlPingGu").
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface Domain {
    String name();
}
