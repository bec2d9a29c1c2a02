package io.pelradex.sdk.utils.other;

import java.util.ArrayList;

/**
 * Keeps the newest maxSize entries; list is public so it can be saved and restored with Gson.
 */
public class LimitedSizeQueue<E> {

    public ArrayList<E> list = new ArrayList<>();

    private final int maxSize;

    public LimitedSizeQueue(int maxSize) {
        this.maxSize = maxSize;
    }

    public void add(E element) {
        list.add(element);
        // Drops the oldest entries first: with maxSize 3, adding d to [a, b, c] gives [b, c, d]. A
        // maxSize of 0 or less keeps nothing.
        while (list.size() > maxSize) {
            list.remove(0);
        }
    }
}
