// Stand-in for React Native (com.facebook.react): one frame of a JS stack.
package com.facebook.react.devsupport.interfaces;

public interface StackFrame {
    String getFile();

    String getMethod();

    int getLine();

    int getColumn();
}
