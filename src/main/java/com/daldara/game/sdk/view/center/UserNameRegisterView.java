package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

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
	private OnLoginTypeListener mLoginTypeListener;
	private JsonObjectCoder mJsonObjectCoder;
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
	
	public void initViews() {
		int layout_id = UtilResources.getLayoutId("br_user_name_register");
		
		inflate(mActivity, layout_id, this);
        
        /** 返回按钮 */
        ivBack = (ImageView) findViewById(UtilResources.getId("br_includeTitleBack"));
        ivBack.setOnClickListener(this);
        
        /** 标题 */
        tvTitle = (TextView) findViewById(UtilResources.getId("br_includeTitleText"));
        tvTitle.setText("账号注册");
        tvTitle.setOnClickListener(this);
        
        /** 获取用户协议 */
        tvClause =(TextView) findViewById(UtilResources.getId("br_userRegisterProtocol"));
        tvClause.setOnClickListener(this);
        
        /** 获取隐私政策 */
        regPolicy =(TextView) findViewById(UtilResources.getId("br_userRegisterPolicy"));
        regPolicy.setOnClickListener(this);
        
        /** 输入框 */
        mEdtRegisterUserName = (EditText) findViewById(UtilResources.getId("br_userRegisterAccount"));
        mEdtRegisterUserPassword = (EditText) findViewById(UtilResources.getId("br_userRegisterPassword"));
        mEdtRegisterUserRePassword = (EditText) findViewById(UtilResources.getId("br_userRegisterPassword2"));
        
        /** 立即注册 */
        btnRegister = (Button) findViewById(UtilResources.getId("br_userRegisterSubmit"));
        btnRegister.setOnClickListener(this);
        regAgree = (CheckBox) findViewById(UtilResources.getId("br_userRegisterAgree"));
	}

	@Override
	public void onClick(View v) {
		if (v == btnRegister) {
			userNameRegister();
		} else if (v == ivBack || v == tvTitle) {
			mLoginTypeListener.onLoginClickListener(3);
		} else if (v == tvClause) {
			new UserClauseDialog(mActivity, "用户注册服务协议", InitDataContainer.getInstance().getLoginProtocolUrl()).show();
		} else if (v == regPolicy) {
			new UserClauseDialog(mActivity, "隐私政策", InitDataContainer.getInstance().getLoginPolicyUrl()).show();
		}
	}
	
	private void userNameRegister() {
		final String userName = mEdtRegisterUserName.getText().toString();
		final String password = mEdtRegisterUserPassword.getText().toString();
		String rePassword = mEdtRegisterUserRePassword.getText().toString();
		String tmp;
		
		if (!Utils.getInstance().checkNet(mActivity)) return;
		if (!Utils.getInstance().formatUserName(mActivity, userName)) return;
		if (!Utils.getInstance().formatPhonePassword(mActivity, password)) return;
		if (!Utils.getInstance().formatRePassword(mActivity, password, rePassword)) return;
		
		if (!regAgree.isChecked()) {
			Utils.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		tmp = mMd5Encode.authEncode(password, "AUTH_KEY_PLACEHOLDER");
		params.put("userTemp", tmp);
		
		Utils.getInstance().showProgress(mActivity, "正在注册");
		
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/register/user_name"), new NewFetchSdkUrlParams(
				mActivity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(
				mActivity) {
			@Override
			public void onSuccess(int arg0, Map<String, String> headers, byte[] responseBody) {
				Map<String, Object> loginInfo = null;
				loginInfo = (Map<String, Object>) mJsonObjectCoder.decode(new String(responseBody),
						null);
				if (arg0 == 200) {
					int status = Integer.parseInt(loginInfo.get("status").toString());
					if (status == 1) {
						mOnLoginSuccessListener.onLoginSuccess(loginInfo, password);
					} else {
						Utils.getInstance().toast(mActivity, loginInfo.get("msg").toString());
					}
				}
			}
		});
	}

	public interface OnLoginSuccessListener {
		public void onLoginSuccess(final Map<String, Object> loginInfo, final String password);
	}
	
	public interface RegisterResultListener {
		public void onRegisterResult(Map<String, Object> loginResult, String reusername);
	}
	
}
