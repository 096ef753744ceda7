package com.zenretec.search;

import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo;

/**
 * An admission ticket of the sign-up server (the "info" object of admissioninfo.ashx), shown as
 * NewBM_ZhunKaoZhengInfo shows it.
 */
public class SearchResult_ZhunKaoZheng_BM extends NewBM_ZhunKaoZhengInfo {
}
