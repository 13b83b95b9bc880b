/*
 * Read at runtime by reflection, as its retention allows; enc names the charset for URL-encoding
 * the field's value and defaults to UTF-8.
 */
package tv.huan.pay.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A request field that is signed as it is and URL-encoded (in enc()) when the signed form is posted;
 * the platform decodes it before checking the signature.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UrlDecode {
	String enc() default "UTF-8";
}
