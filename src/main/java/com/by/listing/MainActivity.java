/*
 * Shows a privacy-consent dialog on first launch, and otherwise opens WebActivity after a
 * two-second delay. onCreate calls isFirstStart, which reads a boolean flag from the
 * "NB_First_START" preferences. While that flag is true, it builds a title, a hint text with a
 * tappable policy link and a rounded white background, and hands them to showDig. Only a confirmed
 * consent writes false, starts WebActivity and finishes this activity. Refusing only finishes, so
 * the dialog returns on the next launch. The Handler field holds the delayed launch so that
 * onDestroy can cancel it.
 */
package com.by.listing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

    /**
     * Opened with ACTION_VIEW each time the policy link in the hint text is tapped.
     */
    private final String YsUrl = "https://privacy.example/policy";
    /**
     * Created on the main thread, so the delayed launch runs on the UI thread; it is kept as a
     * field so onDestroy can remove the pending runnable.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No content view is set, so the screen shows only the dialog, or an empty window during
        // the delay.
        isFirstStart();
    }

    @Override
    protected void onDestroy() {
        // 离开后不再启动 WebActivity
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * The flag defaults to true when absent, so a fresh install or cleared app data counts as a
     * first start.
     */
    public void isFirstStart() {

        // 获取SharedPreferences对象
        SharedPreferences sharedPreferences = getSharedPreferences("NB_First_START", MODE_PRIVATE);
        //默认值是true代表第一次启动
        boolean isFirstStart = sharedPreferences.getBoolean("FIRST_START", true);
        //第一次进入
        if (isFirstStart) {

            /********** titleTv **********/
            TextView titleTv = new TextView(this);
            String title = "<font color='#008b8b'>隐私协议</font>";
            // The font tag becomes a colour span on the text, and spans take precedence over the
            // setTextColor default applied below.
            titleTv.setText(Html.fromHtml(title));
            titleTv.setPadding(0, 30, 0, 15);//左上右下
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextSize(18f);
            titleTv.setTextColor(Color.BLACK);


            /********** hintTv **********/
            // 创建一个包含隐私政策链接文本的字符串
            SpannableStringBuilder ssb = new SpannableStringBuilder("请务必仔细阅读");
            // The spans below run from 0 to this string's own length, so they cover only the
            // bracketed title and none of the surrounding text appended into ssb.
            SpannableString privacyPolicy = new SpannableString("《隐私政策》");
            // 设置隐私政策文本可点击
            privacyPolicy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent YsUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(YsUrl));
                    startActivity(YsUrlIntent);
                }
            }, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacyPolicy.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 将隐私政策文本添加到字符串中
            ssb.append(privacyPolicy);
            ssb.append("如果您同意该协议，请点击“同意”按钮，开始接受我们的服务");

            TextView hintTv = new TextView(this);
            //使TextView支持文本点击事件
            hintTv.setMovementMethod(LinkMovementMethod.getInstance());
            hintTv.setText(ssb);
            hintTv.setPadding(40, 0, 40, 0);//左上右下
            hintTv.setTextSize(16f);
            hintTv.setLineSpacing(8, 1);//多行TextView 设置行间距
            hintTv.setTextColor(Color.parseColor("#5C5C5C"));


            /********** GradientDrawable设置圆角dialogview **********/
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);   //矩形
            gradientDrawable.setCornerRadius(30f);                  //设置矩形的圆角半径
            gradientDrawable.setColor(Color.WHITE);                //矩形内部填充颜色

            // dialog传入内容
            showDig(titleTv, hintTv, sharedPreferences, gradientDrawable);

        } else {

            sharedPreferences.edit().putBoolean("FIRST_START", false).apply();
            // Delay in milliseconds passed to postDelayed.
            int DELAY_TIME = 2000; // 延迟启动2秒
            // The runnable fires after DELAY_TIME unless onDestroy removes it first, for example
            // when the user leaves within two seconds.
            mHandler.postDelayed(() -> {
                // 延迟后启动 WebActivity
                Intent mIntent = new Intent(MainActivity.this, WebActivity.class);
                startActivity(mIntent);
                // 关闭当前 MainActivity
                finish();
            }, DELAY_TIME);
        }
    }

    //     设置进入应用UI ——仅用于单同意按钮
    private void showDig1(TextView titleTv, TextView hintTv, SharedPreferences sharedPreferences, GradientDrawable gradientDrawable) {


        /********** AlertDialog **********/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Single-step variant: the positive button counts as consent at once, with no checkbox;
        // setCancelable(false) blocks back and outside taps, so only the buttons close it.
        AlertDialog alertDialog = builder.setCustomTitle(titleTv).setView(hintTv).setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    sharedPreferences.edit().putBoolean("FIRST_START", false).apply();
                    Intent mIntent = new Intent(MainActivity.this, WebActivity.class);
                    startActivity(mIntent);
                    finish();
                })
                .setNeutralButton("拒绝", (dialog, which) -> {
                    MainActivity.this.finish();
                }).create();

        // 设置Dialog弹窗圆角背景
        alertDialog.getWindow().setBackgroundDrawable(gradientDrawable);
        alertDialog.show();
    }


    //设置进入应用UI
    private void showDig(TextView titleTv, TextView hintTv, SharedPreferences sharedPreferences, GradientDrawable gradientDrawable) {
        // There is one checkbox item; selectedItems is a one-element array so the anonymous
        // listeners can change its contents while the reference stays effectively final.
        String[] items = {"同意隐私协议"};
        boolean[] selectedItems = {false};



        /********** AlertDialog **********/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.setCustomTitle(titleTv).setView(hintTv).setCancelable(false).setMultiChoiceItems(items, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Mirrors the current check state, so unchecking resets it to false.
                        selectedItems[0] = isChecked;
                    }
                })
                .setNeutralButton("拒绝", (dialog, which) -> {
                    // Finishes without writing the flag, so the consent dialog shows again on the
                    // next start.
                    MainActivity.this.finish();
                }).create();


        //禁用弹出对话框的自动关闭功能
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);

        // 设置按钮点击事件
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton only yields the button once the dialog has been shown, which is why
                // this wiring lives in onShow.
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 验证是否选择了复选框
                        if (selectedItems[0]) {
                            sharedPreferences.edit().putBoolean("FIRST_START", false).apply();
                            Intent mIntent = new Intent(MainActivity.this, WebActivity.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            Toast.makeText(MainActivity.this, "请先同意隐私协议", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // 设置Dialog弹窗圆角背景
        alertDialog.getWindow().setBackgroundDrawable(gradientDrawable);
        alertDialog.show();
    }

}
