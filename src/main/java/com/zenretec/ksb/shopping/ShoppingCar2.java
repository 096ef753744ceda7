/*
 * Shows the locally stored shopping cart as a list where the user can select rows, change counts
 * or delete rows, and then passes the selected rows and their total to the order screen. setData
 * loads rows from DataBase on a background task, then stores them in shoppingcar on the UI thread
 * and binds the adapter. Each later change updates the database row, edits the same map in
 * shoppingcar, notifies the adapter and calls setTotalMoney, which rebuilds selectedSource and
 * totalmoney. Edits arrive from a dialog, a popup window, row toggles through onItemClick(int), or
 * broadcasts handled by ShoppingCarReceiver, which act on the position saved at the last list tap.
 * setMenu must run before setData because it looks up the views that the load result is bound to,
 * and it registers the receiver that onDestroy unregisters.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ShoppingCarListAdapter;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCar2 extends MyActivity {
	/**
	 * Kept so the delete button inside the dialog built by showproDialog can close that dialog.
	 */
	private AlertDialog adialog = null;
	private ListView lv = null;
	private ShoppingCarListAdapter sa;
	/**
	 * Rows read with the keys id, name, price, shopprice, scount and isselected. This stays null
	 * until the first load completes, and later loads replace it, even with null or an empty list.
	 */
	private ArrayList<HashMap<String, Object>> shoppingcar;
	/**
	 * The same map objects as the selected rows of shoppingcar, not copies. It is sent to
	 * SureOrder as the "datas" extra.
	 */
	private ArrayList<HashMap<String, Object>> selectedSource;
	private ShoppingCarReceiver myreceiver;
	private Button quanxuan, submit;
	/**
	 * Select-all state, which starts as true. The first press of the select-all button therefore
	 * sets every row's isselected to 0.
	 */
	private boolean isquanxuan = true;
	private double totalmoney = 0;
	/**
	 * Position of the last tapped list row. The broadcast receiver deletes or updates the row at
	 * this position.
	 */
	private int currentselectedindex = 0;

	/**
	 * A touch that reaches the activity closes an open popup and clears the field, so the next
	 * showPopWindow call builds a new one.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reloads the cart when the screen comes back into view. sa is only set once some load returns
	 * rows, so the first resume after onCreate does not start a second load while the first is
	 * still running.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (lv != null && sa != null) {
			setData();
		}
	}

	public void onDestroy() {
		// Balances the registration done in setMenu.
		unregisterReceiver(myreceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoppingcar);
		setMenu();
		setData();
	}

	public void setMenu() {
		myreceiver = new ShoppingCarReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ShoppingCarReceiver.ACTION);
		// On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts from this app reach it. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(myreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myreceiver, filter);
		}

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShoppingCar2.this.finish();
			}

		});
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Check whether the user is logged in; if not, ask them to log in
				if (shoppingcar!=null&&shoppingcar.size()>0) {
				if (LmqTools.getSessionToken(ShoppingCar2.this).length() > 0) {// a non-empty session token means logged in
					Intent it = new Intent(ShoppingCar2.this, SureOrder.class);
					// Sends selectedSource and totalmoney as they were left by the last
					// setTotalMoney call, and then finishes this screen.
					it.putExtra("datas", selectedSource);
					it.putExtra("totalmoney", totalmoney);
					startActivity(it);
					ShoppingCar2.this.finish();
				} else {
					Toast.makeText(ShoppingCar2.this, "\u60a8\u8fd8\u672a\u767b\u9646\u8d26\u53f7\u8bf7\u767b\u9646\uff01", Toast.LENGTH_SHORT).show();
					Intent it = new Intent(ShoppingCar2.this, Login.class);
					// Starts Login with request code 1 while the cart screen stays open.
					ShoppingCar2.this.startActivityForResult(it, 1);
				}
				} else {
					Toast.makeText(ShoppingCar2.this, "\u60a8\u7684\u8d2d\u7269\u8f66\u662f\u7a7a\u7684\uff01", Toast.LENGTH_SHORT).show();
				}
			}

		});
		quanxuan = (Button) findViewById(R.id.quanxuan);
		quanxuan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the flag, swaps the icon to match, then lets setquanxuan write 1 or 0 into
				// every row.
				isquanxuan = !isquanxuan;
				if (isquanxuan) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.chooseservice_item_selected);
					// setCompoundDrawables draws with the drawable's current bounds, so the bounds
					// must be set first or the icon may not show.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					quanxuan.setCompoundDrawables(drawable, null, null, null);
				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.chooseservice_item_nomal);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					quanxuan.setCompoundDrawables(drawable, null, null, null);
				}
				setquanxuan();
			}

		});
		lv = (ListView) findViewById(R.id.prolist);
	}

	// Loads the cart from the database and shows it in the list
	public void setData() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> protask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			// Shows the progress bar on the UI thread before the background query starts.
			// onPostExecute hides it again.
			protected void onPreExecute() {
				((ProgressBar) findViewById(R.id.probar))
						.setVisibility(ProgressBar.VISIBLE);
				super.onPreExecute();
			}

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				// Stored even when the result is null or empty, so the other handlers work on the
				// current state. setTotalMoney then yields 0.
				shoppingcar = result;
				if (result != null && result.size() > 0) {
					submit.setVisibility(View.VISIBLE);
					quanxuan.setVisibility(View.VISIBLE);
					
					// put the data into the list
					sa = new ShoppingCarListAdapter(ShoppingCar2.this,
							shoppingcar);
					lv.setAdapter(sa);
					lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
					lv.setDividerHeight(1);
					lv.setCacheColorHint(0);
					// A tap records the row position for the receiver and opens EditShoppingCar
					// with the row's name, price and count as strings.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							currentselectedindex=arg2;
							Intent it=new Intent(ShoppingCar2.this,EditShoppingCar.class);
							it.putExtra("name", shoppingcar.get(arg2).get("name").toString());
							it.putExtra("price", shoppingcar.get(arg2).get("price").toString());
							it.putExtra("scount", shoppingcar.get(arg2).get("scount").toString());
							startActivity(it);
						}
					});
				} else {
					Toast
							.makeText(getApplicationContext(), "\u60a8\u7684\u8d2d\u7269\u8f66\u662f\u7a7a\u7684",
									Toast.LENGTH_SHORT).show();
					// An empty cart clears the list and hides the submit and select-all buttons.
					lv.setAdapter(null);
					submit.setVisibility(View.GONE);
					quanxuan.setVisibility(View.GONE);
				}
				setTotalMoney();
				ProgressBar pro = (ProgressBar) findViewById(R.id.probar);
				pro.setVisibility(ProgressBar.GONE);
			}

			// Runs off the UI thread and touches no views. It opens and closes its own DataBase
			// instance.
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				// read the cart from the database
				DataBase db = new DataBase(getBaseContext());
				db.open();
				// The loaded list is returned, and onPostExecute then stores it in the field on
				// the UI thread.
				ArrayList<HashMap<String, Object>> data = db.queryAlldataS();
				db.close();
				return data;
			}

		};
		protask.execute(new Void[0]);

	}
	
	/**
	 * Flips one row's isselected: 1 becomes 0, and any other value becomes 1. The list is then
	 * redrawn and the total recomputed.
	 */
	public void onItemClick(int index) {
		int isselected=Integer.valueOf(shoppingcar.get(index).get("isselected").toString());
		shoppingcar.get(index).put("isselected",isselected==1?0:1);
		sa.notifyDataSetChanged();
		setTotalMoney();
	}
	
	/**
	 * Sums shopprice times scount over rows whose isselected is 1 and rebuilds selectedSource with the
	 * same map objects. For example, shopprice "12.5" and scount "3" add 37.5. A null or empty cart
	 * gives 0 and an empty list.
	 */
	public void setTotalMoney(){
		double total=0;
		selectedSource=new ArrayList<HashMap<String,Object>>();
		if (shoppingcar!=null&&shoppingcar.size()>0) {
			// Each row is parsed through toString, so scount may be stored as a String or an
			// Integer. For two selected rows at 2.0 x 1 and 5.5 x 2, total is 2.0 + 11.0 = 13.0.
			for (int i = 0; i < shoppingcar.size(); i++) {
				if (Integer.valueOf(shoppingcar.get(i).get("isselected").toString())==1) {
				double doubleValue = Double.valueOf(shoppingcar.get(i).get("shopprice").toString());
				total+=doubleValue*Integer.valueOf(shoppingcar.get(i).get("scount").toString());
				selectedSource.add(shoppingcar.get(i));
				}
				}
		}
		totalmoney=total;
	}

	/**
	 * Builds an AlertDialog to edit or delete the row at index, using the shoppingcaritemdialog
	 * layout. The row is read through the index when a button is pressed, not when the dialog is
	 * built.
	 */
	public void showproDialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		final View proview = factory
				.inflate(R.layout.shoppingcaritemdialog, null);
		TextView proname = (TextView) proview.findViewById(R.id.proname);
		TextView proprice = (TextView) proview.findViewById(R.id.price);
		final EditText procount = (EditText) proview
				.findViewById(R.id.procount);
		Button delete = (Button) proview.findViewById(R.id.delete);
		proname.setText(shoppingcar.get(index).get("name").toString());
		proprice.setText(shoppingcar.get(index).get("price").toString());
		procount.setText(shoppingcar.get(index).get("scount").toString());
		Editable editable = procount.getText();
		int position = editable.length();
		// Puts the cursor after the existing count so typing appends to it.
		Selection.setSelection(editable, position);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DataBase db = new DataBase(getApplicationContext());
				db.open();
				long result = db.deleteS(Integer.valueOf(shoppingcar
						.get(index).get("id").toString()));
				db.close();
				if (result > 0) {
					Toast.makeText(getApplicationContext(), "\u5220\u9664\u6210\u529f",
							Toast.LENGTH_SHORT).show();
				}
				// The row is removed from the list even when deleteS returns 0; only the toast
				// depends on the result. The removal shifts later rows down by one.
				shoppingcar.remove(index);
				sa.notifyDataSetChanged();
				setTotalMoney();
				adialog.cancel();
				adialog.dismiss();
			}

		});
		builder.setView(proview);
		builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An empty count only shows a toast. The AlertDialog still closes after this
				// handler, and nothing is saved.
				if (procount.getText().toString().trim().length()==0) {
					Toast.makeText(ShoppingCar2.this, "\u8bf7\u8f93\u5165\u6570\u91cf\uff01", Toast.LENGTH_SHORT).show();
					return;
				}
				DataBase db = new DataBase(getApplicationContext());
				db.open();
				// Integer.valueOf throws NumberFormatException on non-numeric text, which aborts
				// the save before the map is changed.
				db.updateOneDataS(Integer.valueOf(shoppingcar.get(index).get(
						"id").toString()), Integer.valueOf(procount.getText()
						.toString().trim()));
				db.close();
				// Stores the trimmed text as a String, which setTotalMoney later parses.
				shoppingcar.get(index).put("scount",
						procount.getText().toString().trim());
				// refresh the list
				sa.notifyDataSetChanged();
				setTotalMoney();
			}
		});
		builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
			}

		});
		adialog = builder.create();
		adialog.show();
	}

	public void setquanxuan() {
		// Writes the same value into every row. With an empty or null cart it only recomputes the
		// total, which is then 0.
		int isselected=isquanxuan?1:0;
		if (shoppingcar != null && shoppingcar.size() != 0) {
			for (int i = 0; i < shoppingcar.size(); i++) {
				shoppingcar.get(i).put("isselected", isselected);
			}

			sa.notifyDataSetChanged();
		}
		setTotalMoney();
	}
	
	private PopupWindow popWindow;
	/**
	 * Popup version of the row editor, with plus and minus buttons. The PopupWindow is kept in
	 * popWindow so the delete, confirm and outside-touch paths can dismiss it.
	 */
	private void showPopWindow(Context context, View parent,final int index) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater
				.inflate(R.layout.shoppingcaritemdialog2, null, false);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Division happens before multiplication, so the size rounds down to a multiple of 2. For
		// example, 1000 px gives 333 * 2 = 666 and 1080 gives 720.
		int with = wm.getDefaultDisplay().getWidth() / 3 * 2;
		int height = wm.getDefaultDisplay().getHeight() / 3 * 2;
		popWindow = new PopupWindow(vPopWindow, with, height, true);
		TextView proname = (TextView) vPopWindow.findViewById(R.id.proname);
		TextView proprice = (TextView) vPopWindow.findViewById(R.id.price);
		TextView addcount= (TextView)vPopWindow.findViewById(R.id.addcount);
		TextView jiancount= (TextView)vPopWindow.findViewById(R.id.jiancount);
		final EditText procount = (EditText) vPopWindow
				.findViewById(R.id.procount);
		Button delete = (Button) vPopWindow.findViewById(R.id.delete);
		Button sure = (Button) vPopWindow.findViewById(R.id.sure);
		proname.setText(shoppingcar.get(index).get("name").toString());
		proprice.setText(shoppingcar.get(index).get("price").toString());
		procount.setText(shoppingcar.get(index).get("scount").toString());
		Editable editable = procount.getText();
		int position = editable.length();
		Selection.setSelection(editable, position);
		addcount.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Empty text counts as 0, so the first plus press on an empty field gives 1.
				int count=procount.getText().length()==0?0:Integer.valueOf(procount.getText().toString());
				count=count+1;
				procount.setText(""+count);
			}
		});
		
		jiancount.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clamps at 1. For example, 5 becomes 4, and an empty field goes to -1 and then to
				// 1.
				int count=procount.getText().length()==0?0:Integer.valueOf(procount.getText().toString());
				count=count-1;
				if (count<1) {
					count=1;
				}
				procount.setText(""+count);
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DataBase db = new DataBase(getApplicationContext());
				db.open();
				long result = db.deleteS(Integer.valueOf(shoppingcar
						.get(index).get("id").toString()));
				db.close();
				if (result > 0) {
					Toast.makeText(getApplicationContext(), "\u5220\u9664\u6210\u529f",
							Toast.LENGTH_SHORT).show();
				}
				// As in the dialog, the row is removed whatever deleteS returned. The popup is
				// then closed and the field cleared before the total is recomputed.
				shoppingcar.remove(index);
				sa.notifyDataSetChanged();
				popWindow.dismiss();
				popWindow = null;
				setTotalMoney();
			}

		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// validate the entered count
					if (procount.getText().toString().trim().length()==0) {
						Toast.makeText(ShoppingCar2.this, "\u8bf7\u8f93\u5165\u6570\u91cf\uff01", Toast.LENGTH_SHORT).show();
					} else {
						int count=Integer.valueOf(procount.getText().toString().trim());
						// Zero and negative counts are rejected with a toast, and the popup stays
						// open for another try.
						if (count<=0) {
							Toast.makeText(ShoppingCar2.this, "\u8bf7\u8f93\u5165\u5927\u4e8e0\u7684\u6570\u5b57\uff01", Toast.LENGTH_SHORT).show();
						} else {
							DataBase db = new DataBase(getApplicationContext());
							db.open();
							db.updateOneDataS(Integer.valueOf(shoppingcar.get(index).get(
									"id").toString()), Integer.valueOf(procount.getText()
									.toString().trim()));
							db.close();
							shoppingcar.get(index).put("scount",
									procount.getText().toString().trim());
							// refresh the list
							sa.notifyDataSetChanged();
							popWindow.dismiss();
							popWindow = null;
							setTotalMoney();
						}
					}
			}
		});
		
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);
		// A background drawable is set, here fully transparent, so outside touches and the back
		// key can dismiss the popup on older platform versions.
		popWindow
				.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Handles this app's cart broadcasts. The int extra "shoppingtype" picks the action: 1 deletes
	 * the row at currentselectedindex, 2 sets its count, and the default 0 does nothing.
	 */
	public class ShoppingCarReceiver extends BroadcastReceiver {
		public final static String ACTION = "com.zenretec.shoppingcarreceiver";

		public void onReceive(Context context, Intent intent) {

			// Any exception from either branch is caught and printed here, so a failed lookup or
			// database call leaves the screen as it was.
			try {
				int datatype = intent.getIntExtra("shoppingtype", 0);

				switch (datatype) {
				case 1:// delete the selected item
				{
					DataBase db = new DataBase(getApplicationContext());
					db.open();
					long result = db.deleteS(Integer.valueOf(shoppingcar
							.get(currentselectedindex).get("id").toString()));
					db.close();
					if (result > 0) {
						Toast.makeText(getApplicationContext(), "\u5220\u9664\u6210\u529f",
								Toast.LENGTH_SHORT).show();
					}
					shoppingcar.remove(currentselectedindex);
					sa.notifyDataSetChanged();
					setTotalMoney();
				}
					break;
				case 2:// change the count of the selected item
				{
					int scount = intent.getIntExtra("scount", 0);
					// A missing or non-positive "scount" extra is ignored.
					if (scount>0) {
						DataBase db = new DataBase(getApplicationContext());
						db.open();
						db.updateOneDataS(Integer.valueOf(shoppingcar.get(currentselectedindex).get(
						"id").toString()), Integer.valueOf(scount));
						db.close();
						// Stores an Integer, while the other edit paths store Strings.
						// setTotalMoney and the list extras read the value through toString, so
						// both forms work.
						shoppingcar.get(currentselectedindex).put("scount",
						scount);
						// refresh the list
						sa.notifyDataSetChanged();
						setTotalMoney();
					}
				}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
