package com.qq.gdt.action.storage;

/**
 * Stand-in for the GDT Action SDK's storage settings: the app folder of the record files.
 */
public class StorageConfig {

    public static String dirName = "gdt_action";
}
