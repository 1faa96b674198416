package unnamed

// Collects the source flow through a GuardedSuspendStep of the matching case.
public class SourceCollector(
    val source: r90,
    val context: rd1,
    val caseIndex: Int,
) : r90 {

    override suspend fun U(collector: s90) {
        // Cases 0-2 pick Boolean, Long and String lookups, and any other index forwards the value
        // uncast.
        when (caseIndex) {
            0 -> source.U(GuardedSuspendStep(collector, context, 0))
            1 -> source.U(GuardedSuspendStep(collector, context, 1))
            2 -> source.U(GuardedSuspendStep(collector, context, 2))
            else -> source.U(GuardedSuspendStep(collector, context, 3))
        }
    }
}
