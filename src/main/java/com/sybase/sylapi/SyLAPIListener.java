package com.sybase.sylapi;

/**
 * Instance of this class should be passed to the init()
 */

public interface SyLAPIListener
{
    /**
     * The listener is handed to the native layer through init().
     */
    public void displayMsg(int policyid, int severity, String msg);

    public void expiryHandler(String featureName, String version, String expiryDate, String message, int status);

}
