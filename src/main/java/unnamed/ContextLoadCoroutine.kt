package unnamed

// Reads the first value for the named key from the context's preference store.
public fun ContextLoadCoroutine(
    name: String,
    holder: PreferencesStore,
    caseIndex: Int,
): suspend uo.() -> Any? = {
    val key = rd1(name)
    val context = holder.context
    val flow = ((JsonCodec.dataStore(context) as sb1).k as us).D()
    when (caseIndex) {
        // Cases 0, 2 and 3+ map to Boolean, Long and String lookups, and case 1 uses
        // PreferenceValueFlow.
        0 -> ed2.w(SourceCollector(flow, key, 0))
        1 -> ed2.w(PreferenceValueFlow(flow, key, holder))
        2 -> ed2.w(SourceCollector(flow, key, 1))
        else -> ed2.w(SourceCollector(flow, key, 2))
    }
}
