package skill;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the vendor skill SDK's intent annotation: the voice intent a method of a skill
 * action handles; the method takes (SkillCallback, String jsonParam).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SkillIntent {
    String value();
}
