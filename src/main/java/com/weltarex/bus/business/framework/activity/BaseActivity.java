/*
 * Base for plain activities. It registers itself as the application's top activity on create and
 * resume, runs the application's init, and shows the shared fragment-host layout. It also keeps
 * the launch extras across recreation by copying them into the saved state.
 */
package com.weltarex.bus.business.framework.activity;

import android.app.Activity;
import android.os.Bundle;

import com.weltarex.bus.business.framework.AppResources;
import com.weltarex.bus.business.framework.BaseApplication;

/**
 * 该类需要废弃，统一使用BaseFragmentActivity
 */
@Deprecated
public abstract class BaseActivity extends Activity{
	private Bundle extras;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.setTopActivity(BaseActivity.this);
		((BaseApplication)this.getApplication()).init();
		setContentView(AppResources.LayoutRes.act_fragment);
		// On first launch the extras come from the intent. After recreation the saved bundle takes
		// their place, since onSaveInstanceState copied the extras into it.
		if(savedInstanceState == null){
			extras = getIntent().getExtras();
		}else{
			extras = savedInstanceState;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(extras != null){
			outState.putAll(extras);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.setTopActivity(BaseActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
