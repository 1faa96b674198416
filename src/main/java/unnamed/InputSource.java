package unnamed;

/** Where a NAL writer's bytes come from. */
public interface InputSource {
}
