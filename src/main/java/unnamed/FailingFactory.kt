package unnamed

/** Stands for a type that cannot be created: construct fails with the message. */
class FailingFactory(@JvmField val message: String, @JvmField val kind: Int) : InstanceFactory {
  override fun construct(): Any = throw IllegalStateException(message)
}
