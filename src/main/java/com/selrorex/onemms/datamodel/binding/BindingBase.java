package com.selrorex.onemms.datamodel.binding;

/**
 * The tie between a UI owner and the data it shows.
 */
public abstract class BindingBase<T extends BindableData> {

    public static <T extends BindableData> Binding<T> createBinding(Object owner) {
        return new Binding<T>(owner);
    }

    public abstract T getData();

    public abstract boolean isBound();

    public abstract String getBindingId();
}
