/*
 * Implements a coroutine context as a left-leaning chain of nodes. Each node holds one element and
 * a left context, which is either another node or the oldest context. Lookup walks from the newest
 * element toward the left. Removal rebuilds only the nodes in front of the removed element.
 * Equality compares node counts first and then checks that each element is present in the other
 * context.
 */
package coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class CombinedContext(
    private val element: CoroutineContext.Element,
    private val left: CoroutineContext
) : CoroutineContext, Serializable {
    /**
     * If this node's element matches the key, the result is left. Otherwise the key is removed
     * from left: the result is this node when left is unchanged, the bare element when left
     * becomes empty, or a new node in all other cases.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    /**
     * Starts at 2 for a node whose left is a plain element, and adds one for each nested node. For
     * example, three elements give 3.
     */
    private fun size(): Int {
        var cur = this
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean =
        this[element.key] == element

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The sizes must match because membership is checked in only one direction, from this
        // context's elements into other.
        if (other is CombinedContext && other.size() == size()) {
            var cur = this
            while (true) {
                if (!other.contains(cur.element)) return false
                val next = cur.left
                if (next is CombinedContext)
                    cur = next
                else
                    return other.contains(next as CoroutineContext.Element)
            }
        }
        return false
    }

    /**
     * Sum of the hashes of left and element.
     */
    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            val h = cur.element[key]
            if (h != null) return h
            val next = cur.left
            if (next is CombinedContext)
                cur = next
            else
                return next[key]
        }
    }

    /**
     * Left is folded first, so elements are visited from oldest to newest, and toString lists them
     * in that order.
     */
    override fun <R> fold(initial: R, f: (R, CoroutineContext.Element) -> R): R =
        f(left.fold(initial, f), element)

    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"

}
