/*
 * Shows the login screen and drives account login through MzwAccountManager. onCreate reads the
 * intent extras userName, pwd, error and mode. When mode is 0 and the stored user has saved
 * account data, it shows a compact view, and an AutoLoginThread logs in after three seconds unless
 * the user taps change-user. Otherwise it shows the full form, wired up in initView. Every login
 * path builds an AccountParameter with the same path, channel, per-instance session and app key,
 * and hands it to MzwAccountManager with the shared GotTokenCallBack; a validation failure sets
 * errorMsgId, which is shown in the dialog or, in auto mode, carried into a relaunch of this
 * activity in mode 2.
 */
package com.jaldara.sdk.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jaldara.lib.datainterface.domain.User;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.libs.accounts.AccountParameter;
import com.jaldara.libs.accounts.AccountType;
import com.jaldara.libs.accounts.UserData;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.sdk.analytics.v2.EventIDS;
import com.jaldara.sdk.analytics.v2.SDKAnalyticser;
import com.jaldara.sdk.login.MzwApiCallback;
import com.jaldara.sdk.login.MzwApiFactory;
import com.jaldara.sdk.login.adapter.LoginUserHistoryAdapter;
import com.jaldara.sdk.login.impl.GotTokenCallBack;
import com.jaldara.sdk.pay.common.MzwPayDialog;
import com.jaldara.sdk.utils.MzwPaySaveSession;
import com.jaldara.sdk.utils.MzwSDKUtils;
import com.jaldara.sdk.utils.ResourceUtils;
import com.jaldara.sdk.utils.SDKConfig;
import com.jaldara.sdk.widget.ItemClickCallBack;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class LoginActivityTest extends Activity implements OnClickListener, ItemClickCallBack, OnCheckedChangeListener {

	/**
	 * Credentials from the launching intent; login() overwrites them on a failed auto-login so
	 * gotoErrorIntent can pass them on.
	 */
	private String userName;
	private String pwd;

	private EditText userName_et;
	private EditText pwd_et;
	private CheckBox show_pwd;
	private CheckBox show_history;
	private Button commit;
	private ListView history_list;

	/**
	 * Shared message dialog with a single dismiss button; every validation or unexpected error is
	 * shown through showView1.
	 */
	private MzwPayDialog dialog;

	/**
	 * Random UUID created once per activity instance, sent with each request and used by the
	 * change-user listener to cancel the pending operation.
	 */
	private String session;

	/**
	 * String resource id of the last validation error, set by checkBasicInfo; -1 from the intent
	 * means there is no error to show on start.
	 */
	private int errorMsgId;
	private TextView qq_login;
	private TextView weibo_login;
	private GotTokenCallBack gotTokenCallBack;
	private MzwApiCallback loginCallback;
	/**
	 * 0 allows auto-login, 1 comes from change-user and 2 from gotoErrorIntent; any nonzero value
	 * forces the full form.
	 */
	private int mode;

	/**
	 * Set by the change-user listener and read by AutoLoginThread after its delay to skip the
	 * login.
	 */
	private boolean canceled;

	/**
	 * True when the compact auto-login view is shown; login() then relaunches on validation
	 * failure instead of using the dialog, because the form widgets were never inflated.
	 */
	private boolean auto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("mzw_user_login", "code:" + hashCode() + "");
		int viewid = 0;

		// Orientation 1 locks landscape and picks the land layout; any other value locks portrait.
		// viewid is used only when the full form is shown.
		if (MzwApiFactory.getInstance().getConfig().getOrientation() == 1) {
			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			viewid = ResourceUtils.getLayoutID(this, "mzw_sdk_login_activity_land");
		} else {
			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			viewid = ResourceUtils.getLayoutID(this, "mzw_sdk_login_activity");
		}

		// Created before either layout so that validation errors from both paths can use it.
		dialog = new MzwPayDialog(this, ResourceUtils.getLayoutID(this, "mzw_sdk_pay_dialog2"));
		dialog.showNativeBtn(getString(ResourceUtils.getStringID(this, "mzw_sdk_dialog_iknown")), new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		session = UUID.randomUUID().toString();
		userName = null;
		pwd = null;
		Intent intent = getIntent();
		if (intent != null) {
			userName = intent.getStringExtra("userName");
			pwd = intent.getStringExtra("pwd");
			errorMsgId = intent.getIntExtra("error", -1);
			mode = intent.getIntExtra("mode", 0);
		}

		// Callback -1 is wrapped by GotTokenCallBack, which receives the token result for every
		// login path in this activity.
		loginCallback = MzwApiFactory.getInstance().getCallback(-1);
		gotTokenCallBack = new GotTokenCallBack(this, loginCallback);

		User user = MzwAccountManager.getInstance().loadUser(this);
		UserData autoData = MzwAccountManager.getInstance().getUserData(this, user);
		// Auto-login happens only on a fresh launch (mode 0) when the stored user has saved
		// account data; relaunches with mode 1 or 2 always show the form.
		if (mode == 0 && autoData != null) {
			auto = true;
			View root = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutID(this, "mzw_sdk_login_floatdialog"), null);
			setContentView(root);

			SDKConfig config = MzwApiFactory.getInstance().getConfig();
			if (config.getLoginBackground() != 0) {
				root.setBackgroundResource(config.getLoginBackground());
			}

			TextView username = (TextView) findViewById(ResourceUtils.getID(this, "mzw_sdk_logindialog_username"));

			username.setText(user.getUsername());

			findViewById(ResourceUtils.getID(this, "mzw_sdk_logindialog_operation")).setOnClickListener(changeUserClickListener);

			// Started after the views are set, so the change-user button can cancel it during its
			// sleep.
			new AutoLoginThread(autoData).start();
		} else {
			auto = false;
			setContentView(viewid);
			initView();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from a started activity closes the login screen; other results go to the
		// default handling.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean isCanceled() {
		return canceled;
	}

	private void initView() {
		userName_et = (EditText) findViewById(ResourceUtils.getID(this, "mzw_login_username_edit"));
		// Editing the user name collapses the history list and unchecks its toggle, so a list
		// opened earlier doesn't stay over the form.
		userName_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				show_history.setChecked(false);
				hideHistoryUsers();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		pwd_et = (EditText) findViewById(ResourceUtils.getID(this, "mzw_login_password_edit"));
		show_pwd = (CheckBox) findViewById(ResourceUtils.getID(this, "mzw_login_show_pwd"));
		show_history = (CheckBox) findViewById(ResourceUtils.getID(this, "mzw_login_show_history"));
		commit = (Button) findViewById(ResourceUtils.getID(this, "mzw_login_dialog_commit"));
		history_list = (ListView) findViewById(ResourceUtils.getID(this, "mzw_login_history_listview"));
		qq_login = (TextView) findViewById(ResourceUtils.getID(this, "mzw_dialog_login_qq"));
		weibo_login = (TextView) findViewById(ResourceUtils.getID(this, "mzw_dialog_login_weibo"));

		show_pwd.setOnCheckedChangeListener(this);
		show_history.setOnCheckedChangeListener(this);
		commit.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		weibo_login.setOnClickListener(this);
		editMethod();

		// Prefill only when a user name arrived, for example from gotoErrorIntent after a failed
		// auto-login.
		if (!TextUtils.isEmpty(userName)) {
			userName_et.setText(userName);
			pwd_et.setText(pwd);
		}

		// Shows the error passed in by the relaunch.
		if (errorMsgId != -1) {
			dialog.showView1(errorMsgId, "18");
		}

		// One-key registration fills in a timestamp user name and a 7-digit password and unmasks
		// it before sending, so the user can see the generated credentials.
		findViewById(ResourceUtils.getID(this, "mzw_login_dialog_onkey")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = randomUserName();
				// 7 matches the minimum trimmed length in checkBasicInfo, so the generated
				// password passes validation.
				String pwd = randomPassword(7);
				userName_et.setText(username);
				pwd_et.setText(pwd);
				show_pwd.setChecked(true);
				oneKeyLogin(username, pwd);
			}
		});
	}

	private void oneKeyLogin(String userName, String pwd) {
		try {
			SDKAnalyticser.click(this, EventIDS.CLICK_ONKEY, MzwPaySaveSession.getSession());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		AccountParameter parameter = new AccountParameter();
		parameter.setUsername(userName);
		parameter.setPwd(pwd);
		parameter.setPath("https://sdk.example/oauth2/authorize.php");
		// The random flag is true for generated credentials; login() sends false.
		parameter.setRandom(true);
		parameter.setChannel(GeneralUtils.extractZipComment(this));
		parameter.setSession(session);
		parameter.setAppKey(MzwSDKUtils.getAppkey(this));
		// On failure errorMsgId holds the reason; this path always uses the dialog because the
		// one-key button exists only on the form.
		boolean check = checkBasicInfo(parameter);
		if (check) {
			MzwAccountManager.getInstance().login(LoginActivityTest.this, parameter, AccountType.MZW, gotTokenCallBack);
		} else {
			dialog.showView1(errorMsgId, "18");
		}

	}

	private String randomUserName() {
		String result = null;
		try {
			// Current time in milliseconds as decimal digits, giving a 13-digit all-numeric name.
			result = String.valueOf(System.currentTimeMillis());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds count decimal digits from SecureRandom; if something throws midway, the digits
	 * appended so far are returned.
	 */
	private String randomPassword(int count) {
		StringBuilder builder = new StringBuilder();
		try {
			Random r = new SecureRandom();
			for (int i = 0; i < count; i++) {
				// nextInt(10) yields 0 to 9 and 48 is the character code of '0', so 4 becomes '4'.
				char c = (char) (r.nextInt(10) + 48);
				builder.append(c);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	private void showHistoryUsers() {
		// A new adapter on each open, with this activity passed as the ItemClickCallBack that
		// receives the picked entry.
		LoginUserHistoryAdapter adapter = new LoginUserHistoryAdapter(this, this);
		history_list.setVisibility(View.VISIBLE);
		history_list.setAdapter(adapter);
	}

	private void hideHistoryUsers() {
		if (history_list.getVisibility() != View.GONE) {
			history_list.setVisibility(View.GONE);
		}
	}

	private void doLogin() {
		try {
			SDKAnalyticser.click(this, EventIDS.CLICK_LOGIN, MzwPaySaveSession.getSession());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reads both fields as typed; validation happens in login().
		login(userName_et.getText().toString(), pwd_et.getText().toString());
	}

	private void login(String userName, String pwd) {
		AccountParameter parameter = new AccountParameter();
		parameter.setUsername(userName);
		parameter.setPwd(pwd);
		parameter.setPath("https://sdk.example/oauth2/authorize.php");
		parameter.setRandom(false);
		parameter.setChannel(GeneralUtils.extractZipComment(this));
		parameter.setSession(session);
		parameter.setAppKey(MzwSDKUtils.getAppkey(this));

		boolean check = checkBasicInfo(parameter);
		if (check) {
			MzwAccountManager.getInstance().login(LoginActivityTest.this, parameter, AccountType.MZW, gotTokenCallBack);
		} else {
			// In auto mode the form isn't inflated, so the failure relaunches this activity in
			// mode 2 with the error; the fields are set first because gotoErrorIntent reads them.
			if (auto) {
				this.userName = userName;
				this.pwd = pwd;
				gotoErrorIntent(errorMsgId);
			} else {
				dialog.showView1(errorMsgId, "18");
			}
		}

	}

	/**
	 * 
	 * 执行第三方登录
	 * 
	 * @param accounttype
	 * @param uid
	 * @param callback
	 */
	private void doThirdLogin(AccountType accounttype, String uid, GotTokenCallBack callback) {
		AccountParameter parameter = new AccountParameter();
		// fromId "1" stands for TENCENT and "2" for WEIBO; onItemClickCallBack and AutoLoginThread
		// map the same values back. No user name or password is set, so checkBasicInfo is skipped
		// here.
		if (accounttype.equals(AccountType.TENCENT)) {
			parameter.setFromId("1");
		} else if (accounttype.equals(AccountType.WEIBO)) {
			parameter.setFromId("2");
		}
		parameter.setUid(uid);
		parameter.setChannel(GeneralUtils.extractZipComment(this));
		parameter.setSession(session);
		parameter.setAppKey(MzwSDKUtils.getAppkey(this));
		parameter.setPath("https://sdk.example/oauth2/authorize.php");
		MzwAccountManager.getInstance().login(LoginActivityTest.this, parameter, accounttype, callback);
	}

	private boolean checkBasicInfo(AccountParameter parameter) {
		boolean result = false;
		try {
			// The network check comes first, so an offline empty form reports the network error,
			// not the empty-name one.
			if (!GeneralUtils.isNetworkEnable(this)) {
				errorMsgId = ResourceUtils.getStringID(this, "mzw_dialog_userinfo_error_network");
				return result;
			}
			String username = parameter.getUsername();
			String password = parameter.getPwd();
			if (TextUtils.isEmpty(username)) {
				errorMsgId = ResourceUtils.getStringID(this, "mzw_dialog_userinfo_error_username_empty");
			} else if (TextUtils.isEmpty(password)) {
				errorMsgId = ResourceUtils.getStringID(this, "mzw_dialog_userinfo_error_pwd_empty");
			} else if (password.trim().length() < 7) {
				errorMsgId = ResourceUtils.getStringID(this, "mzw_dialog_userinfo_error_pwd_incorrect");
			} else {
				result = true;
			}
		} catch (Exception e) {
			// An exception leaves result false and errorMsgId unchanged.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getID(this, "mzw_login_dialog_commit")) {
			doLogin();
		} else if (id == ResourceUtils.getID(this, "mzw_dialog_login_qq")) {
			// Button-started third-party logins pass a null uid; only auto-login passes a stored
			// openid.
			doThirdLogin(AccountType.TENCENT, null, gotTokenCallBack);
		} else if (id == ResourceUtils.getID(this, "mzw_dialog_login_weibo")) {
			doThirdLogin(AccountType.WEIBO, null, gotTokenCallBack);
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, callback -1 is told 0 with no data, so the caller hears
		// that the screen closed without a login.
		super.onBackPressed();
		try {
			MzwApiCallback callback = MzwApiFactory.getInstance().getCallback(-1);
			if (callback != null) {
				callback.onResult(0, null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClickCallBack(View view) {
		UserData data = (UserData) view.getTag(ResourceUtils.getID(this, "mzw_login_list_type"));
		// History entries with fromId "1" or "2" log in at once by openid; other entries only fill
		// the form for the user to submit.
		if ("1".equals(data.getFromId()) || "2".equals(data.getFromId())) {
			userName_et.setText("");
			AccountParameter parameter = new AccountParameter();
			parameter.setUid(data.getOpenid());
			parameter.setFromId(data.getFromId());
			parameter.setAppKey(MzwSDKUtils.getAppkey(this));
			parameter.setPath("https://sdk.example/oauth2/authorize.php");
			// The type is MZW here even for third-party entries, unlike doThirdLogin, which passes
			// TENCENT or WEIBO.
			AccountType type = AccountType.MZW;
			MzwAccountManager.getInstance().login(LoginActivityTest.this, parameter, type, gotTokenCallBack);
		} else {
			userName_et.setText(data.getUserName());
			pwd_et.setText(data.getPwd());
		}
		// Collapses the list and unchecks its toggle whichever branch ran.
		history_list.setVisibility(View.GONE);
		show_history.setChecked(false);
	}

	private void editMethod() {
		pwd_et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action hides the keyboard and submits; for other actions false is
				// returned so the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					doLogin();
					handled = true;
				}
				return handled;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stops auto-login: it sets the flag for the sleeping thread, cancels the pending request by
	 * session, stops the token callback, then reopens in mode 1 so the form shows instead.
	 */
	private OnClickListener changeUserClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginActivityTest.this.canceled = true;
			MzwAccountManager.getInstance().cancelOperation(session);
			gotTokenCallBack.cancelLoad();
			Intent intent = new Intent(LoginActivityTest.this.getApplicationContext(), LoginActivityTest.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
			finish();

		}
	};

	/**
	 * Holds the stored account data and waits three seconds before logging in, giving the user
	 * time to tap change-user.
	 */
	private class AutoLoginThread extends Thread {

		private UserData data;

		public AutoLoginThread(UserData data) {
			this.data = data;
		}

		@Override
		public void run() {
			try {
				sleep(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Checked after the sleep, so a change-user tap during the wait stops the login
				// here.
				if (!isCanceled()) {
					Log.i("mzw_user_login", "goto");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								String fromid = data.getFromId();
								// No fromId means a plain account login with the saved name and
								// password; "1" maps to TENCENT and any other value to WEIBO.
								if (TextUtils.isEmpty(fromid)) {
									login(data.getUserName(), data.getPwd());
								} else {
									if (fromid.equals("1")) {
										doThirdLogin(AccountType.TENCENT, data.getOpenid(), gotTokenCallBack);
									} else {
										doThirdLogin(AccountType.WEIBO, data.getOpenid(), gotTokenCallBack);
									}
								}
							} catch (Throwable e) {
								e.printStackTrace();
								dialog.showView1(ResourceUtils.getStringID(LoginActivityTest.this, "mzw_dialog_userinfo_error_other"), "18");
							}
						}
					});
				}
			} catch (Throwable e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.showView1(ResourceUtils.getStringID(LoginActivityTest.this, "mzw_dialog_userinfo_error_other"), "18");
					}
				});
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		int id = buttonView.getId();
		if (id == ResourceUtils.getID(this, "mzw_login_show_history")) {
			if (isChecked) {
				showHistoryUsers();
			} else {
				hideHistoryUsers();
			}
		} else if (id == ResourceUtils.getID(this, "mzw_login_show_pwd")) {
			if (isChecked) {
				// The visible-password variation shows the characters; the other branch masks them
				// again.
				pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}

	/**
	 * Replaces this activity with a new instance in mode 2, carrying the error id and any nonempty
	 * credentials so that initView prefills them and shows the error.
	 */
	public void gotoErrorIntent(int errorMsgId) {
		try {
			Intent intent = new Intent(this, LoginActivityTest.class);
			intent.putExtra("error", errorMsgId);
			intent.putExtra("mode", 2);
			if (!TextUtils.isEmpty(userName)) {
				intent.putExtra("userName", userName);
			}
			if (!TextUtils.isEmpty(pwd)) {
				intent.putExtra("pwd", pwd);
			}
			startActivity(intent);
			finish();
		} catch (Throwable e) {
			e.printStackTrace();
			dialog.showView1(ResourceUtils.getStringID(this, "mzw_dialog_userinfo_error_other"), "18");
		}
	}

}
