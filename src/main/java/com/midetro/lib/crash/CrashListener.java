/*
 * Declares a single no-argument listener method, onCrash, for implementers.
 */
package com.midetro.lib.crash;

public interface CrashListener
{
    public void onCrash();
}
