/*
 * Signals an unusable archive; getMessage returns the text given to the constructor.
 */
package com.velsator.epub;

public final class EpubException extends Exception {
    
    private String _message;
    
    public EpubException(String msg) {
        _message = msg;
    }

    @Override
    public final String getMessage() {
        return _message;
    }
}
