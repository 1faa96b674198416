package unnamed;

/** Runs tasks. */
public interface Executor2 {
    void execute(Task task);
}
