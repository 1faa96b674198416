package unnamed;

import kotlin.jvm.functions.Function2;

/** A suspend block with a receiver: invoke(receiver, continuation). */
public interface SuspendBlock extends Function2<Object, Object, Object> {
}
