package com.zenretec.search;

/**
 * Admission-ticket search: the lookup by category (typeId 3), then exam (SearchKS), then name and
 * ID number (SearchChengJi).
 */
public class SearchKS_ZKZ extends SearchCondition {

	@Override
	public void onCreate() {
		getIntent().putExtra("typeId", 3);
		getIntent().putExtra("title", "准考证查询");
		super.onCreate();
	}
}
