/*
 * Tracks the signed-in account session and a local list of stored accounts, and turns login,
 * registration, upload and identity-check results into database writes, UI screens and callbacks.
 * Network tasks report through onSuccess and onError, which repost to the worker or main thread so
 * that onResult handles each case by action code: 0 loads the database, 1 handles success, 2
 * handles errors and 3 fires the login callback. The users list is guarded by this object's lock
 * and holds plain passwords, while the database holds an encoded form. Writes therefore encode,
 * save, then decode back in place. The singleton is built on the first getInstance call and
 * immediately queues the database load.
 */
package app.user;

import app.pay.EidVerifyRequest;
import app.pay.ImageLoader;
import app.pay.LoginRequest;
import app.pay.RegisterTask;
import app.pay.UploadTask;
import app.pay.listener.LoginListener;
import app.pay.net.RequestCallback;
import app.pay.net.model.AccountResponse;
import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.Logger;
import app.core.MessageDispatcher;
import app.core.PreferenceStore;
import app.core.ResourceUtil;
import app.floatwindow.FloatManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.ralvador.pay.AutoLoginActivity;
import com.ralvador.pay.BindPhoneActivity;
import com.ralvador.pay.LoginActivity;
import com.ralvador.pay.UserCenterActivity;
import com.ralvador.pay.dao.UserDao;
import com.ralvador.pay.dao.data.User;
import com.ralvador.pay.manager.UserDatabase;
import com.ralvador.pay.manager.callback.LoginCallback;
import com.ralvador.pay.manager.callback.UploadUserCallback;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserManager extends RequestCallback<AccountResponse> implements MessageDispatcher.MessageListener {
   /**
    * Login type codes; TYPE_PHONE is the one read here, in needsIdentityVerify, where a phone
    * login never needs identity verification.
    */
   public static final String TYPE_PHONE = "1";
   public static final String TYPE_ACCOUNT = "2";
   public static final String TYPE_THIRD_PARTY = "3";
   public static final String TYPE_GUEST = "4";

   /**
    * Request codes given to each task at construction and echoed back as requestType in onResult;
    * ACTION_INIT and ACTION_LOGIN also double as the success and error action codes posted to the
    * dispatcher.
    */
   public final int ACTION_INIT = 1;
   public final int ACTION_LOGIN = 2;
   public final int ACTION_LOGOUT = 3;
   public final int ACTION_BIND = 4;

   /**
    * Action codes switched on in onResult; LEVEL_THREE is also the request code of the
    * identity-verify request.
    */
   public final int LEVEL_ZERO = 0;
   public final int LEVEL_ONE = 1;
   public final int LEVEL_TWO = 2;
   public final int LEVEL_THREE = 3;

   /**
    * Volatile so the double-checked locking in getInstance never hands out a partly built
    * instance.
    */
   public static volatile UserManager instance;
   /**
    * Each entry holds a decoded password; the list is read and written under this object's lock by
    * the synchronized methods and the block in onResult.
    */
   public ArrayList<User> users;//用户列表

   public AccountResponse session;
   public EidVerifyRequest identityRequest;
   public UserDao userDao;
   public PreferenceStore preferences;
   public RegisterTask registerTask;
   public LoginRequest accountLoginHelper;
   public LoginCallback loginCallback;
   /**
    * Set while an upload waits for its login or registration; it blocks a second upload and makes
    * needsIdentityVerify return false.
    */
   public AtomicBoolean uploading;
   /**
    * Cleared when registration fails with error 2005, after which canAddUser returns false for the
    * rest of this instance.
    */
   public boolean canAutoLogin = true;//是否可以自动登录为新用户
   public ImageLoader imageLoader;
   public UploadTask uploadTask;

   public UserManager() {
      Context context = DeviceInfo.getContext();
      userDao = UserDatabase.getInstance(context).getUserDao();
      users = new ArrayList<>();
      preferences = new PreferenceStore(context);
      registerTask = new RegisterTask(this, ACTION_INIT);
      accountLoginHelper = new LoginRequest(this, ACTION_LOGIN);
      uploading = new AtomicBoolean(false);

      //先去读取数据库
      MessageDispatcher.postWorker(this, LEVEL_ZERO);
   }

   /**
    * Double-checked locking: the outer check skips the lock once built, the inner one stops two
    * threads both constructing.
    */
   public static UserManager getInstance() {
      if (instance == null) {
         synchronized (UserManager.class) {
            if (instance == null) {
               instance = new UserManager();
            }
         }
      }
      return instance;
   }

   public boolean canSkipIdentityVerify() {
      return PaySdk.getInstance().getSdkType() < 2;
   }

   /**
    * Only accounts with flags 0, which the registration branch creates, count against the
    * getWxFlag limit; with a limit of 3 and two such accounts, one more may be added.
    */
   public boolean canAddUser() {
      return canAutoLogin && countLocalUsers() < PaySdk.getInstance().getWxFlag();
   }

   /**
    * An amount of -1 means unlimited; otherwise the bind screen is offered while the stored tip
    * count is below it, so amount 2 allows two prompts.
    */
   private boolean hasBindQuota() {
      int amount = PaySdk.getInstance().getAmountFlag();
      return amount == -1 || preferences.getBindTipCount() < amount;
   }

   /**
    * When verification is needed the verify request is created once and kept; otherwise the float
    * window is shown at once, which also fires the login callback.
    */
   private void refreshFloatWindow() {
      if (needsIdentityVerify()) {
         if (identityRequest == null) {
            identityRequest = new EidVerifyRequest(this, LEVEL_THREE);
         }
      } else {
         showFloatWindow();
      }
   }

   public boolean needsIdentityVerify() {
      //用户信息为null 没有登录
      //用户正在上传用户
      return session != null && !uploading.get() && !TYPE_PHONE.equals(session.getLoginType()) && PaySdk.getInstance().getSdkType() > 0;
   }

   /**
    * Needs a non-null session. Saves it as the last login, posts action 3 to the main thread so
    * the pending callback gets the session, then adds a clickable icon that opens the user center.
    */
   private void showFloatWindow() {
      preferences.saveLastLoginUser(session.getUserId());
      MessageDispatcher.postMain(this, LEVEL_THREE);
      ImageView view = new ImageView(DeviceInfo.getContext());
      String iconName = "xiyoupay_ic_float_";
      // The default label sits before case 0 and falls into it, so any mode other than 1 or 2 gets
      // suffix 0.
      switch (PaySdk.getInstance().getFloatMode()) {
         default:
         case 0:
            iconName += "0";
            break;
         case 1:
            iconName += "1";
            break;
         case 2:
            iconName += "2";
            break;
      }
      view.setImageResource(ResourceUtil.getDrawableId(iconName));
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            UserCenterActivity.launch(v.getContext());
         }
      });
      FloatManager.getInstance().addView(view);
   }

   private synchronized int countLocalUsers() {
      int count = 0;
      for (int i = 0; i < users.size(); i++) {
         if (users.get(i).getFlags() == 0) {
            count++;
         }
      }
      return count;
   }

   @Override
   public void onResult(int action, int requestType, int errCode, Object result) {
      User user;
      // Action values match the codes this class posts to the dispatcher.
      switch (action) {
         case LEVEL_ZERO:
            synchronized (this) {
               users.clear();
               // Rows are stored encoded, so each is decoded before it enters the list.
               for (User my : userDao.getAllUsers()) {
                  my.setPassword(decryptPassword(my.getPassword()));
                  this.users.add(my);
               }
            }
            break;
         case LEVEL_ONE:
            // A registration stores the new account with flags 0 and the password the register
            // task used.
            if (1 == requestType) {//新注册用户
               refreshFloatWindow();
               createUser(session, 0, registerTask.getPassword());
               break;
            } else if (2 == requestType) {//新登录用户
               refreshFloatWindow();
               // A known name falls through to the shared update below with a refreshed password;
               // an unknown one is inserted with flags 1, so it does not count toward canAddUser.
               user = findUserByName(session.getUserName());
               if (user == null) {
                  user = new User();
                  user.setUserName(session.getUserName());
                  user.setUserId(session.getUserId());
                  user.setPassword(encryptPassword(accountLoginHelper.getPassword()));
                  user.setFlags(1);
                  insertUser(user);
                  break;
               }
               user.setPassword(encryptPassword(accountLoginHelper.getPassword()));
            } else if (LEVEL_THREE == requestType) {
               showFloatWindow();
               break;
            } else if (ACTION_BIND == requestType) {
               // After an upload, the stored account is linked to the session's game user id; the
               // plain password is encoded first for the shared save below, and nothing is written
               // when the ids already match.
               user = findUserByName(session.getUserName());
               if (user == null) {
                  return;
               }

               String gameUserId = user.getGameUserId();
               String currentId = session.getGameUserId();
               if (gameUserId == null || !gameUserId.equals(currentId)) {
                  user.setPassword(encryptPassword(user.getPassword()));
                  user.setGameUserId(session.getGameUserId());
               } else {
                  return;
               }
            } else {
               return;
            }
            // Shared tail for the login and bind cases: the entry holds its encoded password here,
            // so it is saved, then decoded back to keep the list plain.
            userDao.update(user);
            user.setPassword(decryptPassword(user.getPassword()));
            break;
         case LEVEL_TWO:
            if (1 == requestType) {//注册分支
               // Error 2005 on registration stops further auto-registration.
               if (errCode == 2005) {
                  canAutoLogin = false;
               }
            } else if (2 == requestType) {//登录分支
               // Error 2011 on login records the time so isLoginAllowedToday refuses logins until
               // the day changes, and the pending callback fails with the same code.
               if (errCode == 2011) {
                  preferences.saveDayLoginMaxTime();
                  if (loginCallback != null) {
                     Logger.logError("限制登录");
                     loginCallback.onLoginFail(2011, "");
                  }
                  this.loginCallback = null;
               }
            }
            break;
         case LEVEL_THREE:
            // The callback is used once and then cleared.
            if (loginCallback != null) {
               loginCallback.onLoginSuccess(session.getUserId(), session.getUserName(), session.getToken());
            }
            loginCallback = null;
            break;
      }
   }

   private void createUser(AccountResponse session, int flags, String password) {
      User user = new User();
      user.setUserName(session.getUserName());
      user.setUserId(session.getUserId());
      user.setPassword(encryptPassword(password));
      user.setFlags(flags);
      insertUser(user);
   }

   /**
    * Callers must pass a user with an encoded password: it is inserted as is, then decoded on the
    * same object so the list entry stays plain.
    */
   private synchronized void insertUser(User user) {
      userDao.insert(user);
      users.add(user);
      user.setPassword(decryptPassword(user.getPassword()));
   }

   @Override
   public void onError(int requestType, int errorCode, String error) {
      // Errors go to the main thread as action 2, carrying the request type and error code.
      MessageDispatcher.postMain(this, ACTION_LOGIN, requestType, errorCode, error);
   }

   @Override
   public void onSuccess(int requestCode, AccountResponse session) {
      if (this.session == null || !TextUtils.isEmpty(session.getUserName())) {
         //新会话没有用户名时保留原有会话
         this.session = session;
      }
      // Account bookkeeping runs on the worker as action 1, tagged with the request code.
      MessageDispatcher.postWorker(this, ACTION_INIT, requestCode, 0, null);
   }

   public void updateSession(AccountResponse latestResponse) {
      // Only the phone number is copied, and only when both sessions have the same user id.
      if (latestResponse != null && session != null && session.getUserId().equals(latestResponse.getUserId())) {
         session.setMobilePhone(latestResponse.getMobilePhone());
      }
   }

   /**
    * Runs on the worker: an unknown name becomes a new flags-1 account; a known one is saved
    * encoded, then set back to the plain pwd.
    */
   public void syncPassword(final AccountResponse resp, final String pwd) {
      if (resp == null) {
         return;
      }
      MessageDispatcher.getWorkerHandler().post(new Runnable() {
         @Override
         public void run() {
            User user = findUserByName(resp.getUserName());
            if (user == null) {
               createUser(resp, 1, pwd);
            } else {
               user.setPassword(encryptPassword(pwd));
               userDao.update(user);
               user.setPassword(pwd);
            }
         }
      });
   }

   public void syncPasswordIfSame(final AccountResponse resp, final String pwd) {
      // Ignored unless resp belongs to the signed-in user; the account is then looked up by the
      // session's name.
      if (resp == null || session == null || !session.getUserId().equals(resp.getUserId())) {
         return;
      }
      MessageDispatcher.getWorkerHandler().post(new Runnable() {
         @Override
         public void run() {
            String name = session.getUserName();
            User user = findUserByName(name);
            if (user != null) {
               user.setPassword(encryptPassword(pwd));
               userDao.update(user);
               user.setPassword(pwd);
            }
         }
      });
   }

   /**
    * Clears the upload flag first. If today's limit is hit, the pending callback fails with 2011.
    * Otherwise the auto-login screen opens when a remembered account is loaded and isLastLogin
    * holds, and the full login screen opens in every other case.
    */
   public void login(Activity activity) {
      uploading.set(false);
      if (isLoginAllowedToday()) {
         User user = findCurrentUser();
         if (user != null && preferences.isLastLogin()) {
            AutoLoginActivity.start(activity);
         } else {
            LoginActivity.launch(activity);
         }
      } else {
         if (loginCallback != null) {
            Logger.logError("限制登录");
            loginCallback.onLoginFail(2011, "");
         }
         loginCallback = null;
      }
   }

   /**
    * A stored time of 0 means no limit was recorded. A time on the same calendar day blocks login;
    * one from an earlier day is reset and allowed, so a limit recorded yesterday returns true.
    */
   private boolean isLoginAllowedToday() {
      long dailyMax = preferences.getDayLoginMaxTime();
      if (dailyMax == 0) {
         return true;
      }
      boolean today = AppUtils.isSameDay(dailyMax, System.currentTimeMillis());
      if (!today) {
         preferences.resetDayLoginMaxTime();
      }
      return !today;
   }

   /**
    * Uploads run one at a time: the flag is set before logging in, and whichever listener method
    * fires first clears it and then starts or fails the upload task. An empty userId fails at once
    * with code 0.
    */
   public void upload(Activity activity, String userId, String extra, UploadUserCallback callback) {
      if (uploading.get()) {
         return;
      }
      uploading.set(true);

      if (userId != null && userId.length() != 0) {
         uploadTask = new UploadTask(userId, extra, callback, this, ACTION_BIND);
         final LoginListener listener = new LoginListener() {
            @Override//登录成功
            public void onSuccess(boolean status) {
               if (uploading.get()) {
                  uploading.set(false);
                  if (uploadTask != null) {
                     uploadTask.start();
                  }
               }
            }

            @Override//注册或者登录失败
            public void onError(int errCode, String errStr) {
               if (uploading.get()) {
                  uploading.set(false);
                  if (uploadTask != null) {
                     uploadTask.onError(-1, -1, "");
                  }
               }
            }
         };
         loginWithStoredUser(activity, userId, listener);
      } else {
         uploading.set(false);
         if (callback != null) {
            callback.onUploadUserFail(0, "userId is null");
         }
      }
   }

   /**
    * Chooses the account to log in as, in order: the one tied to userId, then the remembered
    * account if it has no game id, then the first account with no game id. With none, it
    * auto-registers if allowed, else reports an error.
    */
   private synchronized void loginWithStoredUser(Activity activity, String userId, LoginListener listener) {
      User user = null;
      if (userId != null) {
         for (int i = 0; i < users.size(); i++) {
            User item = users.get(i);
            if (userId.equals(item.getGameUserId())) {
               user = item;
               break;
            }
         }
      }
      if (user == null) {
         User current = findCurrentUser();
         if (current == null || current.getGameUserId() != null) {
            //查找没有关联游戏用户的用户
            for (int i = 0; i < users.size(); i++) {
               User item = users.get(i);
               if (item.getGameUserId() == null) {
                  user = item;
                  break;
               }
            }
         } else {
            user = current;
         }
         if (user == null) {
            if (canAddUser()) {
               registerTask.addListener(listener);
               registerTask.autoRegister(activity, null);
            } else {
               listener.onError(-1, "");
            }
            return;
         }
      } else if (user.getUserId().equals(getUserId())) {
         listener.onSuccess(false);
         return;
      }
      accountLoginHelper.addListener(listener);
      accountLoginHelper.login(activity, user.getUserName(), user.getPassword(), null);
   }

   public ArrayList<User> getUsers() {
      return users;
   }

   public LoginRequest getAccountLoginHelper() {
      return accountLoginHelper;
   }

   public String getToken() {
      return session == null ? null : session.getToken();
   }

   /**
    * Moves the first character to the end, reverses the result and Base64-encodes its UTF-8 bytes:
    * abc becomes bca, then acb, then the Base64 of acb. Strings shorter than 2 pass through
    * unchanged before encoding.
    */
   private String encryptPassword(String password) {
      StringBuilder sb = new StringBuilder(password.length());
      if (password.length() >= 2) {
         sb.append(password.substring(1));
         password = password.substring(0, 1);
      }
      sb.append(password);
      byte[] bytes;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         bytes = sb.reverse().toString().getBytes(StandardCharsets.UTF_8);
      } else {
         bytes = sb.reverse().toString().getBytes(Charset.forName("UTF-8"));
      }
      return Base64.encodeToString(bytes, Base64.DEFAULT);
   }

   /**
    * Undoes encryptPassword: decode, reverse, then move the last character to the front, so acb
    * reverses to bca and a plus bc gives abc.
    */
   private String decryptPassword(String password) {
      String decrypt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
              ? new String(Base64.decode(password, Base64.DEFAULT), StandardCharsets.UTF_8)
              : new String(Base64.decode(password, Base64.DEFAULT), Charset.forName("UTF-8"));
      int len = decrypt.length();
      if (len < 2) {
         return decrypt;
      }

      StringBuilder sb = new StringBuilder(len);
      sb.append(decrypt);
      sb.reverse();
      return sb.substring(len - 1) + sb.substring(0, len - 1);
   }

   public RegisterTask getRegisterTask() {
      return registerTask;
   }

   public boolean isLoggedIn() {
      return session != null;
   }

   /**
    * Matches the last-login id saved in preferences against the list; returns null when none is
    * saved or the database load has not added that account yet.
    */
   public synchronized User findCurrentUser() {
      String currentId = preferences.getLastLoginUser();
      if (currentId == null) {
         return null;
      }
      for (int i = 0; i < users.size(); i++) {
         User user = users.get(i);
         if (currentId.equals(user.getUserId())) {
            return user;
         }
      }
      return null;
   }

   /**
    * The first account whose stored name equals name wins.
    */
   public synchronized User findUserByName(String name) {
      for (int i = 0; i < users.size(); i++) {
         User user = users.get(i);
         if (user.getUserName().equals(name)) {
            return user;
         }
      }
      return null;
   }

   /**
    * Clears the session, the remembered account and all float views; loginCallback is left
    * unchanged.
    */
   public void logout() {
      session = null;
      preferences.clearLastLogin();
      FloatManager.getInstance().removeAllViews();
   }

   public String getUserId() {
      return session == null ? null : session.getUserId();
   }

   public String getUserName() {
      return session == null ? null : session.getUserName();
   }

   public String getBoundPhone() {
      return session == null ? null : session.getMobilePhone();
   }

   public void bindPhone(Activity activity) {
      // Each opening of the bind screen is counted against the quota.
      if (hasBindQuota()) {
         activity.startActivity(new Intent(activity, BindPhoneActivity.class));
         preferences.incrementBindTipCount();
      }
   }

   public void showFloatIfVerifySkippable() {
      if (canSkipIdentityVerify()) {
         showFloatWindow();
      }
   }

   public void setLoginCallback(LoginCallback loginCallback) {
      this.loginCallback = loginCallback;
   }

   public void loadImage(String captchaType, ImageView view) {
      // The loader is created on first use and reused afterwards.
      if (imageLoader == null) {
         imageLoader = new ImageLoader();
      }
      imageLoader.load(captchaType, view);
   }

   public EidVerifyRequest getIdentityRequest() {
      return identityRequest;
   }

   public void cancelLogin() {
      // Notifies the pending callback once and then drops it.
      if (loginCallback != null) {
         loginCallback.onLoginCancel();
      }
      loginCallback = null;
   }
}
