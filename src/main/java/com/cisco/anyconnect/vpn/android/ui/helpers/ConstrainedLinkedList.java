package com.cisco.anyconnect.vpn.android.ui.helpers;

import java.util.LinkedList;

/**
 * A list that keeps only the newest maxSize elements: adding beyond that drops the oldest.
 */
public class ConstrainedLinkedList<T> extends LinkedList<T> {
    private static final long serialVersionUID = 1L;

    private final int mMaxSize;

    public ConstrainedLinkedList(int maxSize) {
        mMaxSize = maxSize;
    }

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        while (size() > mMaxSize) {
            removeFirst();
        }
        return added;
    }
}
