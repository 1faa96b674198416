/*
 * Implements a two-argument function whose behavior is picked by kind, with target cast to the
 * type that branch needs. The branches send a string and bytes through a sender, request
 * permissions through the WebRTC plugin, check whether a codec supports any of a set of profiles,
 * fold over coroutine context elements, and find the first match of strings or chars in text. Each
 * branch casts target and both arguments, so a kind paired with a target of the wrong type fails
 * with ClassCastException. Search results come back as an AtlasDims pair of (index, length), or
 * null when there is no match.
 */
package unnamed;

import android.media.MediaCodecInfo;

import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import kotlin.Unit;

public final class DispatchFunction implements SuspendBlock {

    /**
     * Chooses the branch in invoke: 0 to 4 pick the explicit cases, and any other value falls
     * through to the char search.
     */
    public final int kind;
    /**
     * Its type depends on kind: ListenerArity, FlutterWebRTCPlugin, int[], ContextHolder, a List
     * of strings, or char[] for the default branch.
     */
    public final Object target;

    @Override
    public final Object invoke(Object p0, Object p1) {
        // Shared results that start as "no match": found is returned by the profile check, and obj
        // is returned by the search branches when nothing is found.
        boolean found = false;
        Object obj = null;
        switch (kind) {
            case 0: {
                ListenerArity listenerArity = (ListenerArity) target;
                String string = (String) p0;
                byte[] bytes = (byte[]) p1;
                // A null string or byte array is rejected with NullPointerException before
                // anything is sent.
                Objects.requireNonNull(string);
                Objects.requireNonNull(bytes);
                listenerArity.sender().send(string, bytes);
                return Unit.INSTANCE;
            }
            case 1:
                // Forwards the permission list and the result sink unchanged and returns whatever
                // the plugin returns.
                return FlutterWebRTCPlugin.requestPermissions((FlutterWebRTCPlugin) target, (List) p0, (ResultSink) p1);
            case 2: {
                // Whether the codec supports any of the given profiles for the MIME type
                int[] profiles = (int[]) target;
                MediaCodecInfo info = (MediaCodecInfo) p0;
                String mimeType = (String) p1;
                Objects.requireNonNull(info);
                Objects.requireNonNull(mimeType);
                MediaCodecInfo.CodecProfileLevel[] profileLevels;
                try {
                    // MediaCodecInfo.getCapabilitiesForType throws IllegalArgumentException for a
                    // MIME type the codec does not support, which is reported here as "not
                    // supported".
                    profileLevels = info.getCapabilitiesForType(mimeType).profileLevels;
                } catch (IllegalArgumentException e) {
                    return found;
                }
                // Stops at the first profile level whose profile is in the array, so the order of
                // the levels does not change the result.
                for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                    if (ProfileUtil.contains(profileLevel.profile, profiles)) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
            case 3: {
                // Counts context elements, verifying that emissions come from the collector's own job
                ContextHolder holder = (ContextHolder) target;
                // p0 is the running count carried from the previous element, and the value
                // returned becomes the next element's count.
                int count = (Integer) p0;
                Result2 result = (Result2) p1;
                ElementKey key = result.getKey();
                Result2 element = holder.store.get(key);
                // For the job element, the walk starts at the emitting job and climbs through the
                // parents of SafeCollectorMarker jobs that are registered in
                // SafeCollectorRegistry. It stops at the collector's own job, at the first
                // non-marker job, or at null when a marker has no registered handle.
                if (key == JobKey.KEY) {
                    JobNode job = (JobNode) element;
                    JobNode current = (JobNode) result;
                    while (current != null) {
                        if (current == job || !(current instanceof SafeCollectorMarker)) {
                            obj = current;
                            break;
                        }
                        SafeCollectorMarker safeCollectorMarker = (SafeCollectorMarker) current;
                        JobHandle handle = (JobHandle) SafeCollectorRegistry.collectors.get(safeCollectorMarker);
                        if (handle != null) {
                            current = handle.getParent();
                            continue;
                        }
                        current = null;
                    }
                    // Whatever the walk stopped on must be the collector's job, so a job from any
                    // other coroutine throws; the count grows only when that job is non-null.
                    if (obj != job) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + obj + ", expected child of " + job + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                    }
                    if (job != null) {
                        count++;
                    }
                } else if (result != element) {
                    // Any other element that differs from the stored one forces Integer.MIN_VALUE,
                    // and later increments keep it negative, so a caller can detect the mismatch.
                    count = Integer.MIN_VALUE;
                } else {
                    count++;
                }
                return count;
            }
            case 4: {
                // Finds the first occurrence of any of the strings, returning (index, length)
                List list = (List) this.target;
                CharSequence charSequence = (CharSequence) p0;
                int startIndex = (Integer) p1;
                Objects.requireNonNull(charSequence);
                AtlasDims match;
                search: {
                    // A one-string list uses StringUtils.indexOf directly instead of the
                    // position-by-position scan below.
                    if (list.size() == 1) {
                        int size = list.size();
                        if (size == 0) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        if (size != 1) {
                            Preconditions.fail("List has more than one element.");
                            return obj;
                        }
                        String single = (String) list.get(0);
                        int index = StringUtils.indexOf(charSequence, single, startIndex, false, 4);
                        if (index >= 0) {
                            match = new AtlasDims(index, single);
                        } else {
                            match = null;
                        }
                    } else {
                        // A negative start is clamped to 0 only on the multi-string path.
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        IndexProgression range = new IndexRange(startIndex, charSequence.length(), 1);
                        int last = range.last;
                        if (charSequence instanceof String) {
                            if (startIndex <= last) {
                                while (true) {
                                    String matched = null;
                                    // Each position is tried in turn from startIndex up to
                                    // range.last inclusive, and the first string in list order
                                    // that matches there wins. For example, with ["ab","cd"],
                                    // "xxcd" and start 0, positions 0 and 1 fail, "cd" matches at
                                    // 2, and the result is (2, 2).
                                    for (Object candidate : list) {
                                        String s = (String) candidate;
                                        // String.regionMatches returns false rather than throwing
                                        // when the candidate would run past the end of the text.
                                        if (s.regionMatches(0, (String) charSequence, startIndex, s.length())) {
                                            matched = s;
                                            break;
                                        }
                                    }
                                    if (matched != null) {
                                        match = new AtlasDims(startIndex, matched);
                                        break search;
                                    }
                                    if (startIndex == last) {
                                        break;
                                    }
                                    startIndex++;
                                }
                            }
                            match = null;
                        } else {
                            if (startIndex <= last) {
                                while (true) {
                                    String matched = null;
                                    for (Object candidate : list) {
                                        String s = (String) candidate;
                                        if (StringUtils.regionMatches(s, charSequence, startIndex, s.length(), false)) {
                                            matched = s;
                                            break;
                                        }
                                    }
                                    if (matched != null) {
                                        match = new AtlasDims(startIndex, matched);
                                        break search;
                                    }
                                    if (startIndex == last) {
                                        break;
                                    }
                                    startIndex++;
                                }
                            }
                            match = null;
                        }
                    }
                }
                if (match != null) {
                    // Turns the (index, matched string) pair into (index, length of the match).
                    obj = new AtlasDims(match.first, ((String) match.second).length());
                }
                return obj;
            }
            default: {
                // Finds the first occurrence of any of the chars, returning (index, 1)
                char[] chars = (char[]) target;
                CharSequence charSequence = (CharSequence) p0;
                int startIndex = (Integer) p1;
                Objects.requireNonNull(charSequence);
                // The index of the first char found from startIndex, or a negative value if none
                // is found; a hit always has length 1.
                int index = StringUtils.indexOfAny(charSequence, chars, startIndex);
                if (index >= 0) {
                    obj = new AtlasDims(index, 1);
                }
                return obj;
            }
        }
    }

    public DispatchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
