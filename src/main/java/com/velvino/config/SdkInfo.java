/*
 * Holds one mutable, globally shared SDK name string that any code may overwrite at run time.
 */
package com.velvino.config;

public class SdkInfo {
    public static String sdkName = "";
}
