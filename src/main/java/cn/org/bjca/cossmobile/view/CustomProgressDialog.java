/*
 * Shows a loading indicator that the user cannot cancel and that does not dim the screen: a dark
 * translucent rounded bar holding a spinner and fixed waiting text. The constructor builds this
 * view tree into rootView, but rootView is only attached in showDialog. ProgressDialog installs
 * its own layout when first shown, so showDialog calls show first, then swaps in rootView and
 * resizes the window.
 */
package cn.org.bjca.cossmobile.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.org.bjca.cossmobile.util.Utils;

public class CustomProgressDialog extends ProgressDialog {
    private Context context;
    private LinearLayout rootView;

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
        initView();
        setCancelable(false);
        // A dim amount of 0 leaves the screen behind the dialog at full brightness.
        getWindow().setDimAmount(0.0F);
    }

    private void initView() {
        rootView = new LinearLayout(context);
        LayoutParams rootParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootParams);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dip2px(context, 10);    // 统一间距
        rootView.setPadding(padding, padding, padding, padding);
        // 圆角
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.dip2px(context, 10));
        // ARGB with alpha 0x90, about 56% opaque black, so the content behind shows faintly
        // through the bar.
        drawable.setColor(Color.parseColor("#90000000"));
        rootView.setBackgroundDrawable(drawable);
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams progressBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progressBarParams);
        TextView textView = new TextView(context);
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Reuses the 10 dp padding to space the text from the spinner.
        textViewParams.leftMargin = padding;
        textView.setLayoutParams(textViewParams);
        textView.setText("请稍后...");
        textView.setTextColor(Color.parseColor("#e0e0e0"));
        rootView.addView(progressBar);
        rootView.addView(textView);
    }

    public void showDialog() {
        show();
        // Must follow show(); set earlier, it would be replaced by the default ProgressDialog
        // layout.
        setContentView(rootView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 位置
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        lp.gravity = Gravity.CENTER;
        // 40% of display width, truncated; for example, 432 px on a 1080 px wide screen.
        lp.width = (int) (d.getWidth() * 0.4);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }
}
