package unnamed

/** The default map for string keys: entries stay in the order they were put. */
class InsertionOrderTreeMap<K, V> : LinkedHashMap<K, V>()
