/*
 * Lists mpv's error codes from 0 down to -20, one consecutive id per constant, in that order.
 */
package unnamed;

/** mpv's error codes, with the ids of its client API. */
public enum EndFileError {
    SUCCESS(0), EVENT_QUEUE_FULL(-1), NOMEM(-2), UNINITIALIZED(-3), INVALID_PARAMETER(-4), OPTION_NOT_FOUND(-5),
    OPTION_FORMAT(-6), OPTION_ERROR(-7), PROPERTY_NOT_FOUND(-8), PROPERTY_FORMAT(-9), PROPERTY_UNAVAILABLE(-10),
    PROPERTY_ERROR(-11), COMMAND(-12), LOADING_FAILED(-13), AO_INIT_FAILED(-14), VO_INIT_FAILED(-15),
    NOTHING_TO_PLAY(-16), UNKNOWN_FORMAT(-17), UNSUPPORTED(-18), NOT_IMPLEMENTED(-19), GENERIC(-20);

    /**
     * Ids fall by one with each ordinal, so entries[-id] is the constant for a given id.
     */
    public static final EndFileError[] entries = values();

    public final int id;

    EndFileError(int id) {
        this.id = id;
    }
}
