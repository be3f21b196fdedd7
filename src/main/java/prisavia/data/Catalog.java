package prisavia.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * DataObjectのリスト
 */
public class Catalog extends DataObject {
    /**
     * Raw ArrayList; get casts each element, so a non-DataObject added through addAll fails only
     * when read back.
     */
    private ArrayList _list = new ArrayList();

    /**
     * Removes all elements
     */
    public void clear() {
        _list.clear();
    }

    /**
     * Gets the element at the given position
     *
     * @param index index
     * @return The element
     */
    public DataObject get(int index) {
        // Throws IndexOutOfBoundsException for index < 0 or index >= size().
        return (DataObject) _list.get(index);
    }

    /**
     * Gets the number of elements
     *
     * @return The size value
     */
    public int size() {
        return _list.size();
    }

    /**
     * Gets an iterator over the elements
     *
     * @return The iterator value
     */
    public Iterator iterator() {
        // Returns the internal list's iterator; changing the Catalog while iterating makes it
        // throw ConcurrentModificationException.
        return _list.iterator();
    }

    /**
     * Adds all elements of the given collection
     *
     * @param list list
     */
    public void addAll(Collection list) {
        _list.addAll(list);
    }

    /**
     * Adds an element
     *
     * @param item item
     */
    public void add(DataObject item) {
        _list.add(item);
    }

    /**
     * Removes the element at the given position
     *
     * @param index index
     */
    public void remove(int index) {
        // Removes by position; later elements shift down one index.
        _list.remove(index);
    }

}
