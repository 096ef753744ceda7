/*
 * Shows one product, passed as a serialized map under "exam", with the full HTML description in
 * place of the list's 20-character excerpt. Back closes the screen and the cart button opens
 * ShoppingCar. Buy uses the same add-once flow as the list row: the local DataBase table is
 * checked by id, the item is inserted with this screen's type id if it is absent, and a dialog
 * then offers checkout. Checkout opens AddOrder only when LmqTools reports a login, and opens
 * Login otherwise.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.member.ShoppingCar;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamItemDetail extends MyActivity{
	private HashMap<String, Object> data;
	/**
	 * Replaced in setData by the "typeid" extra; it is used only when the item is inserted.
	 */
	private int typeid = 1;
	@Override
	public void onCreate() {
		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.examiteminfo);
		setMeu();
		setData();
	}
	
	public void setMeu(){
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button shoppingcar = (Button)findViewById(R.id.shoppingcarbt);
		shoppingcar.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent it1 = new Intent(ExamItemDetail.this,ShoppingCar.class);
				startActivity(it1);
			}
		});
	}
	
	public void setData(){
		// The intent must carry a HashMap under "exam"; otherwise data is null and the next lines
		// throw when they read from it.
		data =  (HashMap<String, Object>) getIntent().getSerializableExtra("exam");
		// Defaults to 1 when the caller passes no typeid.
		typeid = getIntent().getIntExtra("typeid", 1);
		ImageView img = (ImageView)findViewById(R.id.exam_img);
		TextView name = (TextView)findViewById(R.id.exam_name);
		TextView shopprice = (TextView)findViewById(R.id.exam_shopprice);
		TextView yprice = (TextView)findViewById(R.id.exam_yprice);
		TextView info = (TextView)findViewById(R.id.exam_info);
		Button buy = (Button)findViewById(R.id.exam_buy);
		
		name.setText(data.get("name").toString());
		shopprice.setText("商城价：￥"+data.get("shopprice").toString());
        yprice.setText("售价：￥"+data.get("price").toString());
        yprice.getPaint().setFlags(yprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The whole description is rendered here, not the cutStr excerpt used in the list.
        info.setText(Html.fromHtml(data.get("description").toString()));
        buy.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Dialog waring = new AlertDialog.Builder(ExamItemDetail.this)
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
						if(LmqTools.getLoginState(ExamItemDetail.this)){
							Intent it = new Intent(ExamItemDetail.this,AddOrder.class);
							startActivity(it);
							finish();
						}
						else{
							Toast.makeText(ExamItemDetail.this, "您还未登陆账号请登陆！", Toast.LENGTH_SHORT).show();
							Intent it1 = new Intent(ExamItemDetail.this,Login.class);
							// Request code 1; onActivityResult below only calls super, so after
							// Login the user is back on this screen and has to choose checkout
							// again.
							startActivityForResult(it1, 1);
						}
					}
				}).create();
				//点击购买，加入到某个表中
				DataBase db = new DataBase(getApplicationContext());
				db.open();
				// A non-empty result means the id is already stored, so no second row is inserted.
				ArrayList<HashMap<String, Object>> datas = db.queryOnedataS(Integer.valueOf(data.get("id").toString()));
				if(datas!=null&&datas.size()>0){
					db.close();
					waring.setTitle("该商品已经在购物车中！");
					waring.show();
				}
				else{
					db.insertS(Integer.valueOf(data.get("id").toString()), data.get("name").toString(),
							data.get("price").toString(), data.get("shopprice").toString(), data.get("image").toString(), data.get("description").toString(), typeid);
					db.close();
					waring.setTitle("添加成功！");
					waring.show();
				}
			}
		});
        //加载图片
        String imageUrl = LmqTools.BaseUrlMall+"photoPageAction.axd?file="+data.get("image").toString();
        // Image loading uses the same cache-or-fetch path as the list row, with the URL stored on
        // the view first.
        img.setTag(imageUrl);
        Bitmap pic = PicLoad.getLocalBitMap(imageUrl);
        if (pic != null) {
            BitmapDrawable bd = new BitmapDrawable(pic);
            img.setBackgroundDrawable(bd);
        } else {
          img.setBackgroundResource(R.drawable.examimgdefault);
          PicLoad.setImg(this, img, imageUrl);
        }
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
	}
}
