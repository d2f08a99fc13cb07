/*
 * Finds Throwable's addSuppressed method once, by reflection, during class initialization, and
 * keeps it in a static field.
 */
package v7;

import java.lang.reflect.Method;

public abstract class a_2 {

    public static final Method a;

    static {
        Object obj = null;
        Method method;
        Method[] methods = Throwable.class.getMethods();
        int length = methods.length;
        for (int i = 0; i < length; i++) {
            method = methods[i];
            // A match needs exactly one parameter whose type is Throwable. obj first holds that
            // parameter type and is then replaced by the method, or by null.
            if ("addSuppressed".equals(method.getName())) {
                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 1) {
                    obj = parameterTypes[0];
                } else {
                    obj = null;
                }

                if (Throwable.class.equals(obj)) {
                    obj = method;
                } else {
                    obj = null;
                }

                if ((Method) obj != null) {
                    break;
                }
            }
        }
        // Stays null when no public addSuppressed(Throwable) exists on the running platform, so
        // callers must check it before invoking.
        a = (Method) obj;

        // Looks up getSuppressed; the result is not kept.
        for (Method m : methods) {
            if ("getSuppressed".equals(m.getName())) {
                break;
            }
        }
    }
}
