package unnamed

import android.net.Uri

/** A location another app can open; needsPermission when it takes a read grant. */
class PlayableUri(@JvmField val uri: Uri, @JvmField val needsPermission: Boolean, @JvmField val fileName: String?)
