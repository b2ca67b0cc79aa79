/*
 * Builds and shows the app's dialogs. showProgressDialog returns the dialog it already showed, so
 * the caller owns dismissing it, as HttpUtil does in both callbacks.
 */
package cn.org.bjca.cossmobile.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import cn.org.bjca.cossmobile.view.CustomDialog;
import cn.org.bjca.cossmobile.view.CustomProgressDialog;

public class DialogUtil {
    public static ProgressDialog showProgressDialog(Context context){
       CustomProgressDialog dialog =new CustomProgressDialog(context);
       dialog.showDialog();
       return dialog;
    }


    /**
     * Both alert variants use the same fixed title; this one passes true and both listeners, while
     * showAlert passes false and no listeners.
     */
    public static void showAlertHasCancel(Context context,String content, View.OnClickListener okListener, View.OnClickListener cancelListener){
       new CustomDialog(context,"温馨提示",content,true,okListener,cancelListener).show();
    }

    public static void showAlert(Context context,String content){
        new CustomDialog(context,"温馨提示",content,false,null,null).show();
    }
}
