/*
 * Singleton front for the native JavaScript engine. It creates contexts, runs scripts in them and
 * releases them through one JSCoreWrapper. It also keeps the callback from the latest script run,
 * so JSCoreWrapper.fireContextSend can fetch it through getInjectFunctionCallBack.
 */
package ctrip.android.jscore;

import android.util.Log;

public class JSCExcuteManager {
    private static JSCExcuteManager instance;
    /**
     * Replaced on each excuteScriptForTrain call made while the library is loaded, and read back
     * by JSCoreWrapper.fireContextSend.
     */
    private InjectFunctionCallBack<String> m_injectFunctionCallBack;
    private JSCoreWrapper jsCoreWrapper = new JSCoreWrapper();

    private JSCExcuteManager() {

    }

    public static synchronized JSCExcuteManager getInstance() {
        if (instance == null) {
            instance = new JSCExcuteManager();
        }
        return instance;
    }

    /**
     * Returns the native context handle, or -1 when the native method is not linked. In that case
     * it first tries to load the library through injectSOLib, so a later call may succeed.
     */
    public long createTrainJSC() {
        try {
            return jsCoreWrapper.createTrainJSC();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            JSCoreWrapper.injectSOLib();
        }

        return -1;
    }

    public void releaseTrainJSC(long jsContext) {
        jsCoreWrapper.releaseJSC(jsContext);
    }

    /**
     * Synchronized so the stored callback belongs to the script being evaluated. The string
     * returned by evalScript is discarded.
     */
    public synchronized void excuteScriptForTrain(long jsContext, String jsScript, InjectFunctionCallBack<String> injectFunctionCallBack) {
        if(JSCoreWrapper.isJsSoLoaded){
            this.m_injectFunctionCallBack = injectFunctionCallBack;
            try {
                jsCoreWrapper.evalScript(jsContext, jsScript);
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
                JSCoreWrapper.injectSOLib();
            }
        }else{
            Log.e("JSCExcuteManager" , "JSC SO Lib not loaded");
        }        
    }

    public InjectFunctionCallBack getInjectFunctionCallBack() {
        return m_injectFunctionCallBack;
    }
}
