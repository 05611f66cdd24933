/*
 * Tracks which binding id, if any, currently owns the data. bind and unbind throw on misuse, and
 * unbind first calls the subclass's unregisterListeners so no callbacks reach an owner that let
 * go.
 */
package com.selrorex.onemms.datamodel.binding;

/**
 * Data that a UI owner binds while it shows it; once unbound, it stops telling its listeners.
 */
public abstract class BindableData {
    private String mBindingId;

    public void bind(String bindingId) {
        // A second bind without an unbind, or a null id, is refused.
        if (mBindingId != null || bindingId == null) {
            throw new IllegalStateException("already bound or no binding id");
        }
        mBindingId = bindingId;
    }

    public void unbind(String bindingId) {
        if (!isBound(bindingId)) {
            throw new IllegalStateException("not bound to " + bindingId);
        }
        // Runs while the id is still set, before the data counts as unbound.
        unregisterListeners();
        mBindingId = null;
    }

    public boolean isBound() {
        return mBindingId != null;
    }

    public boolean isBound(String bindingId) {
        return bindingId != null && bindingId.equals(mBindingId);
    }

    public String getBindingId() {
        return mBindingId;
    }

    protected abstract void unregisterListeners();
}
