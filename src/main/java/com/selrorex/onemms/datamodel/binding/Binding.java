/*
 * Ties one BindableData to an owner under an id made from the owner's class name and a
 * process-wide counter, so two owners of the same class still get different ids. The data records
 * that id, and getData and isBound check it, so a binding whose data was unbound elsewhere reads
 * as unbound.
 */
package com.selrorex.onemms.datamodel.binding;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Binds one data object at a time to its owner under a unique id.
 */
public class Binding<T extends BindableData> extends BindingBase<T> {
    private static final AtomicLong sBindingIdCounter = new AtomicLong();

    private final String mBindingId;
    private T mData;

    Binding(Object owner) {
        // The first binding of an owner of class Foo gets "Foo_1"; AtomicLong keeps ids distinct
        // across threads.
        mBindingId = owner.getClass().getSimpleName() + "_" + sBindingIdCounter.incrementAndGet();
    }

    public void bind(T data) {
        // Refuses data already bound under any id, not only this binding's.
        if (mData != null || data.isBound()) {
            throw new IllegalStateException("binding is in use");
        }
        mData = data;
        data.bind(mBindingId);
    }

    public void unbind() {
        if (mData == null) {
            throw new IllegalStateException("nothing bound");
        }
        mData.unbind(mBindingId);
        mData = null;
    }

    @Override
    public T getData() {
        if (mData == null || !mData.isBound(mBindingId)) {
            throw new IllegalStateException("nothing bound");
        }
        return mData;
    }

    @Override
    public boolean isBound() {
        return mData != null && mData.isBound(mBindingId);
    }

    public void ensureBound(T data) {
        // Compares by identity, so an equal but different object fails.
        if (mData != data || !isBound()) {
            throw new IllegalStateException("another data is bound");
        }
    }

    @Override
    public String getBindingId() {
        return mBindingId;
    }
}
