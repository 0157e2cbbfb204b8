/*
 * Single-method click callback that receives the clicked Android View.
 */
package com.velvino.listener;

import android.view.View;

public interface OnLimitClickListener {
    void onClick(View v);
}
