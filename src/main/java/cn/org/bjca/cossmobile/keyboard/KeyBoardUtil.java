/*
 * Shows a six-digit PIN pad in a focusable PopupWindow at the bottom of an Activity and reports
 * the outcome through KeyBoardResultCallBack. Button labels come from the freshly shuffled
 * KeyBoardConsts.numBoardMap, and each press finds its digit from the pressed view's id. The
 * static flag inputFinish is read by every listener: once it is set, presses and deletes are
 * ignored and the dismiss listener sends no cancel. The window reference and the flag are static,
 * so only one pad is tracked at a time, and the Context must be an Activity because it is cast to
 * one.
 */
package cn.org.bjca.cossmobile.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.org.bjca.cossmobile.callback.ResultCallBack;
import cn.org.bjca.cossmobile.constants.Config;
import cn.org.bjca.cossmobile.controller.ModifyPinControl;
import cn.org.bjca.cossmobile.result.ModifyPinResult;

import java.io.IOException;
import java.io.InputStream;

public class KeyBoardUtil {
	/**
	 * Set by showKeyBoard and set back to null by closeKeyBoard, so closing a second time does
	 * nothing.
	 */
	public static PopupWindow keyBoardWindow = null;
	public static boolean inputFinish = false;
	
	public static void showKeyBoard(final Context context, final String phoneNo, final KeyBoardResultCallBack callBack) {
		// Resets the flag so the new pad takes input, then reshuffles the digits before the labels
		// are set further down.
		inputFinish = false;
		KeyBoardConsts.initMap();
		final View keyBoardLayoutView = LayoutUtil.getNumLayout(context);
		keyBoardWindow = new PopupWindow(keyBoardLayoutView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		keyBoardWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Touch events with a negative y, above the window's top edge, are consumed here, so the
		// popup's own handling never gets them; every other event passes through.
		keyBoardWindow.setTouchInterceptor(new OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if (event.getY() < 0) {
		            return true;
		        }
		        return false;
		    }
		});	
		
		
		//---------------------------------------
		initPopupWindow(keyBoardWindow, keyBoardLayoutView, context, true);
		// Runs for every way the window closes. It sets the Activity window's alpha back to 1.0 on
		// the UI thread, and it reports -1 only when no other path has set inputFinish, such as a
		// dismissal by the system back key or an outside touch.
		keyBoardWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBackgroundAlpha(context, 1.0f);
					}
				});
				
				if (!inputFinish){
					callBack.onResult(-1, "用户取消操作");
				}
			}
		});
		
		LinearLayout backArea = (LinearLayout) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_area_back);
		backArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the flag before closeKeyBoard stops the dismiss listener from sending
				// its own -1, so the cancel is reported once. The guard blocks a repeat click.
				if (inputFinish) return;
				inputFinish = true;
				closeKeyBoard();
				callBack.onResult(-1, "用户取消操作");
			}
		});
		
		Button btnBack = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputFinish) return;
				inputFinish = true;
				closeKeyBoard();
				callBack.onResult(-1, "用户取消操作");
			}
		});	
		
		// Holds the real digits, while the boxes show only "*".
		final StringBuffer inputBuffer = new StringBuffer(); 
				
		final EditText[] inputEdits = new EditText[6];
		for(int i = 0;i < 6;i++){
			inputEdits[i] = (EditText) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_edt_first+i);
			// The boxes are disabled so nothing but the listeners below can change their text.
			inputEdits[i].setEnabled(false);
		}
		
		final Button[] numBtn = new Button[10];
		for(int i = 0;i < 10;i++){
			numBtn[i] = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_zeroth_btn+i);
			// Example: if the shuffle put '7' in slot 0, button 0 shows "7", and pressing it
			// appends '7' once numBoardMap is looked up with v.getId().
			numBtn[i].setText(String.valueOf(KeyBoardConsts.numBoardMap.get(KeyBoardConsts.kb_id_zeroth_btn+i).charValue()));
			numBtn[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Six digits are in and their result is on its way, or the input has ended.
					if (inputFinish) return;
					// The box index equals the number of digits typed before this press, so the
					// first press stars box 0 and the sixth stars box 5.
					if(inputBuffer.length() < 6){
						inputEdits[inputBuffer.length()].setText("*");
					}
					inputBuffer.append(KeyBoardConsts.numBoardMap.get(v.getId()).charValue());
					
					// The flag is set right away, so presses and deletes are ignored during the
					// 100 ms before the window closes. Because it is already set when
					// closeKeyBoard triggers the dismiss listener, only the result 0 with the six
					// digits is reported.
					if(inputBuffer.length() == 6){
						inputFinish = true;
						new Handler().postDelayed(new Runnable() {
							@Override
							@SuppressLint("NewApi")
							public void run() {
								closeKeyBoard();
								callBack.onResult(0, inputBuffer.toString());
							}
						}, 100);
					}
				}
			});
		}
		
		LinearLayout delArea = (LinearLayout) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_area_del);
		delArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the last box and removes the last digit; does nothing when no digit has
				// been typed or the input has ended.
				if(inputBuffer.length() != 0 && !inputFinish){
					inputEdits[inputBuffer.length()-1].setText("");
					inputBuffer.delete(inputBuffer.length()-1, inputBuffer.length());
				}
			}
		});
		// Does the same deletion as the delete area above, for the delete button.
		Button btnDelete = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_del);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(inputBuffer.length() != 0 && !inputFinish){
					inputEdits[inputBuffer.length()-1].setText("");
					inputBuffer.delete(inputBuffer.length()-1, inputBuffer.length());
				}
			}
		});

		/**密码找回 是否显示密码找回按钮  true 显示   false不显示**/
		boolean showFindBack = true;
		// showFindBack is a local constant set to true, so this button is always shown and its
		// listener always attached.
		Button btnPwdBackButton = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_pwd);
		btnPwdBackButton.setVisibility(showFindBack ? View.VISIBLE : View.GONE);
		if(showFindBack){
			btnPwdBackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is set before dismiss so the dismiss listener reports nothing. The
					// reset flow's callback then sends the only result: 0 with Config.tmpPin,
					// which is cleared after it is read, or -2 with the error message.
					inputFinish = true;
					keyBoardWindow.dismiss();
					ModifyPinControl control = new ModifyPinControl(context, phoneNo, new ResultCallBack<ModifyPinResult>() {
						@Override
						public void onResult(ModifyPinResult modifyPinResult) {
							if(0 == modifyPinResult.getErrCode()){//重置成功之后会有个回调
								callBack.onResult(0, Config.tmpPin);
								Config.tmpPin = null;
							}else{
								callBack.onResult(-2, modifyPinResult.getErrMsg());
							}
						}
					});
					control.setFromKeyBoard();
					control.modify();
				}
			});
		}

	}
	
	
	/**
	 * 初始化popup window对象
	 * 
	 * @param popupWindow
	 * @param view
	 */
	private static void initPopupWindow(PopupWindow popupWindow, View view,
			Context context, boolean isKeyBoard) {

		// With isKeyBoard true, the window takes focus and reacts to outside touches; the only
		// call here passes true.
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(isKeyBoard);
		
		popupWindow.setOutsideTouchable(isKeyBoard);
		
		
		// The asset is used as the window background, and an IOException on open or close is
		// ignored, so the window is shown in either case.
		AssetManager am = ((Activity) context).getAssets();
		InputStream is = null;
		try {
			is = am.open("coss/icons/btn_back.png");
		} catch (IOException e) {
		}
		Drawable bgDrawable = Drawable.createFromStream(is, null);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
		}
		popupWindow.setBackgroundDrawable(bgDrawable);
		
		int gravity = isKeyBoard ? Gravity.BOTTOM : Gravity.CENTER;
		
		try{
			// An exception from showAtLocation is printed, and showAsDropDown is still called
			// after it, whether or not the first call succeeded.
			popupWindow.showAtLocation(view, gravity, 0, 0); 
		}catch(Exception e){
			e.printStackTrace();
		}
		popupWindow.showAsDropDown(view);
	}
	
	/**
	 * Dismissing the window fires the dismiss listener set in showKeyBoard, and that listener
	 * looks at inputFinish to decide whether to report a cancel.
	 */
	public static void closeKeyBoard(){
		if(keyBoardWindow != null){
			keyBoardWindow.dismiss();
			keyBoardWindow = null;
		}
	}
	
	/**
	 * Sets the alpha of the Activity's whole window; the only call here passes 1.0f.
	 */
	private static void setBackgroundAlpha(Context context, float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().setAttributes(lp);
	}
	
	/**
	 * type is 0 when data holds the PIN, -1 for a cancel with a message, or -2 when data holds the
	 * reset flow's error message.
	 */
	public interface KeyBoardResultCallBack {
		void onResult(int type, String data);
	}
}
