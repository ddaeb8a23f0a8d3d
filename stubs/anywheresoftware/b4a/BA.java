// Plain stand-in for the B4A host's runtime object.
package anywheresoftware.b4a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;

public class BA {
    public @interface Version { float value(); }
    public @interface Author { String value(); }
    public @interface ShortName { String value(); }
    public @interface Hide {}

    public Context context;
    private final Object subs;

    public BA(Context context, Object subs) {
        this.context = context;
        this.subs = subs;
    }

    public static void Log(String msg) {
        android.util.Log.i("B4A", msg);
    }

    Method sub(String name) {
        return Arrays.stream(subs.getClass().getMethods()).filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    }

    public boolean subExists(String sub) {
        return sub(sub) != null;
    }

    /**
     * The sender argument is ignored here, whereas B4A makes it available to the handler as
     * Sender.
     */
    public Object raiseEvent(Object sender, String event, Object... params) {
        try {
            return subExists(event) ? sub(event).invoke(subs, params) : null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public Object raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event, boolean throwErrorIfMissingSub, Object[] params) {
        new Handler(Looper.getMainLooper()).post(() -> raiseEvent(sender, event, params));
        return null;
    }
}
