/*
 * An ArrayAdapter that draws each post map into a tiezilistitem row. A ViewCache holder is
 * attached to each inflated row so recycled rows skip findViewById. The title, author and stats
 * lines are built from map fields. cutStr is a separate trim-and-truncate helper.
 */
package com.zenretec.qunzu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QunZu_TieziAdapter extends ArrayAdapter<HashMap<String,Object>>{
	private Context context;
	public QunZu_TieziAdapter(Context context,ArrayList<HashMap<String, Object>> source) {
			super(context, 0, source);
			this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		ViewCache viewCache;
		try {
			Activity context = (Activity) getContext();
			// Check if an existing view is being reused, otherwise inflate the
			// view
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.tiezilistitem, null);
				// cache view fields into the holder
				viewCache = new ViewCache();
				viewCache.tiezi_title = (TextView) convertView
						.findViewById(R.id.childname);
				viewCache.tiezi_editor = (TextView) convertView
						.findViewById(R.id.childname3);
				viewCache.tiezi_posttime = (TextView) convertView
						.findViewById(R.id.childname2);
				// associate the holder with the view for later lookup
				convertView.setTag(viewCache);
			} else {
				// view already defined, retrieve view holder
				viewCache = (ViewCache) convertView.getTag();
			}
			HashMap<String, Object> qunzu = getItem(position);
			// The three fields are joined with no separator; for example, displayorder "1", digest
			// "" and subject "Hi" give "1Hi".
			String title = qunzu.get("displayorder").toString()+qunzu.get("digest").toString()+qunzu.get("subject").toString();
			viewCache.tiezi_title.setText(title);
			String editor = qunzu.get("username").toString();
			viewCache.tiezi_editor.setText(editor);
			// For replaynum 3 and viewnum 12 this adds " 3回/12读" after the lastpost value.
			String time = qunzu.get("lastpost").toString()+" "+qunzu.get("replaynum").toString()+"回/"+qunzu.get("viewnum").toString()+"读";
			viewCache.tiezi_posttime.setText(time);
			String color = qunzu.get("color").toString();
			// parseColor throws on text it cannot read, such as an empty string; this is caught,
			// so the title keeps its previous color.
			try{
				viewCache.tiezi_title.setTextColor(Color.parseColor(color));
			}catch(Exception err){
				err.printStackTrace();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}

		return convertView;
	}
	 /**
	  * Null or blank input gives ""; otherwise the trimmed text is cut to at most 20 characters,
	  * so "  abc  " becomes "abc".
	  */
	 public static String cutStr(String str){
	    	if(str!=null&&!str.trim().equalsIgnoreCase(""))
	    	{
	    		if(str.trim().length()<20){
	    		    return str.trim();
	    		}
	    		else
	    			return str.trim().substring(0,20);
	    	}
	    	else
	    		return "";
	    }
	/*
	 * Provide a reference to the type of views you're using
	 */
	static class ViewCache {
		TextView tiezi_title;
		TextView tiezi_editor;
		TextView tiezi_posttime;
	}
}
