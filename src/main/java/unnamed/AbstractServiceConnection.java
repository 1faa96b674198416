/*
 * Abstract type joining ServiceBinderListener with Android's ServiceConnection callbacks, adding
 * no members.
 */
package unnamed;

import android.content.ServiceConnection;

public abstract class AbstractServiceConnection implements ServiceBinderListener, ServiceConnection {}
