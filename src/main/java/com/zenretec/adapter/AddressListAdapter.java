/*
 * Shows saved addresses from maps with the keys name, mobile, sheng, shi, addr and zipcode. Each
 * row has a default-address button, edit and delete buttons, and an info area. Every click calls
 * back into the owning AddressList with the row index, so that activity handles all changes. The
 * icon on the default button is chosen per row by LmqTools.isDefaultAddress.
 */
package com.zenretec.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.AddressList;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressListAdapter extends BaseAdapter {
	public ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	/**
	 * The owning activity serves as the context for inflation and resources, and also receives the
	 * row callbacks.
	 */
	private AddressList mcontext;
	private ListView listView;
	private boolean isEdit = false;
	private int[] choosesource;

	private int mItemIndex = 0;
	private Bitmap mIcon1, mIcon2;

	public AddressListAdapter(AddressList mcontext, ArrayList<HashMap<String, Object>> source, boolean isEdit,
			int[] choosesource) {
		mInflater = LayoutInflater.from(mcontext);
		this.mcontext = mcontext;
		this.isEdit = isEdit;
		this.choosesource = choosesource;
		this.source = source;

	}

	public void setSelectItem(int ItemIndex) {
		this.mItemIndex = ItemIndex;
	}

	/**
	 * Replaces the list and notifies the view, so positions passed to later callbacks refer to the
	 * new list.
	 */
	public void refreshImageData(ArrayList<HashMap<String, Object>> source) {
		this.source = source;
		notifyDataSetChanged();
	}

	public int getCount() {
		return source.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView item_name, item_phone, item_address;
		public Button item_defaultaddress, item_edit, item_delete;
		public LinearLayout item_info;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {


			// A new row is inflated on every call, ignoring the recycled convertView, and the
			// holder is attached as its tag below.
			convertView = mInflater.inflate(R.layout.addresslistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();

				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.item_phone = (TextView) convertView.findViewById(R.id.item_phone);
				holder.item_address = (TextView) convertView.findViewById(R.id.item_address);
				holder.item_defaultaddress = (Button) convertView.findViewById(R.id.item_defaultaddress);
				holder.item_edit = (Button) convertView.findViewById(R.id.item_edit);
				holder.item_delete = (Button) convertView.findViewById(R.id.item_delete);
				holder.item_info = (LinearLayout) convertView.findViewById(R.id.item_info);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Selects the selected or unselected icon for this row's button.
			boolean isdefault = LmqTools.isDefaultAddress(mcontext, source.get(position));
			if (isdefault) {// 如果这个地址是默认地址
				Drawable dr = mcontext.getResources().getDrawable(R.drawable.myaddress_selected);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so the
				// intrinsic size is set first.
				dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				holder.item_defaultaddress.setCompoundDrawables(dr, null, null, null);
			} else {
				Drawable dr = mcontext.getResources().getDrawable(R.drawable.myaddress_unselected);
				dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				holder.item_defaultaddress.setCompoundDrawables(dr, null, null, null);
			}

			// The index is captured once so each listener reports the row it was created for.
			final int index = position;
			holder.item_defaultaddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// setDefault, edit, delete and info clicks each pass only the index; the
					// activity looks up the entry itself.
					mcontext.item_setDefault(index);
				}
			});
			holder.item_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mcontext.item_Edit(index);
				}
			});
			holder.item_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mcontext.item_Delete(index);
				}
			});
			holder.item_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mcontext.item_Onclick(index);
				}
			});

			// Each key must be present, because a missing value makes toString throw; the
			// exception is caught below and the row is returned partly filled.
			holder.item_name.setText(source.get(position).get("name").toString());
			holder.item_phone.setText(source.get(position).get("mobile").toString());
			// Province, city and street are joined with no separator, followed by a new line that
			// holds the postcode label and the zipcode.
			holder.item_address
					.setText(source.get(position).get("sheng").toString() + source.get(position).get("shi").toString()
							+ source.get(position).get("addr").toString() + "\n邮编:"
							+ source.get(position).get("zipcode").toString());

			convertView.setTag(holder);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
