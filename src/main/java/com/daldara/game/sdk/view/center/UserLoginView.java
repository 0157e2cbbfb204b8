/*
 * Builds the account-login panel from a layout resource and wires its buttons. On submit it checks
 * the typed account and password, encodes the password and posts both to the login endpoint. A
 * worker thread loads saved login histories and hands control back through a Handler, which fills
 * the fields from the first saved entry, while a second Handler fills them from the history-picker
 * dialog. Register taps are passed to OnLoginTypeListener as integer codes, and a successful login
 * goes to OnLoginSuccessListener with the plain password. Both Handlers bind to the Looper of the
 * constructing thread, so the constructor must run on a thread that has one.
 */
package com.daldara.game.sdk.view.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.PostHelper;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import app.core.ResourceUtil;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.login.InitDataStore;
import com.daldara.game.sdk.login.LoginHistoryDao;
import com.daldara.game.sdk.user.model.LoginHistory;
import com.daldara.game.sdk.pay.RequestParams;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description Login page widget.
 * 
 */
public class UserLoginView extends FrameLayout implements View.OnClickListener {

	private TextView mBrGamePlatform;
	private TextView mKFTips;
	private TextView mOneKeyRegister;
	private TextView mPhoneNumberRegister;
	private TextView mUserNameRegister;
	private EditText mEdtLoginUserName;
	private EditText mEdtLoginUserPassword;
	private TextView tvClause;
	private TextView regPolicy;
	
	private TextView mtvForgetPassword;
	private Button mEnterGame;
	private ImageView mAccountListArrow;
	/**
	 * Used for inflating the layout, toasts, the progress display, dialogs and the history DAO.
	 */
	private Activity mActivity;
	/**
	 * Receives the "histories loaded" message (what == 1) from the worker thread;
	 * HistoriesRunnable reads this field, so it is assigned before that thread starts.
	 */
	private Handler mHandler;
	/**
	 * Written on the worker thread and read on the Handler's thread once the message arrives; it
	 * stays null until loading ends, and also if findAll throws.
	 */
	private List<LoginHistory> mLoginHistories;
	/**
	 * Passed to the history-picker dialog; a message sent to it copies its Bundle's account and
	 * password into the input fields.
	 */
	private Handler mSelectHandler;
	/**
	 * Receives code 1 for one-key register, 2 for phone register and 4 for account-name register.
	 */
	private OnLoginTypeListener mOnLoginTypeListener;
	private OnLoginSuccessListener mOnLoginSuccessListener;
	private MD5Encode mMd5Encode;
	private JsonObjectCoder mJsonObjectCoder;
	private CheckBox loginAgree;

	public UserLoginView(Activity activity, OnLoginTypeListener onLoginTypeListener, OnLoginSuccessListener onLoginSuccessListener) {
		super(activity);
		this.mActivity = activity;
		this.mOnLoginTypeListener = onLoginTypeListener;
		this.mOnLoginSuccessListener = onLoginSuccessListener;
		this.mMd5Encode = new MD5Encode();
		this.mJsonObjectCoder = new JsonObjectCoder();
		
		initViews();
	}

	/** 初始化面板 */
	private void initViews() {
		// The layout is inflated into this view itself, so every findViewById below searches its
		// children.
		int layout_id = ResourceUtil.getLayoutId("br_user_login");
        inflate(mActivity, layout_id, this);
        
        /** 标题 */
        mBrGamePlatform = (TextView) findViewById(ResourceUtil.getViewId("br_userLoginPlatform"));
        mBrGamePlatform.setText(InitDataStore.getInstance().getSdkTitle());
        
        /** 忘记密码 */
        mtvForgetPassword = (TextView) findViewById(ResourceUtil.getViewId("br_userLoginForgot"));
        mtvForgetPassword.setOnClickListener(this);
        
        /** 快捷登录 */
        mOneKeyRegister = (TextView) findViewById(ResourceUtil.getViewId("br_userQuickRegister"));
        mPhoneNumberRegister =(TextView) findViewById(ResourceUtil.getViewId("br_userPhoneRegister"));
        mUserNameRegister =(TextView) findViewById(ResourceUtil.getViewId("br_userAccountRegister"));
        
        /** 客服说明 */
        mKFTips = (TextView) findViewById(ResourceUtil.getViewId("br_userLoginTipMsg"));
        
        /** 快捷登录图标大小 */
        Drawable oneKeyDrawable = getResources().getDrawable(ResourceUtil.getDrawableId("br_ic_fast_register_orange"));  
        // setCompoundDrawables draws each drawable at its own bounds, so each icon gets a 60x60
        // box here; without setBounds the bounds would be empty and the icon would not show.
        oneKeyDrawable.setBounds(0, 0, 60, 60);
        mOneKeyRegister.setCompoundDrawables(null, oneKeyDrawable, null, null);  
        
        /** 电话图标大小 */
        Drawable phoneDrawable = getResources().getDrawable(ResourceUtil.getDrawableId("br_ic_phone_orange"));  
        phoneDrawable.setBounds(0, 0, 60, 60); 
        mPhoneNumberRegister.setCompoundDrawables(null, phoneDrawable, null, null);  
        
        /** 用户图标 */
        Drawable userDrawable = getResources().getDrawable(ResourceUtil.getDrawableId("br_ic_user_name"));  
        userDrawable.setBounds(0, 0, 60, 60); 
        mUserNameRegister.setCompoundDrawables(null, userDrawable, null, null);  
        
        /** 获取用户协议 */
        tvClause =(TextView) findViewById(ResourceUtil.getViewId("br_userLoginProtocol"));
        tvClause.setOnClickListener(this);
        
        /** 获取隐私政策 */
        regPolicy =(TextView) findViewById(ResourceUtil.getViewId("br_userLoginPolicy"));
        regPolicy.setOnClickListener(this);
        loginAgree = (CheckBox) findViewById(ResourceUtil.getViewId("br_userLoginAgree"));
        
        /** 客服说明是否存在 */
        String tips = InitDataStore.getInstance().getLoginFbTips();
        // The layout's own tip text is kept when the configured tip is null or empty.
        if (!TextUtils.isEmpty(tips)) {
        	mKFTips.setText(tips);
		}
        
        /** 输入框 */
        mEdtLoginUserName = (EditText) findViewById(ResourceUtil.getViewId("br_userLoginAccount"));
        mEdtLoginUserPassword = (EditText) findViewById(ResourceUtil.getViewId("br_userAccountPassword"));
        
        /** 进入游戏 */
        mEnterGame = (Button) findViewById(ResourceUtil.getViewId("br_userAccountSubmit"));
        mAccountListArrow = (ImageView) findViewById(ResourceUtil.getViewId("br_userAccountArrow"));
        
        /** 添加点击事件 */
        mEnterGame.setOnClickListener(this);
        mOneKeyRegister.setOnClickListener(this);
        mPhoneNumberRegister.setOnClickListener(this);
        mUserNameRegister.setOnClickListener(this);
        mAccountListArrow.setOnClickListener(this);
        
        // Both Handlers are created before the thread starts, because HistoriesRunnable posts
        // through mHandler and would otherwise read a null field.
        mHandler = new HistoriesHandler();
        mSelectHandler = new SelectHandler();
        // The DAO query runs off the calling thread, and its result returns through mHandler.
        new Thread(new HistoriesRunnable()).start();
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity. The one-key register tap is gated on the agreement box,
		// while phone and account-name register are forwarded without that check.
		if (v == mEnterGame) {
			/** 登陆 */
			doLoginUser();
		} else if (v == mOneKeyRegister) {
			if (loginAgree.isChecked()) {
				mOnLoginTypeListener.onLoginClickListener(1);
			} else {
				SdkHelper.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
			}
		} else if (v == mPhoneNumberRegister) {
			mOnLoginTypeListener.onLoginClickListener(2);
			
		} else if (v == mUserNameRegister) {
			mOnLoginTypeListener.onLoginClickListener(4);
		} else if (v == mAccountListArrow) {
			// The picked account comes back through mSelectHandler, which writes it into the input
			// fields.
			new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories).show();
		} else if (v == mtvForgetPassword) {
			//找回密码逻辑
			SDKActivity.loadUrl(mActivity, InitDataStore.getInstance().getForgotPwdUrl());
		} else if (v == tvClause) {
			new UserClauseDialog(mActivity, "用户注册服务协议", InitDataStore.getInstance().getLoginProtocolUrl()).show();
		} else if (v == regPolicy) {
			new UserClauseDialog(mActivity, "隐私政策", InitDataStore.getInstance().getLoginPolicyUrl()).show();
		}
	}
	
	/**
	 * Reads both fields, then checks account format, password format and the agreement box in that
	 * order, returning at the first check that fails.
	 */
	private void doLoginUser() {
		
		final String userName = mEdtLoginUserName.getText().toString();
		final String password = mEdtLoginUserPassword.getText().toString();
		
		if (!SdkHelper.getInstance().formatUser(mActivity, userName)) return;
		if (!SdkHelper.getInstance().formatPass(mActivity, password)) return;
		
		if (!loginAgree.isChecked()) {
			SdkHelper.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		// Only the encoded form is sent, under "userTemp"; the plain password stays captured in
		// the closure so the success listener can receive it.
		params.put("userTemp", mMd5Encode.authEncode(password, "AUTH_KEY_PLACEHOLDER"));
		
		
		
		// The progress display is shown before the request is sent.
		SdkHelper.getInstance().showProgress(mActivity, "正在登录");
		PostHelper.sendPost(SignUtils.toUrl("/v2/login"), new RequestParams(
				mActivity).addParams(params), new LoggingCallback(
				mActivity) {
			@Override
			public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
				// The body is decoded from JSON into a map before the HTTP status code is
				// examined.
				Map<String, Object> loginInfo = mJsonObjectCoder.decode(new String(responseBody),null);
				if (statusCode == 200) {
					// The status field is parsed through its string form. A value of 1 means
					// success; any other value toasts the server's msg field.
					int status = Integer.parseInt(loginInfo.get("status").toString());
					if (status == 1) {
						mOnLoginSuccessListener.onLoginSuccess(loginInfo, password);
						
					} else {
						SdkHelper.getInstance().toast(mActivity, loginInfo.get("msg").toString());
					}
				} else {
					// Any HTTP status other than 200 gives a fixed retry message.
					SdkHelper.getInstance().toast(mActivity, "登录失败，请重试");
				}
			}
		});
	}
	 
	
	/**
	 * Overrides dispatchMessage, so it handles every message itself, and it acts only on what ==
	 * 1. It attaches the submit and arrow listeners again, then fills the fields from the history
	 * entry at index 0. A null or empty list leaves the fields as they were.
	 */
	@SuppressLint("HandlerLeak")
	private class HistoriesHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				mEnterGame.setOnClickListener(UserLoginView.this);
				mAccountListArrow.setOnClickListener(UserLoginView.this);
				
				if (mLoginHistories != null && mLoginHistories.size() > 0) {
					mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
					// The stored password is decoded with the device id from SdkHelper as the key
					// before it is shown.
					mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), SdkHelper.getInstance().getDeviceId(mActivity)));
				}
			}
		}
	}
	
	/**
	 * Any exception from the DAO is printed and swallowed, and the message is still sent, so the
	 * handler runs once for each start of this runnable.
	 */
	private class HistoriesRunnable implements Runnable {
		public void run() {
			try {
				LoginHistoryDao loginService = new LoginHistoryDao(mActivity);
				mLoginHistories = loginService.findAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class HistoryFillHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				mEnterGame.setOnClickListener(UserLoginView.this);
				mAccountListArrow.setOnClickListener(UserLoginView.this);

				if (mLoginHistories != null && mLoginHistories.size() > 0) {
					mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
					mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), SdkHelper.getInstance().getDeviceId(mActivity)));
				}
			}
		}
	}
	
	private class HistoryFillRunnable implements Runnable {
		@Override
		public void run() {
			try {
				LoginHistoryDao hlDao = new LoginHistoryDao(mActivity);
				mLoginHistories = hlDao.findAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Does not check msg.what: every message's Bundle is copied into the fields, and a missing key
	 * yields null from getString.
	 */
	private class SelectHandler extends Handler {
	    @Override
		public void dispatchMessage(Message msg) {
	    	Bundle b = msg.getData();
	    	mEdtLoginUserName.setText(b.getString("account"));
	    	mEdtLoginUserPassword.setText(b.getString("password"));
	    }
	}
	
	private class AccountFillHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			Bundle b = msg.getData();
			mEdtLoginUserName.setText(b.getString("account"));
			mEdtLoginUserPassword.setText(b.getString("password"));

		}
	}
	
	

	/**
	 * Called only when the response status is 1. It receives the decoded response map and the
	 * password as typed, not the encoded form.
	 */
	public interface OnLoginSuccessListener {
		public void onLoginSuccess(final Map<String, Object> loginInfo, final String password);
	}
	
	public interface LoginResultListener {
		public void onLoginResult(Map<String, Object> loginResult, String reusername);
	}
}
