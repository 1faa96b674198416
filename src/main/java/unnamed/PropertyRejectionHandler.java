/*
 * Receives a boxed kotlin Result for an mpv property and asks PropertyOwner.rejectedBy whether the
 * value was rejected. If so, it logs a warning under the owner's tag. It then completes the
 * waiting continuation with the unboxed result and the rejection details, which are null when the
 * value is accepted.
 */
package unnamed;

import android.util.Log;

import java.util.LinkedHashMap;

import kotlin.Result;
import kotlin.Unit;

public final class PropertyRejectionHandler implements ResultCallback2 {
    public final PropertyOwner owner;
    public final MpvPlayerCore host;
    public final String propertyName;
    public final ResultCallback continuation;

    public PropertyRejectionHandler(ResultCallback continuation, MpvPlayerCore core, PropertyOwner owner, String propertyName) {
        this.owner = owner;
        this.host = core;
        this.propertyName = propertyName;
        this.continuation = continuation;
    }

    @Override
    public final Object format(Object object) {
        Result result = (Result) object;
        Object object2 = KotlinResults.unbox_impl(result);
        LinkedHashMap rejectedBy = PropertyOwner.rejectedBy(this.host, this.propertyName, object2);
        if (rejectedBy != null) {
            String msg = "MPV rejected property '" + this.propertyName + "' " + rejectedBy + "; keeping the previous value";
            Log.w(this.owner.tag, msg);
        }
        // Unboxes the same Result again, so the value passed on is the one that was checked.
        Object rejection = KotlinResults.unbox_impl(result);
        CoroutineRunner.complete(this.continuation, rejection, null, rejectedBy, 4);
        return Unit.INSTANCE;
    }
}
