/*
 * Subclass of FileProvider that adds and overrides nothing.
 */
package com.ralvador.pay.util;

public class XiYouProvider extends FileProvider {
}
