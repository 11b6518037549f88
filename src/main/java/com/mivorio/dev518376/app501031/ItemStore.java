package com.mivorio.dev518376.app501031;

/**
 * Maps an int position to a StoredItem, read and written by position.
 */
public interface ItemStore {
    StoredItem get(int position);
    void put(int position, StoredItem item);
}
