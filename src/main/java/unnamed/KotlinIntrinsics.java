package unnamed;

/** What a context switcher hands its checks to. */
public interface KotlinIntrinsics {
}
