// Stand-in for React Native (com.facebook.react): an error thrown in JS, with its JS stack.
package com.facebook.react.devsupport;

public class JSException extends Exception {
    private final String stack;

    public JSException(String message, String stack, Throwable cause) {
        super(message, cause);
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }
}
