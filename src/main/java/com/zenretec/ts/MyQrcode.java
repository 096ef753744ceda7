/*
 * Full-screen activity that shows an image file as the background of one view and offers a back
 * button that closes it. The file path comes from the "path" intent extra. A helper also cancels a
 * status-bar notification whose id comes from the "noid" extra.
 */
package com.zenretec.ts;

import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class MyQrcode extends MyActivity {

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.myqrcode);
		init();
	}
	
	public void init()
	{try{
		Button back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				MyQrcode.this.finish();
			}
		});
		// The extra holds a file-system path, and BitmapDrawable decodes it directly, so any
		// failure here is caught and only logged, leaving the view blank.
		String path = getIntent().getStringExtra("path");
		ImageView im = (ImageView)this.findViewById(R.id.img);
		BitmapDrawable bd = new BitmapDrawable(path);
		im.setBackgroundDrawable(bd);
	}catch(Exception e)
	{
		e.printStackTrace();
	}
		
	}
	public void cancleNotifi()
	{
		// The id defaults to 0 when the "noid" extra is absent.
		NotificationManager nm = (NotificationManager)this.getSystemService(this.NOTIFICATION_SERVICE);
		nm.cancel(this.getIntent().getIntExtra("noid", 0));
	}
}
