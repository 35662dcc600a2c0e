/*
 * Stand-in for MobSDK's com.mob.tools.utils.Data, which is not served; the app only makes one.
 */
package com.mob.tools.utils;

public class Data {
    public Data() {
    }
}
