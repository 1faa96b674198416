package unnamed;

/** An item ordered by its candidate's time. */
public final class TimedItem {
    public final Candidate candidate;

    public TimedItem(Candidate candidate) {
        this.candidate = candidate;
    }
}
