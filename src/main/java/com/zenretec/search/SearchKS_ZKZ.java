package com.zenretec.search;

import com.zenretec.member.Member_Search_FromeHome;

/**
 * Admission-ticket search: the lookup screen set to tickets (typeId 3) of the 考生之家 sign-up
 * server, which first asks for the exam.
 */
public class SearchKS_ZKZ extends Member_Search_FromeHome {

	@Override
	public void onCreate() {
		getIntent().putExtra("type", "23");
		getIntent().putExtra("typename", "准考证");
		getIntent().putExtra("typeId", "3");
		getIntent().putExtra("search_appid", "659A87A1-275C-4CF9-B668-80533440BAEE");
		super.onCreate();
	}
}
