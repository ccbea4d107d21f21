/*
 * Notifier calls onChanged on a map entry's key, which must be an Observer.
 */
package observer

import monitor.Observer
import session.Entry

class Notifier {
    fun dispatch(entry: Entry, target: Map.Entry<*, *>) {
        (target.key as Observer).onChanged(entry)
    }
}
