// Stand-in for React Native (com.facebook.react): one frame of a JS stack, read as its text
// (method@file:line:column).
package com.facebook.react.devsupport.interfaces;

public interface StackFrame {
}
