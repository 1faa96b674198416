package unnamed;

/**
 * Flutter host stand-in: the engine's DartExecutor. No Dart code runs here; it only holds the
 * messenger through which the channels talk.
 */
public final class DartRunner {
    public final MessageRelay messenger = new MessageRelay();
}
