/*
 * Adds nothing to BasePresenter; this presenter declares no methods of its own.
 */
package com.velvino.ui.presenter;

import com.velvino.common.base.BasePresenter;
import com.velvino.ui.contract.TipContract;

public class TipPresenter extends BasePresenter<TipContract.View> implements TipContract.Presenter<TipContract.View> {


}
