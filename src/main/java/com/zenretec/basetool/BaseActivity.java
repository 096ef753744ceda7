package com.zenretec.basetool;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the screens whose views ButterKnife binds: the screen sets its layout in
 * OnsetContentView, then its views are bound, then initView runs.
 */
public abstract class BaseActivity extends Activity {
	private Unbinder unbinder;

	public abstract void OnsetContentView();

	public abstract void initView(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnsetContentView();
		unbinder = ButterKnife.bind(this);
		initView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		unbinder.unbind();
		super.onDestroy();
	}
}
