/*
 * Returns a suspend handler that, only for the "on_preloaded" topic with preload enabled, submits
 * work to the host's call queue and casts its result to JSONObject.
 */
package unnamed

import com.beldevex.mpv.MpvPlayer
import org.json.JSONObject

// Runs the preload step through the player's call queue once mpv reports "on_preloaded".
public fun PreloadHookCoroutine(
    host: MpvPlayerCore,
    player: MpvPlayer,
    caseIndex: Int,
): suspend (String) -> JSONObject? = { topic ->
    if (topic != "on_preloaded" || host.isPreloadDisabled) {
        null
    } else if (caseIndex == 0) {
        // Case 0 delegates to MpvCoroutine; any other case applies the created progress state to
        // the host, then returns it.
        host.callQueue.submit("preloaded hook", MpvCoroutine(host, player, null, 5)) as JSONObject?
    } else {
        host.callQueue.submit("preloaded hook") {
            val state = MpvPlayerCore.createProgress(host, player) as JSONObject?
            MpvPlayerCore.applyPreloadState(host, state)
            state
        } as JSONObject?
    }
}
