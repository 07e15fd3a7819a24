// Stand-in for RxHttp's annotation (rxhttp 2.5.x): marks a parser class for which to<name>() is
// generated (ResponseParser as "Response": rxhttp.toResponse).
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Parser {
    String name();
}
