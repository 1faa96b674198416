/*
 * For case 0, sets a property from the user's config and marks it pinned, through framedropPinned
 * for framedrop and optionPins for any other property. Any other case sets display-fps-override to
 * property, and propertyValue then appears only in the debug log.
 */
package unnamed

import android.util.Log

class PropertyPinTask(
    private val caseId: Int,
    private val player: MpvPlayerCore,
    private val property: String,
    private val propertyValue: String
) {

    suspend fun run() {
        when (caseId) {
            0 -> {
                player.setProperty(property, propertyValue)
                Log.i("MpvPlayerCore", "$property pinned by the user's config: $propertyValue")
                if (property == "framedrop") player.framedropPinned = true else player.optionPins.pinned = true
            }
            else -> {
                player.setProperty("display-fps-override", property)
                player.displayFpsOverride = property
                if (BuildConfig.debugLogging) {
                    Log.d("MpvPlayerCore", "Updated display-fps-override=$property ($propertyValue)")
                }
            }
        }
    }
}
