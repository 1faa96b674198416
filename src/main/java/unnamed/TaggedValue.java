package unnamed;

/** A value for a slot index, with a tag saying what it is (5: a frame). */
public final class TaggedValue {
    public final int index;
    public final int tag;
    public final Object value;

    public TaggedValue(int index, int tag, Object value) {
        this.index = index;
        this.tag = tag;
        this.value = value;
    }
}
