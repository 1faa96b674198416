/*
 * Checks how MainActivity's external-player channel turns locations into playable URIs and raw
 * maps into subtitle entries. Web URLs need no permission. Content URIs and files under the app's
 * files folder need one, and such files come back as FileProvider content URIs. A path outside the
 * shared folders throws IllegalArgumentException. A subtitle with such a path, or one given as a
 * plain string rather than a map, gives null.
 */
package com.sellafen.vyse_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ChannelDispatcher;
import unnamed.PlayableUri;
import unnamed.SubtitleEntry;

@RunWith(RobolectricTestRunner.class)
public class ExternalPlayerLocationTest {
    /**
     * JUnit makes a new instance for each test, so each test uses its own freshly set-up activity.
     */
    private final ChannelDispatcher channel =
            Robolectric.buildActivity(MainActivity.class).setup().get().externalPlayerChannel;

    /** FileProvider keeps its roots in a static cache, which would hold an earlier test's files folder. */
    @Before
    public void forgetEarlierRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void eachKindOfLocationResolves() {
        // For every kind of location, the file name is the last segment of the path.
        PlayableUri web = channel.resolveUri("https://cdn.example/show/ep1.mkv");
        assertFalse(web.needsPermission);
        assertEquals("ep1.mkv", web.fileName);

        PlayableUri content = channel.resolveUri("content://media/external/video/42");
        assertTrue(content.needsPermission);
        assertEquals("42", content.fileName);

        MainActivity activity = (MainActivity) channel.primary;
        String path = new File(activity.getFilesDir(), "downloads/ep2.mp4").getPath();
        PlayableUri local = channel.resolveUri("file://" + path);
        assertTrue(local.needsPermission);
        // The file becomes a FileProvider URI under the "files" root and keeps its path below
        // filesDir.
        assertEquals("content://com.sellafen.player.fileprovider/files/downloads/ep2.mp4", local.uri.toString());
        assertEquals("ep2.mp4", local.fileName);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aFileOutsideTheSharedPathsIsRejected() {
        channel.resolveUri("/proc/self/status");
    }

    @Test
    public void subtitlesKeepOnlyWhatCanBeShared() {
        Map<String, Object> raw = new HashMap<>();
        raw.put("uri", "https://cdn.example/ep1.en.srt");
        // A blank name becomes null, and the string "true" leaves enabled false.
        raw.put("name", "  ");
        raw.put("enabled", "true");
        SubtitleEntry subtitle = channel.parseSubtitle(raw);
        assertNull(subtitle.name);
        assertFalse(subtitle.enabled);
        // The same map with a path outside the shared folders gives null rather than throwing.
        raw.put("uri", "/proc/self/status");
        assertNull(channel.parseSubtitle(raw));
        // A bare string instead of a map gives null.
        assertNull(channel.parseSubtitle("https://cdn.example/ep1.en.srt"));
    }
}
