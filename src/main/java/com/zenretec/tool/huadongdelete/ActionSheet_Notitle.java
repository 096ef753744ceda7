package com.zenretec.tool.huadongdelete;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bottom sheet with one action row showing the given text and a cancel row; tapping the text
 * calls onActionDo().
 */
public class ActionSheet_Notitle {

	public interface OnAction_Do {
		void onActionDo();
	}

	private ActionSheet_Notitle() {
	}

	public static Dialog showSheet(Context context, final OnAction_Do actionDo, String text) {
		LinearLayout box = new LinearLayout(context);
		final Dialog dlg = ActionSheet.bottomDialog(context, box);
		ActionSheet.sheetRow(box, text, Color.BLACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (actionDo != null) {
					actionDo.onActionDo();
				}
			}
		});
		ActionSheet.sheetRow(box, "取消", Color.GRAY, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		dlg.show();
		return dlg;
	}
}
