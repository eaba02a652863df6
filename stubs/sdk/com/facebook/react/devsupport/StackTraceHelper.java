// Stand-in for React Native (com.facebook.react): reads a JS stack, sent as an array of
// {methodName, file, lineNumber, column} or as text lines "method@file:line:column".
package com.facebook.react.devsupport;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.devsupport.interfaces.StackFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StackTraceHelper {
    private static final Pattern LINE = Pattern.compile("^(?:(.*?)@)?(.*?):(\\d+)(?::(\\d+))?$");

    public static StackFrame[] convertJsStackTrace(ReadableArray stack) {
        int size = stack != null ? stack.size() : 0;
        StackFrame[] frames = new StackFrame[size];
        for (int i = 0; i < size; i++) {
            ReadableMap frame = stack.getMap(i);
            frames[i] = new Frame(frame.getString("file"), frame.getString("methodName"),
                    number(frame, "lineNumber"), number(frame, "column"));
        }
        return frames;
    }

    public static StackFrame[] convertJsStackTrace(String stack) {
        String[] lines = stack.split("\n");
        StackFrame[] frames = new StackFrame[lines.length];
        for (int i = 0; i < lines.length; i++) {
            Matcher m = LINE.matcher(lines[i].trim());
            frames[i] = m.find()
                    ? new Frame(m.group(2), m.group(1) == null ? "(unknown)" : m.group(1),
                    Integer.parseInt(m.group(3)), m.group(4) == null ? -1 : Integer.parseInt(m.group(4)))
                    : new Frame(null, lines[i], -1, -1);
        }
        return frames;
    }

    private static int number(ReadableMap frame, String key) {
        return frame.hasKey(key) && !frame.isNull(key) ? frame.getInt(key) : -1;
    }

    /**
     * Frames here expose their fields only through toString, as method@file:line:column; React
     * Native's StackFrame has getters such as getFile, getMethod, getLine and getColumn.
     */
    private static class Frame implements StackFrame {
        private final String file;
        private final String method;
        private final int line;
        private final int column;

        Frame(String file, String method, int line, int column) {
            this.file = file;
            this.method = method;
            this.line = line;
            this.column = column;
        }

        @Override
        public String toString() {
            return method + "@" + file + ":" + line + ":" + column;
        }
    }
}
