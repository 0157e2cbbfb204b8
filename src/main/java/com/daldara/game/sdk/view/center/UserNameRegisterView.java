/*
 * Shows the account-name registration form and checks the name, the password and its repeat. It
 * then posts the name plus the encoded password to the user-name register endpoint. The back arrow
 * and the title both report code 3 to OnLoginTypeListener. A server status of 1 hands the decoded
 * response and the typed password to OnLoginSuccessListener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.PostHelper;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import app.core.ResourceUtil;
import com.daldara.game.sdk.login.InitDataStore;
import com.daldara.game.sdk.pay.RequestParams;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.account.SdkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号注册视图
 */
public class UserNameRegisterView  extends FrameLayout implements View.OnClickListener {
	
	private Button btnRegister;
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvClause;
	private TextView regPolicy;
	private EditText mEdtRegisterUserName;
	private EditText mEdtRegisterUserPassword;
	private EditText mEdtRegisterUserRePassword;
	private Activity mActivity;
	/**
	 * Receives code 3 when the back arrow or the title is tapped.
	 */
	private OnLoginTypeListener mLoginTypeListener;
	private JsonObjectCoder mJsonObjectCoder;
	/**
	 * Receives the decoded response and the unencoded password after a successful registration.
	 */
	private OnLoginSuccessListener mOnLoginSuccessListener;
	private MD5Encode mMd5Encode;
	private CheckBox regAgree;
	public UserNameRegisterView(Activity activity, OnLoginTypeListener loginTypeListener, OnLoginSuccessListener onLoginSuccessListener) {
		super(activity);
		this.mActivity = activity;
		this.mLoginTypeListener = loginTypeListener;
		this.mJsonObjectCoder = new JsonObjectCoder();
		this.mOnLoginSuccessListener = onLoginSuccessListener;
		this.mMd5Encode = new MD5Encode();
		
		initViews();
	}
	
	/**
	 * Run by the constructor; the layout is attached to this view, so the lookups below search its
	 * children.
	 */
	public void initViews() {
		int layout_id = ResourceUtil.getLayoutId("br_user_name_register");
		
		inflate(mActivity, layout_id, this);
        
        /** 返回按钮 */
        ivBack = (ImageView) findViewById(ResourceUtil.getViewId("br_includeTitleBack"));
        ivBack.setOnClickListener(this);
        
        /** 标题 */
        tvTitle = (TextView) findViewById(ResourceUtil.getViewId("br_includeTitleText"));
        tvTitle.setText("账号注册");
        // The title is clickable so that it works as a second back control next to ivBack.
        tvTitle.setOnClickListener(this);
        
        /** 获取用户协议 */
        tvClause =(TextView) findViewById(ResourceUtil.getViewId("br_userRegisterProtocol"));
        tvClause.setOnClickListener(this);
        
        /** 获取隐私政策 */
        regPolicy =(TextView) findViewById(ResourceUtil.getViewId("br_userRegisterPolicy"));
        regPolicy.setOnClickListener(this);
        
        /** 输入框 */
        mEdtRegisterUserName = (EditText) findViewById(ResourceUtil.getViewId("br_userRegisterAccount"));
        mEdtRegisterUserPassword = (EditText) findViewById(ResourceUtil.getViewId("br_userRegisterPassword"));
        mEdtRegisterUserRePassword = (EditText) findViewById(ResourceUtil.getViewId("br_userRegisterPassword2"));
        
        /** 立即注册 */
        btnRegister = (Button) findViewById(ResourceUtil.getViewId("br_userRegisterSubmit"));
        btnRegister.setOnClickListener(this);
        regAgree = (CheckBox) findViewById(ResourceUtil.getViewId("br_userRegisterAgree"));
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; the clause and policy links open the same dialogs, with
		// the same URLs, as the login panel.
		if (v == btnRegister) {
			userNameRegister();
		} else if (v == ivBack || v == tvTitle) {
			mLoginTypeListener.onLoginClickListener(3);
		} else if (v == tvClause) {
			new UserClauseDialog(mActivity, "用户注册服务协议", InitDataStore.getInstance().getLoginProtocolUrl()).show();
		} else if (v == regPolicy) {
			new UserClauseDialog(mActivity, "隐私政策", InitDataStore.getInstance().getLoginPolicyUrl()).show();
		}
	}
	
	/**
	 * Runs the checks in order: network, name format, password format, matching repeat and then
	 * the agreement box. The first one that fails returns, so no request is sent.
	 */
	private void userNameRegister() {
		final String userName = mEdtRegisterUserName.getText().toString();
		final String password = mEdtRegisterUserPassword.getText().toString();
		String rePassword = mEdtRegisterUserRePassword.getText().toString();
		
		if (!SdkHelper.getInstance().checkNetworkAndWarn(mActivity)) return;
		if (!SdkHelper.getInstance().formatUserName(mActivity, userName)) return;
		if (!SdkHelper.getInstance().formatPhonePassword(mActivity, password)) return;
		// The repeat is compared against the first password; it is used only here and never sent.
		if (!SdkHelper.getInstance().formatRePassword(mActivity, password, rePassword)) return;
		
		if (!regAgree.isChecked()) {
			SdkHelper.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		// Uses the same encode call and key as the login request, so the server gets the password
		// in the same form on both paths.
		params.put("userTemp", mMd5Encode.authEncode(password, "AUTH_KEY_PLACEHOLDER"));
		
		// The progress display is shown before the request is sent.
		SdkHelper.getInstance().showProgress(mActivity, "正在注册");
		
		PostHelper.sendPost(SignUtils.toUrl("/v2/register/user_name"), new RequestParams(
				mActivity).addParams(params), new LoggingCallback(
				mActivity) {
			@Override
			public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
				// The body is decoded from JSON into a map before the HTTP status code is
				// examined.
				Map<String, Object> loginInfo = mJsonObjectCoder.decode(new String(responseBody),
						null);
				// Only a 200 response is looked at; any other status produces no message in this
				// method.
				if (statusCode == 200) {
					// The status field is parsed through its string form. A value of 1 means
					// success; any other value toasts the server's msg field.
					int status = Integer.parseInt(loginInfo.get("status").toString());
					if (status == 1) {
						mOnLoginSuccessListener.onLoginSuccess(loginInfo, password);
					} else {
						SdkHelper.getInstance().toast(mActivity, loginInfo.get("msg").toString());
					}
				}
			}
		});
	}

	/**
	 * Called only on status 1, with the decoded response map and the password as typed.
	 */
	public interface OnLoginSuccessListener {
		public void onLoginSuccess(final Map<String, Object> loginInfo, final String password);
	}
	
	public interface RegisterResultListener {
		public void onRegisterResult(Map<String, Object> loginResult, String reusername);
	}
	
}
