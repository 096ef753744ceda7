/*
 * Builds one flat list of city names from the city database, province by province, and shows it.
 * Tapping a row finishes with RESULT_OK and that name under "area"; back finishes with no result
 * set.
 */
package com.zenretec.cityselectforcity;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.CityDataBase;

import java.util.ArrayList;

/**
 * City picker: lists the cities of every province in the city database; a tapped city is returned
 * under "area".
 */
public class CityList extends MyActivity {
	private ArrayList<String> cities = new ArrayList<String>();

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The database is open only for these queries and closed before the list is shown, so the
		// adapter holds plain strings.
		CityDataBase db = new CityDataBase(this);
		db.open();
		String[] provinces = db.queryProvince();
		// Both loops start at 1, so element 0 of the province array and of each city array is
		// never listed; province i is queried by its array index i.
		for (int i = 1; provinces != null && i < provinces.length; i++) {
			String[] names = db.queryCity(i);
			for (int j = 1; names != null && j < names.length; j++) {
				cities.add(names[j]);
			}
		}
		db.close();
		ListView lv = (ListView) findViewById(R.id.city_list);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_search_history, cities));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				it.putExtra("area", cities.get(position));
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
}
