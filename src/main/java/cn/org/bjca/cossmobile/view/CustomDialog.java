/*
 * Builds a centered confirmation dialog entirely in code, as a rounded white card with a title, a
 * message, a divider and a row of buttons. The constructor stores the title, message, cancel flag
 * and two listeners before calling initView, because initView reads those fields to build the
 * layout once and never rebuilds it. Both buttons send their clicks to onClick. onClick closes the
 * dialog and then passes the click to the caller's listener for the button that was pressed.
 */
package cn.org.bjca.cossmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.org.bjca.cossmobile.util.Utils;

/**
 * Silences warnings for the deprecated Display.getWidth and View.setBackgroundDrawable calls used
 * below.
 */
@SuppressWarnings("deprecation")
public class CustomDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button btnCancel, btnOk;
    private String title, content;  // 标题和提示内容
    private boolean hasCancel;  // 是否有取消按钮
    private View.OnClickListener okListener, cancelListener; // 确认和取消按钮点击事件

    public CustomDialog(@NonNull Context context, String title, String content, boolean hasCancel, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.hasCancel = hasCancel;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
        // The no-title feature must be requested before setContentView, which initView calls next;
        // requesting it afterward throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initView();
        // The back key and outside touches cannot close the dialog, so it closes only through a
        // button.
        setCancelable(false);
        // A transparent window background lets the rounded corners of the root drawable show in
        // place of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 位置
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        lp.gravity = Gravity.CENTER;
        // Width is 70% of the display width, truncated; for example, a 1080 px wide screen gives
        // 756 px.
        lp.width = (int) (d.getWidth() * 0.7);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    /**
     * 组件
     */
    private void initView() {
        LinearLayout rootView = new LinearLayout(context);  // 根布局
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootParams);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converted from 20 dp to pixels; only the message uses it, as padding on all four sides.
        int padding = Utils.dip2px(context, 20);    // 统一间距
        // 圆角
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.dip2px(context, 10));
        drawable.setColor(Color.parseColor("#ffffffff"));
        rootView.setBackgroundDrawable(drawable);
        // 标题
        TextView tvTitle = new TextView(context);
        LayoutParams tvTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleParams.topMargin = Utils.dip2px(context, 15);
        tvTitle.setLayoutParams(tvTitleParams);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(18);
        // 提示内容
        TextView tvContent = new TextView(context);
        LayoutParams tvContentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the message any spare vertical space in the root, which keeps the divider
        // and buttons at the bottom.
        tvContentParams.weight = 1;
        tvContent.setLayoutParams(tvContentParams);
        tvContent.setText(content);
        tvContent.setTextColor(Color.BLACK);
        tvContent.setTextSize(16);
        tvContent.setPadding(padding, padding, padding, padding);
        tvContent.setGravity(Gravity.CENTER);
        // 分割线1
        View divider1 = new View(context);
        LayoutParams divider1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dip2px(context, 1));
        divider1.setLayoutParams(divider1Params);
        divider1.setBackgroundColor(Color.parseColor("#e4e4e4"));
        // 按钮所在布局
        LinearLayout buttonLayout = new LinearLayout(context);
        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.BOTTOM;
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 按钮
        LayoutParams btnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        btnParams.weight = 1;
        btnParams.topMargin = btnParams.bottomMargin = Utils.dip2px(context, 5);
        // 确认按钮
        btnOk = new Button(context);
        btnOk.setLayoutParams(btnParams);
        btnOk.setText("确认");
        btnOk.setTextColor(Color.BLACK);
        btnOk.setTextSize(18);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Removing the default background makes flat text buttons on the card; setBackground
            // only exists from API 16, so older versions keep the default look.
            btnOk.setBackground(null);
        }
        btnOk.setOnClickListener(this);
        // 取消按钮
        btnCancel = new Button(context);
        btnCancel.setLayoutParams(btnParams);
        btnCancel.setText("取消");
        btnCancel.setTextColor(Color.BLACK);
        btnCancel.setTextSize(18);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnCancel.setBackground(null);
        }
        btnCancel.setOnClickListener(this);
        // 分割线2
        View divider2 = new View(context);
        LayoutParams divider2Params = new LayoutParams(Utils.dip2px(context, 1), LayoutParams.MATCH_PARENT);
        divider2.setLayoutParams(divider2Params);
        divider2.setBackgroundColor(Color.parseColor("#e4e4e4"));
        // OK is always first; the divider and cancel button are added only when hasCancel is true,
        // so otherwise btnCancel is created but never shown or clicked.
        buttonLayout.addView(btnOk);
        if (hasCancel) {  // 有取消按钮
            buttonLayout.addView(divider2);
            buttonLayout.addView(btnCancel);
        }
        rootView.addView(tvTitle);
        rootView.addView(tvContent);
        rootView.addView(divider1);
        rootView.addView(buttonLayout);
        setContentView(rootView);
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before any listener runs, so it closes even when the matching
        // listener is null.
        dismiss();
        if (view == btnOk && okListener != null) {    // 确认按钮点击事件
            okListener.onClick(view);
        }
        if (view == btnCancel && cancelListener != null) {
            cancelListener.onClick(view);
        }
    }
}
