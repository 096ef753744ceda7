/*
 * Renders each product map as a list row with image, name, store price, struck-through list price
 * and a description trimmed to 20 characters, plus a buy button. Rows are recycled through a
 * ViewCache kept in the row's tag. Buy looks the item's id up in the local DataBase table and
 * either reports it is already in the cart or inserts it with the adapter's type id, then shows a
 * dialog offering to continue or go to AddOrder. Tapping any other part of the row opens
 * ExamItemDetail with the same map and type id.
 */
package com.zenretec.ksb.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each item map must hold non-null "id", "image", "name", "price", "shopprice" and "description"
 * values, because getView calls toString on each of them.
 */
public class ExamItemAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private ListView listView;
	private Context context;
	/**
	 * Type id passed in by the owning list; it is stored with every item inserted from this
	 * adapter and forwarded to the detail screen.
	 */
	private int mtypeid = -1;
	
	/**
	 * Holds a row's child views so a recycled row can rebind without calling findViewById again.
	 */
	static class ViewCache{
		ImageView exam_img;
		TextView exam_name;
		TextView exam_shopprice;
		TextView exam_yprice;
		TextView exam_info;
		Button exam_buy;	
	}
	
	public ExamItemAdapter(Context context,ArrayList<HashMap<String, Object>> source,ListView listView,int typeid) {
        super(context, 0, source);
        this.context = context;
        this.listView = listView;
        this.mtypeid = typeid;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter's context must be an Activity, or this cast throws ClassCastException; the
		// dialog and startActivity calls below need it.
		Activity context = (Activity) getContext();
		ViewCache viewCache;
        // A null convertView means no row is available for reuse, so one is inflated and its views
        // are cached in the tag; otherwise the cached views are reused.
        if(convertView==null){
        	convertView = LayoutInflater.from(this.context).inflate(R.layout.examlistitem,
                    null);
        	viewCache = new ViewCache();
        	viewCache.exam_img = (ImageView) convertView
                    .findViewById(R.id.exam_img);
        	viewCache.exam_name = (TextView) convertView
                    .findViewById(R.id.exam_name);
        	viewCache.exam_shopprice = (TextView) convertView
                    .findViewById(R.id.exam_shopprice);
        	viewCache.exam_yprice = (TextView) convertView
                    .findViewById(R.id.exam_yprice);
        	viewCache.exam_buy = (Button) convertView
                    .findViewById(R.id.exam_buy);
        	viewCache.exam_info = (TextView) convertView
                    .findViewById(R.id.exam_info);
        	convertView.setTag(viewCache);
        }
        else{
        	viewCache = (ViewCache) convertView.getTag();  
        }
		final HashMap<String, Object> exam = getItem(position);
        //加载图片
        String imageUrl = LmqTools.BaseUrlMall+"photoPageAction.axd?file="+exam.get("image").toString();
		// The URL is stored on the ImageView before loading, so a recycled row's tag always names
		// the image now bound to it.
		viewCache.exam_img.setTag(imageUrl);
        // A locally cached bitmap is shown at once; otherwise the default image stays until
        // PicLoad.setImg loads the URL into the view.
        Bitmap pic = PicLoad.getLocalBitMap(imageUrl);
        if (pic != null) {
            BitmapDrawable bd = new BitmapDrawable(pic);
            viewCache.exam_img.setBackgroundDrawable(bd);
        } else {
          viewCache.exam_img.setBackgroundResource(R.drawable.examimgdefault);
          PicLoad.setImg(this.context, viewCache.exam_img, imageUrl);
        }
        viewCache.exam_name.setText(exam.get("name").toString());
        viewCache.exam_shopprice.setText("商城价：￥"+exam.get("shopprice").toString());
        viewCache.exam_yprice.setText("售价：￥"+exam.get("price").toString());
        // The list price is drawn struck through. The strike-through flag is added to the paint's
        // existing flags.
        viewCache.exam_yprice.getPaint().setFlags(viewCache.exam_yprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Only the first 20 trimmed characters of the description are passed to Html.fromHtml.
        viewCache.exam_info.setText(Html.fromHtml(cutStr(exam.get("description").toString())));
        viewCache.exam_buy.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The dialog is built before the database check, and each branch only sets its
				// title.
				Dialog waring = new AlertDialog.Builder(context)
				.setPositiveButton("继续购物", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).setNegativeButton("去付款", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//去付款
						Intent it = new Intent(ExamItemAdapter.this.context,AddOrder.class);
						context.startActivity(it);
					}
				}).create();
				//点击购买，加入到某个表中
				DataBase db = new DataBase(context);
				db.open();
				// "id" must parse as an int, or Integer.valueOf throws NumberFormatException; a
				// non-empty result means this id is already stored.
				ArrayList<HashMap<String, Object>> data = db.queryOnedataS(Integer.valueOf(exam.get("id").toString()));
				if(data!=null&&data.size()>0){
					db.close();
					waring.setTitle("该商品已经在购物车中！");
					waring.show();
				}
				else{
					// The database is closed in both branches before the dialog is shown.
					db.insertS(Integer.valueOf(exam.get("id").toString()), exam.get("name").toString(),
							exam.get("price").toString(),exam.get("shopprice").toString(), exam.get("image").toString(), exam.get("description").toString(), mtypeid);
					db.close();
					waring.setTitle("添加成功！");
					waring.show();
				}
			}
		});
        
        // This intent carries the "typeid" extra so ExamItemDetail stores the item with this list's type.
        OnClickListener listener = new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,ExamItemDetail.class);
				it.putExtra("exam", exam);
				it.putExtra("typeid", mtypeid);
				context.startActivity(it);
			}
		};
		// All row views except the buy button share this listener, so the buy button keeps its own
		// handler.
		viewCache.exam_img.setOnClickListener(listener);
		viewCache.exam_name.setOnClickListener(listener);
		viewCache.exam_shopprice.setOnClickListener(listener);
		viewCache.exam_yprice.setOnClickListener(listener);
		viewCache.exam_info.setOnClickListener(listener);
		return convertView;	
	}
	
	/**
	 * Returns "" for null or blank input; otherwise it trims and keeps at most 20 characters, so "
	 * abc  " gives "abc" and a 25-character string gives its first 20.
	 */
	public static String cutStr(String str){
		if(str!=null&&!str.trim().equalsIgnoreCase("")){		
			if(str.trim().length()<20)
				return str.trim();
			else return str.trim().substring(0, 20);
		}
		else return "";	
	}


}
