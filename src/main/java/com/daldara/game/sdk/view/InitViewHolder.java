/*
 * Pairs a BaseDialog with its InitView in two private fields.
 */
package com.daldara.game.sdk.view;

import com.daldara.game.sdk.widget.BaseDialog;

public class InitViewHolder {
    private BaseDialog dialog;
    private InitView initView;
}
