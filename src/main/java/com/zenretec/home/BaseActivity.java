package com.zenretec.home;

import com.zenretec.ksb.MyActivity;

/**
 * Base of the home package's pop-up screens: a MyActivity, whose onCreate() they implement.
 */
public abstract class BaseActivity extends MyActivity {
}
