/*
 * Implements the login user-info interface as a synchronized lazy singleton that reports no user:
 * null ID, name and auth, and false for both member and non-member login checks.
 */
package ctrip.common.provider;

import ctrip.android.login.provider.CTUserInfoProvider;

/**
 * description: User info provider
 */
public class UserInfoProvider implements CTUserInfoProvider.ICTUserInfoProvider {
	private static UserInfoProvider instance;
	
	public synchronized static UserInfoProvider getInstance(){
		if(instance == null){
			instance =  new UserInfoProvider();
		}
		return instance;
	}

	@Override
	public String getUserID() {
		return null;
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public String getUserAuth() {
		return null;
	}

	@Override
	public boolean isMemberLogin() {
		return false;
	}

	@Override
	public boolean isNonMemberLogin() {
		return false;
	}
	
}
