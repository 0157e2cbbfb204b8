/*
 * A CheckBox that wraps every check-state listener so the button drawable switches between tinted
 * selected and normal icons before the caller's listener runs. initView installs an empty listener
 * at construction, so the switch happens even when no caller sets one, and a later listener
 * replaces it with a new wrapper. The drawable changes only on a check-state change.
 */
package com.velvino.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velvino.constants.AppConstants;
import com.velvino.utils.ImageUtils;

@SuppressLint("AppCompatCustomView")
public class KLCheckBoxView extends CheckBox {

    public KLCheckBoxView(Context context) {
        super(context);
        initView();
    }

    public KLCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KLCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // Empty listener; the wrapping override makes it enable the icon switch.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }

        });
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable final OnCheckedChangeListener listener) {

        // The caller's listener is kept inside this wrapper, so a plain CompoundButton listener
        // never replaces the icon swap.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Both icons are tinted with AppConstants.colorPrimary and looked up by name.
                    setButtonDrawable(ImageUtils.tintDrawable(getContext(), "yuex_icon_select", AppConstants.colorPrimary));
                } else {
                    setButtonDrawable(ImageUtils.tintDrawable(getContext(), "yuex_icon_normal", AppConstants.colorPrimary));
                }
                // A null listener is allowed and still keeps the icon swap.
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });


    }


}
