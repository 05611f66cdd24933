package com.selrorex.onemms.datamodel;

/**
 * System data model exception.
 */
public class DataModelException extends Exception {

    private String mMessage;

    /**
     * Override to return message as string.
     */
    @Override
    public String getMessage() {
        // Returns mMessage instead of the message stored by Exception.
        return mMessage;
    }
}
