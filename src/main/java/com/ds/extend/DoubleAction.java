/*
 * Callback that takes an action string and a parameter string together.
 */
package com.ds.extend;

public interface DoubleAction {
    public void actionDouble(String action, String para);
}
