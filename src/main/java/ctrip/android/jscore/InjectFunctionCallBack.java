package ctrip.android.jscore;

/** Receives what a script hands back to native code through __ContextSend. */
public interface InjectFunctionCallBack<T> {
    void callBack(T... values);
}
