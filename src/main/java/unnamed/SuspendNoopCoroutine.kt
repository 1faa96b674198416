package unnamed

// The entry it would act on is always null, so invoking it throws a NullPointerException.
public fun SuspendNoopCoroutine(): suspend () -> Unit = {
    throw NullPointerException()
}
