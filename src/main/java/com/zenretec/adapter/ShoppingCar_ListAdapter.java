/*
 * Backs the editable shopping cart list in ShoppingCar, one row per item map with a select button,
 * quantity field, plus and minus buttons, delete button, name, price and picture. The adapter only
 * displays the source and forwards each user action to the ShoppingCar activity with the row
 * index. Changing the data is left to the activity, which can pass a new list through
 * refreshImageData to redraw. A null list given to the constructor is replaced by an empty one.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.member.ShoppingCar;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCar_ListAdapter extends BaseAdapter {
	private int mItemIndex = 0;
	public ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private Bitmap mIcon1, mIcon2;
	private ShoppingCar activity;

	public ShoppingCar_ListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, ShoppingCar activity) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		this.activity = activity;
		if (data != null) {
			source = data;
		} else {
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void setSelectItem(int ii) {
		mItemIndex = ii;
	}

	public void refreshImageData(ArrayList<HashMap<String, Object>> msource) {
		source = msource;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// The listeners below capture this value, so each click or edit reports the position
			// this row was built for.
			final int index = position;
			// A new row is inflated on every call and any convertView is ignored, so listeners
			// from earlier rows are never carried over.
			convertView = mInflater.inflate(R.layout.shoppingcarlistitem, null);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.item_chose = (Button) convertView
						.findViewById(R.id.exam_chose);
				holder.item_jia = (Button) convertView
						.findViewById(R.id.item_jia);
				holder.item_jian = (Button) convertView
						.findViewById(R.id.item_jian);
				holder.item_delete = (Button) convertView
						.findViewById(R.id.item_delete);
				holder.item_countedit = (EditText) convertView
						.findViewById(R.id.item_countedit);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.exam_img);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.exam_name);
				holder.item_shopprice = (TextView) convertView
						.findViewById(R.id.exam_shopprice);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An "isselected" of 1 shows the pressed select graphic; any other integer shows the
			// normal one.
			int isselected = Integer.valueOf(source.get(position)
					.get("isselected").toString());
			if (isselected == 1) {
				final Drawable dr = mcontext.getResources().getDrawable(
						R.drawable.addorder_select_pressed);
				// setCompoundDrawables draws a drawable at its bounds, so the intrinsic size is
				// set first; without it the graphic would have zero size and not show.
				dr.setBounds(0, 0, dr.getIntrinsicWidth(),
						dr.getIntrinsicHeight());
				holder.item_chose.setCompoundDrawables(dr, null, null, null);
			} else {
				final Drawable dr = mcontext.getResources().getDrawable(
						R.drawable.addorder_select_nomal);
				dr.setBounds(0, 0, dr.getIntrinsicWidth(),
						dr.getIntrinsicHeight());
				holder.item_chose.setCompoundDrawables(dr, null, null, null);
			}
			holder.item_countedit.setText(source.get(position).get("quantity")
					.toString());
			holder.item_countedit
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(final TextView v,
								int actionId, KeyEvent event) {
							// Search, Done and Next all commit the typed quantity; other editor
							// actions are ignored.
							if (actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_NEXT) {
								// Empty text leaves the quantity alone; typing 5 and pressing Done
								// calls activity.setItem(index, 5).
								if (v.getText().toString().length() > 0) {
									int quantity;
									try {
										quantity = Integer.valueOf(v.getText().toString());
									} catch (NumberFormatException e) {
										// Not a valid integer; keep the current quantity.
										return false;
									}
									activity.setItem(index, quantity);
								}

							}
							// Returning false in every case also leaves the action to the field's
							// default handling.
							return false;

						}

					});
			holder.item_name.setText(source.get(position).get("name")
					.toString());
			holder.item_shopprice.setText(source.get(position).get("price")
					.toString());
			// This uses the same picture URL form as ShoppingCarListAdapter plus &mobile=1, so an
			// "image" of a.jpg ends in photoPageAction.axd?file=a.jpg&mobile=1.
			String imageUrl = com.zenretec.tool.LmqTools.BaseUrlMall
					+ "photoPageAction.axd?file="
					+ source.get(position).get("image").toString() + "&mobile=1";
			// The picture view is tagged with the URL it should show before any load starts.
			holder.item_img.setTag(imageUrl);
			Bitmap localbitmap = PicLoad.getLocalBitMap(imageUrl);
			if (localbitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(localbitmap);
				holder.item_img.setBackgroundDrawable(bd);
			} else {
				// No placeholder is set in this branch; the view keeps whatever background the
				// layout gives it while PicLoad.setImg_DownFile is asked for the picture.
				PicLoad.setImg_DownFile(mcontext, holder.item_img, imageUrl);
			}
			holder.item_chose
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.chose(index);
						}
					});

			holder.item_jia
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.addItem(index);
						}
					});
			holder.item_jian
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.jianItem(index);
						}
					});
			holder.item_delete
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.deleteItem(index);
						}
					});
			holder.item_name
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.openItem(index);
						}
					});
			convertView.setTag(holder);

		} catch (Exception e) {

			// A missing key or non-numeric "isselected" throws before the later steps run, so the
			// row is returned with the remaining views and listeners left unset.
			e.printStackTrace();
		}

		return convertView;

	}

	static class ViewHolder {
		Button item_chose, item_delete;
		Button item_jia, item_jian;
		EditText item_countedit;
		ImageView item_img;
		TextView item_name;
		TextView item_shopprice;
	}

}
