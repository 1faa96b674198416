package unnamed;

/** Items to read in order, such as the failures of each extractor's sniff. */
public interface ItemSource extends Iterable<Object> {
}
