package com.selrorex.onemms.datamodel.data;

import com.selrorex.onemms.datamodel.binding.BindableData;

/**
 * The media picker's data, bound while the picker shows.
 */
public class MediaPickerData extends BindableData {
    @Override
    protected void unregisterListeners() {
    }
}
