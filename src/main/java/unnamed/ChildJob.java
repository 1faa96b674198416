package unnamed;

/** A job attached to a parent. */
public interface ChildJob {
    void parentCancelled(JobHandle parent);
}
