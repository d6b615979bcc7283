/*
 * Stand-in for the store SDK's account service (sign-in is not rebuilt and no server is called):
 * login signs the user in with a new random token, keeps the user in the app's SharedPreferences
 * as the last user and first in the history, and hands the token to the callback on the main
 * thread, unless cancelOperation came first for the request's session.
 */
package com.jaldara.libs.accounts.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaldara.lib.datainterface.domain.User;
import com.jaldara.libs.accounts.AccountParameter;
import com.jaldara.libs.accounts.AccountType;
import com.jaldara.libs.accounts.UserData;
import com.jaldara.sdk.login.impl.GotTokenCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MzwAccountManager {

	private static final String PREFS = "mzw_accounts";
	private static final String LAST = "last";
	private static final String HISTORY = "history";
	private static final MzwAccountManager INSTANCE = new MzwAccountManager();

	private final Set<String> canceledSessions = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	public static MzwAccountManager getInstance() {
		return INSTANCE;
	}

	public void login(final Activity activity, AccountParameter parameter, AccountType type, final GotTokenCallBack callback) {
		String fromId = type == AccountType.TENCENT ? "1" : type == AccountType.WEIBO ? "2" : parameter.getFromId();
		final UserData user;
		if (TextUtils.isEmpty(fromId)) {
			user = new UserData(null, null, parameter.getUsername(), parameter.getPwd());
		} else {
			// The openid that QQ or Weibo gives a user who signs in for the first time.
			String openid = TextUtils.isEmpty(parameter.getUid()) ? Long.toHexString(random.nextLong()) : parameter.getUid();
			user = new UserData(fromId, openid, ("1".equals(fromId) ? "qq_" : "weibo_") + openid, null);
		}
		final String session = parameter.getSession();
		final String token = UUID.randomUUID().toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session != null && canceledSessions.remove(session)) {
					return;
				}
				save(activity, user);
				callback.onGotToken(token);
			}
		});
	}

	public void cancelOperation(String session) {
		canceledSessions.add(session);
	}

	/** The last signed-in user, or null. */
	public User loadUser(Context context) {
		String name = prefs(context).getString(LAST, null);
		return name == null ? null : new User(name);
	}

	public UserData getUserData(Context context, User user) {
		if (user == null) {
			return null;
		}
		for (UserData data : getHistory(context)) {
			if (data.getUserName().equals(user.getUsername())) {
				return data;
			}
		}
		return null;
	}

	/** The saved users, the last one first. */
	public List<UserData> getHistory(Context context) {
		List<UserData> users = new ArrayList<UserData>();
		try {
			JSONArray history = new JSONArray(prefs(context).getString(HISTORY, "[]"));
			for (int i = 0; i < history.length(); i++) {
				JSONObject item = history.getJSONObject(i);
				users.add(new UserData(item.optString("fromId", null), item.optString("openid", null),
						item.getString("userName"), item.optString("pwd", null)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	private void save(Context context, UserData user) {
		List<UserData> users = getHistory(context);
		users.add(0, user);
		JSONArray history = new JSONArray();
		try {
			for (UserData data : users) {
				if (data == user || !data.getUserName().equals(user.getUserName())) {
					history.put(new JSONObject().put("fromId", data.getFromId()).put("openid", data.getOpenid())
							.put("userName", data.getUserName()).put("pwd", data.getPwd()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs(context).edit().putString(LAST, user.getUserName()).putString(HISTORY, history.toString()).apply();
	}

	private SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
