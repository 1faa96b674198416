package unnamed

import android.graphics.Typeface

/** Status 0 with the loaded typeface, or a failure status. */
class TypefaceLoadResult(@JvmField val status: Int, @JvmField val typeface: Typeface?)
