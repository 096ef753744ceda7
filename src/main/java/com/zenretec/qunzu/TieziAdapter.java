/*
 * Binds a list of post maps to list rows, reusing each row's views through a ViewCache kept in the
 * row's tag. A row whose "isthread" value is true becomes the thread header, showing subject,
 * colour and heat from the shared thread map plus that post's message; every other row shows its
 * floor number and message. Messages have newlines turned into line breaks and are rendered as
 * HTML, with inline pictures fetched by imgGetter. Avatars come from the local picture cache when
 * present, otherwise PicLoad fetches them into the view.
 */
package com.zenretec.qunzu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class TieziAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private ArrayList<HashMap<String, Object>> source; // 帖子列表
	/**
	 * Thread-wide values; only header rows read it, for "subject", "color" and "hot".
	 */
	private HashMap<String, Object> info;
	/** Loads the pictures in a post's text, for new and reused rows alike. */
	private final Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable bmpDrawable = null;

			try {
				// Any failure here, whether a malformed URL, content that is not a stream or a
				// read error, lands in the catch, and no picture is returned.
				URL aryURI = new URL(source);
				InputStream is;
				is = (InputStream) aryURI.getContent();
				try {
					bmpDrawable = Drawable.createFromStream(is, "src");
				} finally {
					is.close();
				}
				if (bmpDrawable != null) {
					// Image spans draw within the drawable's bounds, so without this the picture
					// would take up no space.
					bmpDrawable.setBounds(0, 0,
							bmpDrawable.getIntrinsicWidth(),
							bmpDrawable.getIntrinsicHeight());
				}
			} catch (Exception e) {
				bmpDrawable = null;
				return bmpDrawable;
			}
			return bmpDrawable;
		}
	};

	/**
	 * Keeps the given list and map themselves, so changes to them appear once the list view is
	 * refreshed.
	 */
	public TieziAdapter(Context thiscontext,
                        ArrayList<HashMap<String, Object>> posts,
                        HashMap<String, Object> threadInfo) {
		// 实例化上下文
		context = thiscontext;

		info = threadInfo;

		source = posts;

	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the post map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 获取View
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final HashMap<String, Object> qunzu = source.get(position);
			// Only a value reading "true", in any case, marks the header row; a missing key
			// throws, and the catch at the end handles it.
			boolean isthread = Boolean.valueOf(qunzu.get("isthread")
					.toString());
			ViewCache viewCache;
			// A fresh row is inflated without a parent; its ViewCache is stored as the tag only at
			// the end of binding.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tiezi_item1, null);
				viewCache = new ViewCache();

				viewCache.tiezi_head = (ImageView) convertView
						.findViewById(R.id.tiezi_head);
				viewCache.tiezi_title = (TextView) convertView
						.findViewById(R.id.tiezi_title);
				viewCache.tiezi_hot = (TextView) convertView
						.findViewById(R.id.tiezi_hot);
				viewCache.tiezi_editor = (TextView) convertView
						.findViewById(R.id.tiezi_editor);
				viewCache.tiezi_posttime = (TextView) convertView
						.findViewById(R.id.tiezi_time);
				viewCache.tiezi_content = (TextView) convertView
						.findViewById(R.id.tiezi_content);
				viewCache.tiezi_no = (TextView) convertView
						.findViewById(R.id.tiezi_no);
				viewCache.tiezi_titlecontent = (TextView) convertView
						.findViewById(R.id.tiezi_titlecontent);

			} else {
				// A reused row carries the ViewCache stored by an earlier binding.
				viewCache = (ViewCache) convertView.getTag();
			}

			// Each branch sets the visibility of all five switchable views and blanks the other
			// branch's text, since a reused row may last have shown the other kind of post.
			if (isthread) {
				viewCache.tiezi_content.setVisibility(View.GONE);
				viewCache.tiezi_no.setVisibility(View.GONE);
				viewCache.tiezi_hot.setVisibility(View.VISIBLE);
				viewCache.tiezi_titlecontent.setVisibility(View.VISIBLE);
				viewCache.tiezi_title.setVisibility(View.VISIBLE);
				String title = info.get("subject").toString();

				viewCache.tiezi_title.setText(title);
				String color = info.get("color").toString();
				// An unparseable colour, such as an empty string, is only logged, and the title
				// keeps whatever colour it had before.
				try {
					viewCache.tiezi_title.setTextColor(Color.parseColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewCache.tiezi_hot.setText("热" + info.get("hot").toString());
				viewCache.tiezi_content.setText("");

				// For example, "a\nb" becomes "a<br/>b", so the HTML rendering keeps the line
				// break.
				String contentstr = qunzu.get("message").toString()
						.replace("\n", "<br/>");

				viewCache.tiezi_titlecontent.setText(Html.fromHtml(
						contentstr, imgGetter, null));

				viewCache.tiezi_no.setText("");
				viewCache.tiezi_editor.setText(qunzu.get("username").toString());

				viewCache.tiezi_posttime.setText(qunzu.get("dateline")
						.toString());

				String imgurl = qunzu.get("avatar").toString();
				// An empty avatar value clears both the tag and the background, so a reused row
				// does not keep the previous poster's picture.
				if (imgurl.length() > 0) {
					// The full address is the base URL, a fixed avatar path and the stored value
					// joined together.
					imgurl = LmqTools.BaseUrlQun + "ucenter/data/avatar/"
							+ imgurl;
					viewCache.tiezi_head.setTag(imgurl);
					Bitmap localbitmap = PicLoad.getLocalBitMap(imgurl);
					if (localbitmap != null) {
						BitmapDrawable bd = new BitmapDrawable(localbitmap);
							viewCache.tiezi_head.setBackgroundDrawable(bd);
					} else {
						PicLoad.setImg_DownFile(context,
								viewCache.tiezi_head, imgurl);
					}
				} else {
					viewCache.tiezi_head.setTag(null);
					viewCache.tiezi_head.setBackgroundDrawable(null);
				}
				convertView.setTag(viewCache);

			}

			else {
				viewCache.tiezi_content.setVisibility(View.VISIBLE);
				viewCache.tiezi_no.setVisibility(View.VISIBLE);
				viewCache.tiezi_hot.setVisibility(View.GONE);
				viewCache.tiezi_titlecontent.setVisibility(View.GONE);
				viewCache.tiezi_title.setVisibility(View.GONE);
				
				

				viewCache.tiezi_title.setText("");

				viewCache.tiezi_hot.setText("");
				String contentstr = qunzu.get("message").toString()
						.replace("\n", "<br/>");

				viewCache.tiezi_content.setText(Html.fromHtml(
						contentstr, imgGetter, null));
				viewCache.tiezi_titlecontent.setText("");

				// A "num" of 3 shows as "#3".
				viewCache.tiezi_no.setText("#" + qunzu.get("num").toString());
				viewCache.tiezi_editor.setText(qunzu.get("username").toString());
				viewCache.tiezi_posttime.setText(qunzu.get("dateline")
						.toString());
				String imgurl = qunzu.get("avatar").toString();
				if (imgurl.length() > 0) {
					imgurl = LmqTools.BaseUrlQun + "ucenter/data/avatar/"
							+ imgurl;
					viewCache.tiezi_head.setTag(imgurl);
					Bitmap localbitmap = PicLoad.getLocalBitMap(imgurl);
					if (localbitmap != null) {
						BitmapDrawable bd = new BitmapDrawable(localbitmap);
							viewCache.tiezi_head.setBackgroundDrawable(bd);
					} else {
						PicLoad.setImg_DownFile(context,
								viewCache.tiezi_head, imgurl);
					}
				} else {
					viewCache.tiezi_head.setTag(null);
					viewCache.tiezi_head.setBackgroundDrawable(null);
				}
				convertView.setTag(viewCache);
			}

			return convertView;

		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				return convertView;
			} catch (Exception e) {
				return convertView;
			}

		}
	}

	static class ViewCache {
		ImageView tiezi_head; // 视图
		TextView tiezi_title;
		TextView tiezi_content;
		TextView tiezi_editor;
		TextView tiezi_no;
		TextView tiezi_hot;
		TextView tiezi_posttime;
		TextView tiezi_titlecontent;
	}

	/**
	 * Trims the text and keeps at most its first 20 characters; null or blank input gives "". For
	 * example, "  hello  " gives "hello", and a 25-character text gives its first 20.
	 */
	public static String cutStr(String comment) {
		String value = "";
		if (comment == null
				|| comment.trim().equalsIgnoreCase(""))
			return value;
		if (comment.trim().length() < 20) {
			value = comment.trim();
		} else {
			value = comment.trim().substring(0, 20);
		}
		return value;
	}
}
