// Stand-in for the CRN fork of React Native (com.facebook.react): what the host knows of an instance.
package com.facebook.react;

public class CRNInstanceInfo {
    public String instanceID;
    public String inUseProductName;
    public String inUseProductPkgId;
    public long enterViewTime;
    public int countNativeFatalError;
    public int countJSFatalError;
    public int countLogFatalError;
}
