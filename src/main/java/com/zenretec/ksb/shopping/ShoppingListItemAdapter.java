/*
 * Binds each product map to a list row showing image, name, sale price and a struck-through
 * original price. Tapping the image, name or either price opens ExamItemDetail. The buy button
 * adds the product to the local cart table unless its id is already there, then shows a dialog to
 * keep shopping or pay. Paying needs a session token and sends a one-item order to SureOrder;
 * without a token it opens Login instead.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingListItemAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Context context;
    /**
     * Category id parsed once from the constructor's string, stored with cart rows and passed to
     * the order and detail screens.
     */
    private int mtypeid = -1;
	
	public ShoppingListItemAdapter(Context context,
			ArrayList<HashMap<String, Object>> source,String typeid) {
		super(context, 0, source);
		this.context = context;
		// Integer.valueOf throws NumberFormatException if typeid is not a decimal integer, so
		// callers must pass a numeric string.
		mtypeid = Integer.valueOf(typeid);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter's context must be an Activity because it starts activities and builds
		// dialogs; any other Context fails this cast.
		final Activity context = (Activity) getContext();
		ViewCache viewCache;
		// Child views are looked up once per inflated row and kept in its tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.shoppinglistitem, null);
			viewCache = new ViewCache();
			viewCache.exam_img = (ImageView) convertView
					.findViewById(R.id.exam_img);
			viewCache.exam_name = (TextView) convertView
					.findViewById(R.id.exam_name);
			viewCache.exam_shopprice = (TextView) convertView.findViewById(R.id.exam_shopprice);
			viewCache.exam_yprice = (TextView) convertView
					.findViewById(R.id.exam_yprice);			
			viewCache.exam_buy=(Button) convertView
					.findViewById(R.id.exam_buy);
			
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		final HashMap<String, Object> exam = getItem(position);
		String imageUrl = LmqTools.BaseUrlMall+"photoPageAction.axd?file="+
				exam.get("image").toString();
		viewCache.exam_img.setTag(imageUrl);
        Bitmap pic = PicLoad.getLocalBitMap(imageUrl);
        // A locally stored bitmap is shown at once; otherwise a placeholder is set and
        // PicLoad.setImg is asked to fill the view from the URL.
        if (pic != null) {
        BitmapDrawable bd = new BitmapDrawable(pic);
        viewCache.exam_img.setBackgroundDrawable(bd);
		} else {
			viewCache.exam_img
					.setBackgroundResource(R.drawable.examimgdefault);
			PicLoad.setImg(this.context, viewCache.exam_img, imageUrl);
		}
		viewCache.exam_name.setText(exam.get("name").toString());		
		viewCache.exam_shopprice.setText("￥"+exam.get("shopprice").toString());
		viewCache.exam_yprice.setText("原价：￥"+exam.get("price").toString());	
		/* getPaint()得到一个TextPaint(绘制时的画笔),setFlags()为它设置效果
		 * STRIKE_THRU_TEXT_FLAG //设置中划线，横穿文字而过 
		 */
		viewCache.exam_yprice.getPaint().setFlags(viewCache.exam_yprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		// A new listener is set on every bind so a recycled row's button acts on its current
		// product.
		viewCache.exam_buy.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The dialog is built before the cart check, which only picks its title.
				final Dialog waring = new AlertDialog.Builder(context)
				.setPositiveButton("继续购物", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.cancel();
						dialog.dismiss();
		            }
		        })
		        .setNegativeButton("去付款", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
					// A non-empty session token counts as logged in; otherwise the user is sent to
					// Login.
					if(LmqTools.getSessionToken(context).length()>0){	
							ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String,Object>>();
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("id", Integer.valueOf(exam.get("id").toString()));
							data.put("name", exam.get("name").toString());
							data.put("price", exam.get("price").toString());
							data.put("shopprice", exam.get("shopprice").toString());
							data.put("image", exam.get("image").toString());	
							data.put("description", exam.get("description").toString());
							data.put("stype", mtypeid);
							// The order holds only this product with quantity 1, so the total
							// passed is its shopprice parsed as a double.
							data.put("scount", 1);
							datas.add(data);
							Intent it = new Intent(context,SureOrder.class);
							it.putExtra("datas", datas);
							it.putExtra("totalmoney", Double.valueOf(exam.get("shopprice").toString()));
							context.startActivity(it);
							}else{
								Toast.makeText(context, "您还未登陆账号请登陆！", Toast.LENGTH_SHORT).show();
								Intent it = new Intent(context,Login.class);
								context.startActivity(it);
							}
		            }
		        })
		        .create();
				/*
				 * 加入购物车
				 */
				DataBase db = new DataBase(context);				
				db.open();
				// A cart row with the same id skips the insert, so this button stores each product
				// at most once.
				ArrayList<HashMap<String, Object>> data = db.queryOnedataS(Integer.valueOf(exam.get("id").toString()));
				if(data!=null&&data.size()>0){
				db.close();
				waring.setTitle("该商品已经在购物车中！");
				waring.show();				
				}else{
					db.insertS(Integer.valueOf(exam.get("id").toString()),exam.get("name").toString(),exam.get("price").toString(),
							exam.get("shopprice").toString(),exam.get("image").toString(),exam.get("description").toString(),mtypeid);
					db.close();
					waring.setTitle("添加成功！");
					waring.show();
				}
			}
		});

		// 给图片和标题设置超链接
		View.OnClickListener listener = new View.OnClickListener() {
			// Passes the whole row map and the category id to the detail screen.
			public void onClick(View v) {
				Intent it = new Intent(context,ExamItemDetail.class);
				it.putExtra("exam", exam);
				it.putExtra("typeid", mtypeid);
				context.startActivity(it);
			}

		};
		viewCache.exam_img.setOnClickListener(listener);
		viewCache.exam_name.setOnClickListener(listener);
		viewCache.exam_shopprice.setOnClickListener(listener);
		viewCache.exam_yprice.setOnClickListener(listener);
		return convertView;
	}
	
	/**
	 * Trims and keeps at most the first 20 characters: a 25-character string becomes its first 20,
	 * while null or blank input gives an empty string.
	 */
	public static String cutStr(String str) {
		String temstr = "";
		if (str != null && !str.trim().equalsIgnoreCase("")) {
			if (str.trim().length() < 20) {
				temstr = str.trim();
			} else {
				temstr = str.trim().substring(0, 20);
			}
		}
		return temstr;
	}
	
	static class ViewCache {
		ImageView exam_img;
		TextView exam_name;
		TextView exam_shopprice;
		TextView exam_yprice;
		Button exam_buy;
	}
}
