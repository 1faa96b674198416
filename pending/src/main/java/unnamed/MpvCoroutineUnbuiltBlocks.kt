// The blocks of runHookJob (MpvCoroutine.kt) whose types are not in this program: kinds 0-2 are
// DataStore's own flow internals, 4 and 6 run player-core tasks that are missing, 8 is the legacy
// preferences plugin and the last is the window layout tracker. Nothing here starts them.
        when (kind) {
        // Kind 0 builds a channel and a producer from the flow's settings and the scope, starts
        // the producer with block, then hands the collector and that producer to jq.u.
        0 -> {
            val scope = first as CoroutineScope
            val collector = second as FlowCollector<Any?>
            val flow = third as kj
            val context = flow.j
            // A flow.k of -3 becomes a capacity of -2; any other value, such as 0 or 64, is passed
            // on unchanged.
            val capacity = if (flow.k == -3) -2 else flow.k
            val overflow = flow.l
            val start = wo.ATOMIC
            val block = bi(flow, null, 1)
            val channel = ed2.a(capacity, overflow, 4)
            val combined = hq.l(scope.coroutineContext, context, true)
            val defaultDispatcher = iz.a
            // iz.a is added only when the combined context is not already iz.a and has no element
            // for the key ek1.l; otherwise the combined context is used as it is.
            val producerContext =
                if (combined != defaultDispatcher && combined.k(ek1.l) == null) combined.h(defaultDispatcher) else combined
            val producer = ve1(producerContext, channel)
            producer.a0(start, producer, block)
            jq.u(collector, producer, true)
            Unit
        }
        1 -> {
            val collector = first as FlowCollector<Any?>
            val store = third as tt
            val state = hq.Y(store.k.e(), at(store, null, 2)) as lu1
            // Only a js state reaches the emit below: a90 ends the block with Unit without
            // emitting, mh1 rethrows the error it holds, v22 and h71 throw IllegalStateException,
            // and any other state throws zm().
            if (state !is js) {
                if (state is v22) {
                    throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
                if (state is mh1) {
                    throw state.b
                }
                if (state is a90) {
                    return Unit
                }
                if (state !is h71) {
                    throw zm()
                }
                throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            }
            // The current value is emitted before the update flow is built, and that flow is given
            // the same state through ct, so collection continues from it.
            collector.emit(state.b)
            val stateFlow = store.p.j as nu1
            val latestState = at(store, null, 0)
            val stateUpdates = ChannelDispatcher(latestState, stateFlow, 29, false)
            val stateFilter = bt(2, null)
            val filtered = x90(1, stateUpdates, stateFilter)
            val afterCurrent = ct(state, null, 0)
            val following = x90(0, filtered, afterCurrent)
            val wrapped = b6(following)
            val onDone = dt(store, null)
            val dataFlow = ChannelDispatcher(wrapped, onDone, 28, false)
            // An oy1 collector makes the block throw that collector's j instead of collecting
            // dataFlow.
            if (collector is oy1) {
                throw collector.j
            }
            dataFlow.collect(collector)
            Unit
        }
        2 -> {
            val scope = first as CoroutineScope
            val store = second as tt
            val ack = tb2.a()
            val current = store.p.r()
            // A js state is sent wrapped as h71 of its a; any other state is sent as it is.
            val lastState = if (current is js) h71(current.a) else current
            val message = k01(third as ve0, ack, lastState, scope.coroutineContext)
            val actor = store.t
            val sendResult = (actor.m as vg).m(message)
            // A qj result throws its a, or a dl with a message when a is null; an rj result throws
            // IllegalStateException in the else branch below.
            if (sendResult is qj) {
                throw sendResult.a ?: dl("Channel was closed normally")
            }
            if (sendResult !is rj) {
                // Only the send that finds the counter at 0 calls hq.E on the actor's scope; every
                // later send only increments the counter.
                if (((actor.n as b6).j as AtomicInteger).getAndIncrement() == 0) {
                    hq.E(actor.k as CoroutineScope, null, bi(actor, null, 11), 3)
                }
                ack.Y()
            } else {
                throw IllegalStateException("Check failed.")
            }
        }
        4 -> {
            val core = first as MpvPlayerCore
            // A cancelled snapshot read yields a null snapshot, so the apply task below still
            // runs.
            val snapshot: Map<*, *>? = try {
                hq.Y(sw.l, PlayerCoreTask(core, null, 3)) as Map<*, *>?
            } catch (e: CancellationException) {
                null
            }
            hq.Y(k71.k, PlayerCoreApplyTask(second as PlaybackTarget, core, snapshot, third as Map<*, *>, null, 0))
            Unit
        }
        6 -> {
            // Unlike the other blocks, kind 6 returns the result of hq.Y rather than Unit.
            hq.Y(k71.k, PlayerCoreCommandTask(first as MpvPlayerCore, second as String, third as CommandListener, null, 0))
        }
        8 -> {
            val plugin = first as hq1
            // The fixed prefix is joined to the list as encoded by plugin.n.g, and the result is
            // passed with the string in third to hq1.a.
            val encoded = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu".plus(plugin.n.g(second as List<*>))
            hq1.a(plugin, third as String, encoded)
            Unit
        }
        else -> {
            // The callback built from the producer is registered with tracker.k for the Activity
            // in third, and w82 made from the tracker and that callback is handed to he.c with the
            // producer.
            val producer = first as ve1
            val tracker = second as zx1
            val callback = ic0(1, producer)
            (tracker.k as t82).a(third as Activity, cy(1), callback)
            val unregister = w82(tracker, callback)
            he.c(producer, unregister)
            Unit
        }
    }
