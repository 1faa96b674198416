package unnamed;

/** Work for an executor. */
public interface Task extends Runnable {
}
