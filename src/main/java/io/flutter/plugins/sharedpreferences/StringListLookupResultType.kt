package io.flutter.plugins.sharedpreferences

/** How a stored string list is encoded: by the platform, as JSON for Dart, or not a list at all. */
enum class StringListLookupResultType {
  PLATFORM_ENCODED,
  JSON_ENCODED,
  UNEXPECTED_STRING
}
