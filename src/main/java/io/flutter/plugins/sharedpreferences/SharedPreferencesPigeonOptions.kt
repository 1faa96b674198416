package io.flutter.plugins.sharedpreferences

/** Which preferences file a call reads; null is the default file. */
class SharedPreferencesPigeonOptions(val fileName: String? = null)
