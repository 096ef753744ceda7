package com.zenretec.tool.huadongdelete;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.ksb.R;

/**
 * Bottom sheet asking to confirm: a title, a confirm button (reported as 0) and a cancel button
 * (reported as 1). Dismissing it otherwise reports to the OnCancelListener.
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheet() {
	}

	/** The delete confirmation the swipe-to-delete lists ask for. */
	public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		return showSheet(context, "确定要删除吗？", "删除", "取消", actionSheetSelected, cancelListener);
	}

	public static Dialog showSheet(Context context, String title, String firstButton, String secondButton,
			final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
		LinearLayout box = new LinearLayout(context);
		final Dialog dlg = bottomDialog(context, box);
		sheetRow(box, title, Color.GRAY, null);
		String[] texts = { firstButton, secondButton };
		for (int i = 0; i < texts.length; i++) {
			final int which = i;
			sheetRow(box, texts[i], i == 0 ? Color.RED : Color.BLACK, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					if (actionSheetSelected != null) {
						actionSheetSelected.onClick(which);
					}
				}
			});
		}
		dlg.setOnCancelListener(cancelListener);
		dlg.show();
		return dlg;
	}

	/** A cancelable dialog at the bottom of the screen, full width, showing box. */
	static Dialog bottomDialog(Context context, LinearLayout box) {
		Dialog dlg = new Dialog(context, R.style.ActionSheetDialogStyle);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		dlg.setContentView(box);
		dlg.setCanceledOnTouchOutside(true);
		Window w = dlg.getWindow();
		w.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		return dlg;
	}

	/** Adds a centred text row; with a click listener it acts as a button. */
	static TextView sheetRow(LinearLayout box, String text, int color, View.OnClickListener l) {
		TextView t = new TextView(box.getContext());
		int pad = (int) (14 * box.getResources().getDisplayMetrics().density);
		t.setPadding(pad, pad, pad, pad);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(color);
		t.setText(text);
		if (l != null) {
			t.setTextSize(17);
			t.setOnClickListener(l);
		}
		box.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return t;
	}
}
