/*
 * Gives WXPayEntryActivity's behaviour, unchanged, a second activity class name.
 */
package com.ralvador.pay;

public class WXPluginPayEntryActivity extends WXPayEntryActivity {
}
