/*
 * Describes a track through fields that are set once in the constructor; toString prints the id,
 * then the container type, then the sample type.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.List;

/** What a track holds: its id, sample and container MIME types and initialization data. */
public final class TrackFormat {
    public final String id;
    public final String sampleMimeType;
    /**
     * This field may be null, and toString then prints "null" in its place.
     */
    @Nullable
    public final String containerMimeType;
    /**
     * The list is stored as given, not copied, so changes made by its owner show here.
     */
    public final List<byte[]> initializationData;

    public TrackFormat(String id, String sampleMimeType, String containerMimeType, List<byte[]> initializationData) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.containerMimeType = containerMimeType;
        this.initializationData = initializationData;
    }

    @Override
    public String toString() {
        // The container type is printed before the sample type, the reverse of field order, for
        // example Format(1, video/mp4, video/avc).
        return "Format(" + id + ", " + containerMimeType + ", " + sampleMimeType + ")";
    }
}
