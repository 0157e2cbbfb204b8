/*
 * Holds two mutable, globally shared tag strings that any code may overwrite.
 */
package com.velvino.logging;

public class LogTags {
    public static String sdkTag = "";
    public static String appTag = "";
}
