/*
 * Shows a full-width dialog with five star images, the fifth of which pulses, and records a tap as
 * a rating. onCreate inflates the layout and widens the window. init then finds the views, and
 * initEvent wires the click listeners, positions the outer image after the first layout pass and
 * starts the pulse, so hideGood only works after onCreate has run. Tapping star n fills stars 1 to
 * n, sets the RATED_APP_STAR preference and schedules a close 300 ms later through a worker thread
 * and the handler. Stars 1 to 4 also show a toast, while star 5 opens the URL from
 * LifecycleHelper.getGooglePlayStoreUrl in an ACTION_VIEW intent.
 */
package com.d.yof.sph.Views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.d.yof.sph.Utils.ByteUtil2;
import com.d.yof.sph.Utils.SharedPref;
import com.d.yof.sph.Utils.TSResourceUtil;
import com.d.yof.sph.Utils.UtilUISizeHelper;
import com.d.yof.sph.Utils.LifecycleHelper;

/**
 * 评价星级对话框
 */
public class TSStarDialogNew extends Dialog implements View.OnClickListener {
    /**
     * Used for every by-name resource lookup and to start the star-5 intent.
     */
    private Context context;
    private ImageView star_out_img;
    private RelativeLayout star_title_re;
    private ImageView star_close;
    private TextView star_good_photo;
    private ImageView star_star1;
    private ImageView star_star2;
    private ImageView star_star3;
    private ImageView star_star4;
    private ImageView star_star5;
    /**
     * Holds the pulse on star five; created by starAnim and cancelled in dismiss.
     */
    private AnimatorSet animSet;
    /**
     * This handler is created on the thread that builds the dialog. Any message it receives just
     * dismisses the dialog, which lets dismissLater close it from a worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    public TSStarDialogNew(Context context) {
        // The theme is looked up by name at runtime rather than through a generated R constant.
        super(context, TSResourceUtil.getStyle(context, ByteUtil2.getString(ByteUtil2.views95)));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSResourceUtil.getLayout(context, ByteUtil2.getString(ByteUtil2.views96)));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the width is changed, to the window width reported by UtilUISizeHelper; the other
        // window attributes are written back as read.
        params.width = UtilUISizeHelper.getWindowWidth(context);
        getWindow().setAttributes(params);

        // init must run first, because initEvent attaches listeners to the views it finds and
        // would hit null fields otherwise.
        init();
        initEvent();
    }

    private void init() {
        star_out_img = (ImageView) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views97)));
        star_title_re = (RelativeLayout) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views98)));
        star_close = (ImageView) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views99)));
        star_good_photo = (TextView) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views100)));

        star_star1 = (ImageView) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views101)));
        star_star2 = (ImageView) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views102)));
        star_star3 = (ImageView) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views103)));
        star_star4 = (ImageView) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views104)));
        star_star5 = (ImageView) findViewById(TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views105)));
    }

    private void initEvent() {
        star_close.setOnClickListener(this);

        star_star1.setOnClickListener(this);
        star_star2.setOnClickListener(this);
        star_star3.setOnClickListener(this);
        star_star4.setOnClickListener(this);
        star_star5.setOnClickListener(this);

        /**获取布局和星星图片的距离*/
        star_title_re.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the margin is computed once,
                // from the first measured title height.
                star_title_re.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                int relayHeight = star_title_re.getHeight();
                // With a 1080 px window, 1080 / 3.83 ≈ 281.98 truncates to 281, so a 400 px title
                // gives a top margin of 119; a title shorter than 281 px gives a negative margin.
                int windowWidth = (int) (UtilUISizeHelper.getWindowWidth(context) / 3.83f);
                int margin = relayHeight - windowWidth;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) star_out_img.getLayoutParams();
                layoutParams.topMargin = margin;
                star_out_img.setLayoutParams(layoutParams);
            }
        });

        // The pulse starts as soon as the listeners are wired, before the first layout pass.
        starAnim();
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by name on every click and compared in order; a view matching none of
        // the six branches does nothing.
        int id = view.getId();
        if (id == TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views99))) { //close
            dismiss();
        } else if (id == TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views101))) { //star1
            star(1);
            // The close is delayed, so the filled stars stay visible for about 300 ms before the
            // dialog goes away.
            dismissLater();
            showToast();
        } else if (id == TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views102))) { //star2
            star(2);
            dismissLater();
            showToast();
        } else if (id == TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views103))) { //star3
            star(3);
            dismissLater();
            showToast();
        } else if (id == TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views104))) { //star4
            star(4);
            dismissLater();
            showToast();
        } else if (id == TSResourceUtil.getId(context, ByteUtil2.getString(ByteUtil2.views105))) { //star5
            // Star five shows no toast and instead launches the view intent while the dialog
            // closes behind it.
            star(5);
            dismissLater();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(LifecycleHelper.getGooglePlayStoreUrl(context));
            intent.setData(content_url);
            context.startActivity(intent);
        }
    }

    /**
     * 评论了
     */
    private void star(int num) {
        // The flag is set for any num, even one outside 1 to 5 that matches no case and changes no
        // image.
        SharedPref.setBoolean(context, SharedPref.RATED_APP_STAR, true);
        // Each case sets stars 1 through num to the same drawable; nothing here resets stars, so
        // images filled by an earlier tap stay filled.
        switch (num) {
            case 1:
                star_star1.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                break;
            case 2:
                star_star1.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star2.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                break;
            case 3:
                star_star1.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star2.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star3.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                break;
            case 4:
                star_star1.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star2.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star3.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star4.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                break;
            case 5:
                star_star1.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star2.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star3.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star4.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                star_star5.setImageResource(TSResourceUtil.getDrawable(context, ByteUtil2.getString(ByteUtil2.views106)));
                break;
        }
    }

    /**
     * 星星动画
     */
    private void starAnim() {
        animSet = new AnimatorSet();
        // The 18 keyframes are spread evenly over each 2000 ms cycle, about 118 ms apart: scale
        // peaks at 1.5 near 118, 471 and 824 ms, then holds at 1 until the cycle ends and repeats.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(star_star5, "scaleX", 1f, 1.5f,
                1f, 1f, 1.5f, 1f, 1f, 1.5f, 1f,
                1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f);
        // The same keyframes on Y make the star grow evenly in both directions.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(star_star5, "scaleY", 1f, 1.5f,
                1f, 1f, 1.5f, 1f, 1f, 1.5f, 1f,
                1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f);
        // An infinite repeat count keeps the pulse running until dismiss cancels it.
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        // On an AnimatorSet this duration is applied to both child animators, which sets the
        // length of each repeating cycle.
        animSet.setDuration(2000);
        // with() starts both axes together so they stay in step.
        animSet.play(animator1).with(animator2);
        animSet.start();
    }

    /**
     * 隐藏好评提示文字
     */
    public void hideGood() {
        // star_good_photo is found in init, so this must be called after onCreate has run, or the
        // field is still null.
        star_good_photo.setVisibility(View.GONE);
    }

    /**
     * 延迟关闭对话框
     */
    private void dismissLater() {
        // The sleep runs off the clicking thread so the UI is not blocked, and the close is
        // delivered through handler on the thread that created it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each tap starts its own thread, and this sleep is the whole delay before the
                    // close message.
                    Thread.sleep(300);
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // An interrupted sleep lands here, and then the close message is never sent.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * function:星级Toast
     */
    private void showToast() {
        // The toast text comes from ByteUtil2 like the resource names; it is shown for stars 1 to
        // 4 only.
        Toast.makeText(context, ByteUtil2.getString(ByteUtil2.views107), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The pulse repeats forever, so it is cancelled here; before the first show there is none.
        if (animSet != null) animSet.cancel();
        // Clearing the handler here is what makes the null check in dismissLater skip late
        // messages.
        handler = null;
    }
}
