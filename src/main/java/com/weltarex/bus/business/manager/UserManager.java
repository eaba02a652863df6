/*
 * Holds the logged-in user in memory as a lazily created singleton and stores it as JSON under the
 * key user_info. getUser loads from storage on first use, setUser replaces and saves, and
 * clearUser empties storage so the next getUser yields an empty model.
 */
package com.weltarex.bus.business.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.weltarex.bus.business.framework.util.SpUtil;
import com.weltarex.bus.business.model.UserModel;

public class UserManager {
	private static volatile UserManager instance;
	private Context context;
	private UserModel user;
	private UserManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later arguments are ignored.
	 */
	public static UserManager getInstance(Context context) {
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new UserManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * A missing, empty or unparsable stored value all give an empty UserModel, so getUser returns
	 * non-null whenever a context was supplied.
	 */
	private void loadUser() {
		if (context == null) {
			return;
		}
		UserModel user = null;
		String userGson = SpUtil.getInstance(context).getString("user_info");

		if (userGson != null && !userGson.equals("")) {
			try {
				Gson gson = new Gson();
				user = gson.fromJson(userGson, new TypeToken<UserModel>() {}.getType());
			} catch (Exception e) {
			}
		}

		this.user = user;
		if (this.user == null) {
			this.user = new UserModel();
		}
	}

	public UserModel getUser() {
		if (user == null) {
			loadUser();
		}
		return user;
	}
	
	public void setUser(UserModel userModel) {
		if (userModel == null) {
			return;
		}
		user = userModel;
		saveUser();
	}
	
	public void clearUser() {
		// Writes an empty string rather than removing the key; loadUser treats that as no user.
		SpUtil.getInstance(context).putString2("user_info", "");
		this.user = null;
	}

	public void saveUser() {
		// Special floating-point values let NaN or infinite numbers in the model be written, where
		// Gson would otherwise throw; any failure leaves the stored value unchanged.
		Gson gson = new GsonBuilder()
				.serializeSpecialFloatingPointValues()
				.create();
		try {
			String strUser = gson.toJson(user);
			SpUtil.getInstance(context).putString2("user_info", strUser);
		} catch (Exception e) {

		}
	}

}
