/*
 * Builds the two dialogs of the blow test and hands the user's choice back to the caller as a
 * Handler message. BlowerShareDialog shows the count and message, then either shares an image
 * through ShareUtils or sends START_init_RECORD to restart recording. BlowerTimeDialog asks
 * whether to try again and sends START_init_RECORD or TIMEOUT_RECORD. Both methods only build and
 * return the dialog, so the caller must show it. The handler passed in must be non-null, because
 * the click listeners call it without a check.
 */
package cn.caltania.blow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.caltania.base.KApplication;
import cn.caltania.haze.R;
import cn.caltania.haze.fragments.BlowFragment;
import cn.caltania.share.ShareUtils;

import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * The layouts are inflated with a null parent, so the root layout params come from the explicit
 * setLayoutParams and setContentView calls rather than from the XML; the lint warning for that is
 * suppressed for the whole class.
 */
@SuppressLint("InflateParams")
public class DialogController {

	
	/**
	 * Returns a cancelable dialog that is not yet shown, sized to the screen width minus 100 px.
	 * num and msg fill the two text views, and percent is only passed on to the share post. The
	 * width depends on KApplication.screen_width, which MainActivity.onCreate sets from the
	 * display.
	 */
	public static Dialog BlowerShareDialog(final Activity context,final String num,final float percent,final String msg,final Handler mHandler) {
		final Dialog loadingDialog = new Dialog(context, R.style.ok_dialog);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.blower_share_dialog, null);

		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				KApplication.screen_width - 100, RelativeLayout.LayoutParams.WRAP_CONTENT));
		Button share = (Button) v.findViewById(R.id.share_bar);
		Button moreTime=(Button) v.findViewById(R.id.more_time);
		TextView blowe_num=(TextView) v.findViewById(R.id.blowe_num);
		TextView blowe_msg=(TextView) v.findViewById(R.id.result_text);
		
		blowe_num.setText(num);
		blowe_msg.setText(msg);
		
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {  
	        public void onClick(View v) {
	        	UMImage mUMImgBitmap = null;
	        	// shoot gets this dialog and a file name. On success the image is looked up at the
	        	// fixed external-storage path, and if that file is missing img stays empty and the
	        	// bundled haze_share_im drawable is used instead. Both branches dismiss the dialog
	        	// before posting.
	        	if(ShareUtils.shoot(context,null,loadingDialog,"blow.png")){
	        		String img="";
		        	File file = new File(Environment.getExternalStorageDirectory(), "comoncare/images/blow.png");  
		            if (file.exists()) {  
		                img = file.getAbsolutePath();  
		            }  
		            if (img != null && !img.isEmpty()) {  
		            	// 分享内容为截图文件  
		            	mUMImgBitmap = new UMImage(context, img);  
		            } else {  
		            	// 分享图片资源  
		            	mUMImgBitmap = new UMImage(context,R.drawable.haze_share_im);
		            }
		            loadingDialog.dismiss(); 
	        	}else{
	        		 mUMImgBitmap = new UMImage(context,R.drawable.haze_share_im); 
	        		 loadingDialog.dismiss(); 
	        	}
	        	
	        	// The post happens on every click, with either the screenshot image or the
	        	// fallback drawable, and only after the dialog has been dismissed.
	        	ShareUtils.postBlowerContent(context, num, percent, msg, mUMImgBitmap);
	        }  
	    });  
		
		moreTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss(); 
				// the same message that the confirm button of BlowerTimeDialog sends
				mHandler.sendEmptyMessage(BlowFragment.START_init_RECORD);
			}
		});

		// Being cancelable, the dialog can be closed with the back key without sending any handler
		// message, unlike the two buttons.
		loadingDialog.setCancelable(true);
		// The content is the inner dialog_view layout, not the inflated root v, and it keeps the
		// same screen-width-minus-100 width.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				KApplication.screen_width - 100,
				LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;
	}
	
	/**
	 * The alert is not cancelable, so it only closes through one of its two buttons; each button
	 * dismisses it and sends exactly one message to mHandler. The window is typed
	 * TYPE_SYSTEM_ALERT, which Android shows only when the app holds the system-alert-window
	 * permission.
	 */
	public static Dialog BlowerTimeDialog(final Activity context,String tip,final Handler mHandler){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(tip);
		// The negative slot carries the confirm label and starts recording again; the positive
		// slot carries the cancel label and resets.
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mHandler.sendEmptyMessage(BlowFragment.START_init_RECORD);
					}
				});
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mHandler.sendEmptyMessage(BlowFragment.TIMEOUT_RECORD);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.setCancelable(false);
        alertDialog.onWindowFocusChanged(true);
		return alertDialog;
	}
	
	/**
	 * Appends the current millisecond time to type, or returns just the time when type is null;
	 * for example "img" at 1000 ms gives "img1000".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
