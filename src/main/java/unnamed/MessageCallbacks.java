/*
 * Bundles four Kotlin no-argument actions returning Unit so that Java code can hold them together.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Four actions run by message codes 1 to 4. */
public final class MessageCallbacks {
    public final Function0<Unit> firstCallback;
    public final Function0<Unit> secondCallback;
    public final Function0<Unit> thirdCallback;
    public final Function0<Unit> fourthCallback;

    /**
     * The fields keep the constructor's order, so pass the actions first to fourth.
     */
    public MessageCallbacks(Function0<Unit> first, Function0<Unit> second, Function0<Unit> third, Function0<Unit> fourth) {
        this.firstCallback = first;
        this.secondCallback = second;
        this.thirdCallback = third;
        this.fourthCallback = fourth;
    }
}
