package io.flutter.plugins.sharedpreferences

/** A looked-up string list: the JSON text when Dart decodes it, and the kind of encoding found. */
data class StringListResult(val jsonEncodedValue: String?, val type: StringListLookupResultType)
