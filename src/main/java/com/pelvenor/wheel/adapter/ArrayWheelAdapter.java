package com.pelvenor.wheel.adapter;

/**
 * Supplies the rows of a wheel picker from an array; each row shows its element's text.
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** The text of row index, or null outside the rows. */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}
