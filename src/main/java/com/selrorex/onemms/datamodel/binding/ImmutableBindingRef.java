package com.selrorex.onemms.datamodel.binding;

/**
 * A read-only reference to another binding: it sees the data that binding holds but can't bind
 * or unbind it.
 */
public class ImmutableBindingRef<T extends BindableData> extends BindingBase<T> {
    private final BindingBase<T> mBinding;

    public ImmutableBindingRef(BindingBase<T> binding) {
        mBinding = binding;
    }

    @Override
    public T getData() {
        return mBinding.getData();
    }

    @Override
    public boolean isBound() {
        return mBinding.isBound();
    }

    @Override
    public String getBindingId() {
        return mBinding.getBindingId();
    }
}
