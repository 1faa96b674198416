package unnamed;

/** Undoes a registration. */
public interface DisposeHandle {
    void dispose();
}
