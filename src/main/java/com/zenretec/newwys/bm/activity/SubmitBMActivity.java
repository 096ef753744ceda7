package com.zenretec.newwys.bm.activity;

import com.zenretec.bm.newbm.NewBM_Web;

/**
 * Pay or resubmit page of a registration: the sign-up web app, on the pay_url given as "url"
 * (type 1), or on its home page for the login card id when no url is given.
 */
public class SubmitBMActivity extends NewBM_Web {
}
