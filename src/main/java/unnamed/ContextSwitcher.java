package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Finds the activity behind a context. */
public class ContextSwitcher {
    protected final KotlinIntrinsics touch;

    public ContextSwitcher(KotlinIntrinsics touch) {
        this.touch = touch;
    }

    /** The activity the context is, or wraps at any depth; null when there is none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
