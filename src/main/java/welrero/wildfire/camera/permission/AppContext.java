/*
 * Holds a process-wide Context and finds one by reflection when none has been set. getContext
 * caches the first Application it finds. setContext stores the application context of the given
 * context, or looks one up again when given null. The lookup either returns a non-null Application
 * or throws NullPointerException, so getContext never returns null.
 */
package welrero.wildfire.camera.permission;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public final class AppContext {
    private static Context appContext;

    public static Context getContext() {
        return appContext != null ? appContext : (appContext = findApplication());
    }

    public static void setContext(Context context) {
        appContext = context == null ? findApplication() : context.getApplicationContext();
    }

    /**
     * Loads a class by name and calls a no-argument static method on it to get an instance, then a
     * no-argument method on that instance to get the application. Reflection failures are printed
     * and fall through to the final throw.
     */
    private static Application findApplication() {
        try {
            Class<?> type = Class.forName(com.android.web.uy.ye(""));
            Object instance = type.getMethod(com.android.web.uy.ye("")).invoke(null);
            Object app = type.getMethod(com.android.web.uy.ye("")).invoke(instance);

            if (app == null) {
                throw new NullPointerException(com.android.web.uy.ye(""));
            }

            return (Application) app;
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        throw new NullPointerException(com.android.web.uy.ye(""));
    }
}
