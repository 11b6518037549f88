/*
 * Lazily creates and reuses elements of type E in an array that subclasses allocate through
 * newArray. While the array holds at least size slots, each index has its own slot; otherwise
 * indexes share slots by index modulo length, and positions records which index owns each slot so
 * an element is reused only for the same index. ensureCapacity allocates or grows the arrays and
 * sets size, and get calls it before every lookup, creating elements through create and handing
 * displaced ones to release.
 */
package com.mivorio.dev518376.app501031;

import java.util.Arrays;

public abstract class ObjectPool<E>
{
    private int size = 0;
    private int chunkSize;
    private int maxSize;
    private int[] positions = null;
    private E[] elements = null;

    protected ObjectPool(int chunkSize, int maxSize) {
        this.chunkSize = chunkSize;
        this.maxSize = maxSize;
    }
    
    protected abstract E create();
    
    protected abstract void release(E element);
    
    protected abstract E[] newArray(int arraySize);
    
    public final void ensureCapacity(int chunkSize, int minSize) {
        if (elements != null && chunkSize > elements.length) {
            // Rounds the requested length up past the next multiple of the pool's chunk size: with
            // a chunk size of 16, a request for 20 becomes 16 * (20 / 16 + 1) = 32, and a request
            // for 32 becomes 48.
            chunkSize = this.chunkSize * ((chunkSize / this.chunkSize) + 1);
            if (positions != null) {
                if (elements == null || elements.length < positions.length) {
                    throw new IllegalStateException("positions.length > elements.length");
                }
                E[] oldElements = elements;
                E[] newElements = newArray(chunkSize);
                int[] oldPositions = positions;
                int[] newPositions = new int[chunkSize];
                Arrays.fill(newPositions, -1);
                // Each element with a recorded position is placed in the larger arrays at position
                // modulo the new length; elements in slots with no recorded position are released
                // instead of copied.
                for (int n = 0; n < oldPositions.length; ++n) {
                    int position = oldPositions[n];
                    if (position != -1) {
                        int index = position % chunkSize;
                        newElements[index] = oldElements[n];
                        newPositions[index] = position;
                    } else {
                        E element = oldElements[n];
                        if (element != null) {
                            release(element);
                        }
                    }
                }
                elements = newElements;
                positions = newPositions;
            } else if (elements != null) {
                E[] newElements = newArray(chunkSize);
                System.arraycopy(elements, 0, newElements, 0, elements.length);
                elements = newElements;
            }
        }
        if (elements == null) {
            // A first allocation that fits within chunkSize or maxSize gets a direct array of
            // max(minSize, chunkSize) with no positions; for example, with chunk 16 and max 64, a
            // minSize of 100 instead gets a 16-slot array plus positions filled with -1.
            if (minSize <= Math.max(chunkSize, maxSize)) {
                elements = newArray(Math.max(minSize, chunkSize));
                positions = null;
            } else {
                chunkSize = Math.max(chunkSize, this.chunkSize);
                elements = newArray(chunkSize);
                positions = new int[chunkSize];
                Arrays.fill(positions, -1);
            }
        }
        size = minSize;
    }
    
    public final E get(int index) {
        ensureCapacity((elements != null) ? elements.length : chunkSize, size);
        if (elements != null) {
            if (elements.length >= size) {
                // Direct mode uses the index as is and creates the element on first access; an
                // index at or beyond the array length throws ArrayIndexOutOfBoundsException.
                if (elements[index] == null) {
                    elements[index] = create();
                }
                return elements[index];
            } else {
                // Indexes share slots by index % length. An occupant recorded for a different
                // index is released and replaced by a new element.
                int slot = index % elements.length;
                if (elements[slot] != null) {
                    // Without a positions array, ownership cannot be checked, so an occupied
                    // shared slot is always released and refilled.
                    if (positions == null || positions[slot] != index) {
                        release(elements[slot]);
                        elements[slot] = create();
                    }
                } else {
                    elements[slot] = create();
                }
                if (positions != null) {
                    positions[slot] = index;
                }
                return elements[slot];
            }
        }
        return null;
    }
}
