// Stand-in for icepick.Icicle (Icepick library, not served here): marks a field whose value the generated $$Icicle class saves to and restores from the instance state Bundle.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field kept across instance-state saves. The saving code is the committed generated
 * {@code <Class>$$Icicle} class; nothing reads this annotation at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Icicle {
}
