/*
 * A value object that pairs a candidate track (its group, group list, index and format) with a
 * score. It provides field-by-field equality, a matching hash and a readable toString.
 */
package unnamed;

import java.util.Objects;

public final class TrackRestoreMatch {
    public final TrackGroup group;
    public final TrackGroupList trackGroup;
    public final int trackIndex;
    public final MediaFormat2 format;
    public final int score;

    public TrackRestoreMatch(TrackGroup group, TrackGroupList trackGroup, int trackIndex, MediaFormat2 format, int score) {
        // A null trackGroup throws NullPointerException before any field is assigned.
        Objects.requireNonNull(trackGroup);
        this.group = group;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.format = format;
        this.score = score;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TrackRestoreMatch) {
                TrackRestoreMatch other = (TrackRestoreMatch) o;
                // All five fields must match. trackGroup is compared through CompatUtil.equal,
                // while the other references use equals directly.
                if (group.equals(other.group) && CompatUtil.equal(trackGroup, other.trackGroup) && trackIndex == other.trackIndex && format.equals(other.format) && score == other.score) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order, the same set that equals compares, so equal
        // matches produce equal hashes.
        int h = group.hashCode() * 31;
        int h1 = (trackGroup.hashCode() + h) * 31;
        int h2 = HashUtil.combine(trackIndex, h1, 31);
        int h3 = (format.hashCode() + h2) * 31;
        return Integer.hashCode(score) + h3;
    }

    @Override
    public final String toString() {
        return StringBuilderUtil.appendValue(new StringBuilder("TrackRestoreMatch(group=").append(group).append(", trackGroup=").append(trackGroup)
                .append(", trackIndex=").append(trackIndex).append(", format=").append(format).append(", score="), score, ")");
    }
}
