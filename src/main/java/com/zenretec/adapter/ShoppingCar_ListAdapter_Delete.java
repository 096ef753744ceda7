/*
 * Binds shopping-cart rows from a list of string-keyed maps to an inflated row layout and forwards
 * every row control to the ShoppingCar activity passed in. The adapter holds no cart logic of its
 * own. Selection, plus and minus buttons, typed quantities, deletion and opening an item are each
 * handed to the activity with the row position. Rows show new values only when getView runs again,
 * for example after refreshImageData. An optional OnDeleteListioner is told about a delete after
 * the activity has handled it, and each row reads the keys isselected, quantity, name, price and
 * image from its map.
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
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCar_ListAdapter_Delete extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Shared with the caller by reference, not copied, and read by position on every bind, so
	 * edits to it appear once the list is told to redraw.
	 */
	public ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
	private int mItemIndex = 0;
	private referData referData;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private boolean delete = false;
	private OnDeleteListioner mOnDeleteListioner;

	/**
	 * A null list is replaced by an empty one so getCount returns 0 instead of throwing. The
	 * context serves inflation and resources, and the activity receives every row action.
	 */
	public ShoppingCar_ListAdapter_Delete(Context context,
			ArrayList<HashMap<String, Object>> data, ShoppingCar activity) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		this.activity = activity;
		if (null != data) {
			source = data;
		} else {
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void setOnDeleteListioner(OnDeleteListioner l) {
		mOnDeleteListioner = l;
	}

	public void setSelectItem(int selectItem) {
		this.mItemIndex = selectItem;
	}

	public void setDelete(boolean b) {
		delete = b;
	}

	public boolean isDelete() {
		return delete;
	}

	private ShoppingCar activity;

	static class ViewHolder {
		Button item_chose;
		TextView item_delete;
		Button item_jia;
		Button item_jian;
		EditText item_countedit;
		ImageView item_img;
		TextView item_name;
		TextView item_shopprice;
	}

	/**
	 * Swaps in the new list reference and asks the attached list to redraw. msource must be
	 * non-null: no empty-list fallback is applied here, and getCount reads its size.
	 */
	public void refreshImageData(ArrayList<HashMap<String, Object>> msource) {
		source = msource;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return source.size();
	}

	/**
	 * Returns the position itself, not the row's map, so a caller that needs the data must index
	 * source.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row view is inflated on each call instead of reusing convertView, so every binding
	 * below starts from the layout's defaults. Any exception, such as a missing key whose get
	 * returns null or an isselected value that is not an integer, is caught and printed, and the
	 * partly bound view is still returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			// Final copy of the position captured by the click and editor listeners, so each row's
			// callbacks act on the row they were bound for.
			final int index = position;
			convertView = mInflater.inflate(
					R.layout.shoppingcarlistitem_delete, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.item_chose = (Button) convertView
						.findViewById(R.id.exam_chose);
				holder.item_jia = (Button) convertView
						.findViewById(R.id.item_jia);
				holder.item_jian = (Button) convertView
						.findViewById(R.id.item_jian);
				holder.item_delete = (TextView) convertView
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

			// isselected is parsed from its string form: "1" picks the pressed check drawable, and
			// any other integer such as "0" picks the normal one. Bounds are set to the intrinsic
			// size because setCompoundDrawables only draws drawables whose bounds have been set.
			if ((Integer.valueOf(source.get(position).get("isselected")
					.toString())) == 1) {
				Drawable dr = mcontext.getResources().getDrawable(
						R.drawable.addorder_select_pressed);
				dr.setBounds(0, 0, dr.getIntrinsicWidth(),
						dr.getIntrinsicHeight());
				holder.item_chose.setCompoundDrawables(dr, null, null, null);
			} else {
				Drawable dr = mcontext.getResources().getDrawable(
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
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Only Done, Search and Next commit the typed quantity. Empty text is
							// ignored, and text that does not parse as an integer is ignored as
							// well.
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_ACTION_NEXT) {
								if (v.getText().toString().length() > 0){
									try {
										activity.setItem(index, Integer.valueOf(v.getText().toString()));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
						        }
							}
							// Returning false leaves the action unconsumed, so the keyboard's
							// default handling for Done or Next still runs after the quantity is
							// committed.
							return false;
						}
					});
			holder.item_name.setText(source.get(position).get("name")
					.toString());
			holder.item_shopprice.setText(source.get(position).get("price")
					.toString());
			// Builds the image address from the shop base URL plus the row's image file name; for
			// an image value of a.jpg the query becomes file=a.jpg&mobile=1.
			String imageUrl = LmqTools.BaseUrlMall
					+ "photoPageAction.axd?file="
					+ source.get(position).get("image").toString()
					+ "&mobile=1";
			holder.item_img.setTag(imageUrl);
			// A bitmap already held locally is set at once as the view background; otherwise
			// PicLoad is given the context, the view and the URL to fetch it.
			Bitmap localbitmap = PicLoad.getLocalBitMap(imageUrl);
			if (localbitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(localbitmap);
				holder.item_img.setBackgroundDrawable(bd);
			} else {
				PicLoad.setImg_DownFile(mcontext, holder.item_img, imageUrl);
			}
			// 设置事件
			holder.item_chose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.chose(index);

				}
			});
			holder.item_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					activity.addItem(index);

				}
			});
			holder.item_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					activity.jianItem(index);

				}
			});

			// The activity removes the item first, and the optional listener is then notified with
			// the same position.
			holder.item_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	activity.deleteItem(index);
                	if (null != mOnDeleteListioner) {
						mOnDeleteListioner.onDelete(index);
					}
                }
            });
			holder.item_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					activity.openItem(index);
				}
			});
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private interface referData {

		void refer(boolean isrefer);
	}

	public void setReferData(referData referdata) {
		referData = referdata;
	}
}
