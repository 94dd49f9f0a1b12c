/*
 * Records how a method channel answered, so tests can call a handler and assert on the result.
 * answered tells a null success apart from no reply at all. toString shows the answer on one line
 * for printed runs: notImplemented first, then an error as code and message, else the value.
 */
package com.dalnovel.colorlightsflashing;

import io.flutter.plugin.common.MethodChannel;

/** What a channel answered, as the Dart side would get it. */
class Reply implements MethodChannel.Result {
    boolean answered;
    boolean notImplemented;
    Object value;
    String errorCode;
    String errorMessage;

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answered = true;
        errorCode = code;
        errorMessage = message;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }

    @Override
    public String toString() {
        return notImplemented ? "notImplemented" : errorCode != null ? errorCode + ": " + errorMessage : String.valueOf(value);
    }
}
