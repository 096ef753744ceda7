package com.zenretec.bm;

/** "已报名" tab of JSJBM_Zzbm: the logged-in account's registrations on the old sign-up server. */
public class BM_FirstInfo extends JSJBM_YBM {
}
