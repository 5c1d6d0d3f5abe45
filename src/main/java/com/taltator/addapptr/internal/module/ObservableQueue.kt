/*
 * A LinkedList that reports size changes to a listener. Each overridden mutator records the size,
 * calls the LinkedList version, and, if the size changed, calls onListSizeChanged(old, new)
 * synchronously before returning. For example, clear() on three elements reports (3, 0). A call
 * that leaves the size unchanged, such as clearing an empty queue or removing an absent element,
 * reports nothing. If the LinkedList call throws, as remove() does on an empty queue, the
 * exception propagates before any report.
 */
package com.taltator.addapptr.internal.module

import java.util.LinkedList

/**
 * The listener is fixed at construction and shared by all mutators. Any exception it throws
 * reaches the caller after the change has already been made.
 */
class ObservableQueue<E>(val listener: Listener) : LinkedList<E>() {

    interface Listener {
        fun onListSizeChanged(oldSize: Int, newSize: Int)
    }

    override fun add(element: E): Boolean {
        val oldSize = size
        val result = super.add(element)
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

    /**
     * A batch reports once, covering the whole change; an empty collection reports nothing.
     */
    override fun addAll(elements: Collection<E>): Boolean {
        val oldSize = size
        val result = super.addAll(elements)
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

    override fun clear() {
        val oldSize = size
        super.clear()
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
    }

    override fun offer(element: E): Boolean {
        val oldSize = size
        val result = super.offer(element)
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

    /**
     * The report gives sizes only, not which elements left.
     */
    override fun removeAll(elements: Collection<E>): Boolean {
        val oldSize = size
        val result = super.removeAll(elements)
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        val oldSize = size
        val result = super.retainAll(elements)
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

    override fun poll(): E? {
        val oldSize = size
        val result = super.poll()
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

    override fun remove(): E {
        val oldSize = size
        val result = super.remove()
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

    override fun remove(element: E): Boolean {
        val oldSize = size
        val result = super.remove(element)
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

    override fun removeAt(index: Int): E {
        val oldSize = size
        val result = super.removeAt(index)
        val newSize = size
        if (oldSize != newSize) {
            listener.onListSizeChanged(oldSize, newSize)
        }
        return result
    }

}
