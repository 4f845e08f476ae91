package collection

import androidx.collection.ArrayMap

/** A map kept in arrays, for few entries. */
class CompactMap<K, V> : ArrayMap<K, V>()
