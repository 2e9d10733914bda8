/*
 * A read-only delegate contract: getValue returns a V for a property read on a receiver of type T.
 */
package app.delegate

import kotlin.reflect.KProperty

interface PropertyDelegate<T, V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V;
}
