package com.daldara.game.common.config;

/**
 * Name of the SDK's own folder, under the app's files and on external storage.
 */
public class StorageConstants {
    public static String dirName = "daldara_sdk";

    public static String ROOT_DIR = dirName;
}
