/*
 * Holds one global, mutable on/off flag that is true by default.
 */
package com.app;

public class Config {

    /**
     * App是否开启
     */
    public static boolean enabled = true;

}
