/*
 * Runs one cut job from a scanned QR payload. The payload is parsed into params, validated, and
 * used to fetch a template record, whose base64 plot image is scaled to fit the preview. A second
 * scan of a d= code can load a film image over the plot; the user drags it within computed bounds,
 * and submitCut turns that offset back into template units before posting the cut. Job progress
 * arrives as main-thread push events, which handlePushEvent maps onto Handler messages that drive
 * the progress dialog. Two Timers post timeout messages to the same handler. populateModelViews
 * must run before applyFilm, because applyFilm reads fitScale, pltWidth and pltHeight.
 */
package com.welritec.mojie.vm.make;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.dialog.ImageDialog;
import app.dialog.PressureDialog;
import app.dialog.ConfirmDialog;
import app.ui.adapter.AdvanceMakeAdapter;
import app.common.ui.list.adapter.GridSpacingDecoration;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.AliPushEvent;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.BaseStringResult;
import com.welritec.mojie.model.dao.FilmBean;
import com.welritec.mojie.model.dao.ModelExtBean;
import com.welritec.mojie.utils.DialogUtils;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SLSUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MaskView;
import com.welritec.mojie.vm.CaptureActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 高级制作
 */
public class AdvancedMakeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in setLayoutId, so it is null until that method runs.
     */
    public Context context;
    public ImageView back_btn, closeView;
    public AutoFitTextView title_text;
    public TextView modelNameView, typeNameView, pressureView;
    public FrameLayout previewLayout;
    public ImageView filmView, pltView;
    public MaskView maskView;
    public LinearLayout printLayout;
    /**
     * Taken from modelExt in populateModelViews and null until the template loads. The pressure
     * label, the 1045 message and applyFilm all look ids up in it.
     */
    public List<ModelExtBean.Pressure> pressureList;
    public RecyclerView recyclerView;
    public AdvanceMakeAdapter designAdapter;
    /**
     * Replaced in initData by the parsed scan payload, then reused across taps as the cut request
     * body. It is updated in place with pressure_id, move_x/move_y, ext, spin and turn.
     */
    public HashMap<String, Object> params = new HashMap<>();
    public String filmCode, modelExtId, serialNumber;
    /**
     * Initial selection read from pressure_id or material_id in the payload. It is passed to
     * PressureDialog but is not updated when a new pressure is picked.
     */
    public int pressureId = 0;

    public PressureDialog pressureDialog;
    public ImageDialog progressDialog;
    /**
     * Stays null until loadModelExt gets a 200 response with data; the film option checks it
     * before opening the scanner.
     */
    public ModelExtBean modelExt = null;
    //动画开关，旋转开关，镜像开关
    public boolean spinAnim = false, mirror = false, allowMove = false, isCanceling = false,
            failed = false, disturb = false;
    /**
     * Set once drawMask succeeds, so that onResume redraws the mask from the current preview size.
     */
    public boolean isDrawnAble = false;
    /**
     * Cleared when a scanned film names a pressure found in pressureList; the pressure label then
     * refuses to open the dialog.
     */
    public boolean isPressureCfgAble = true;
    /**
     * Preview pixels per template unit, the smaller of the two axis ratios. It stays 0.0 until
     * populateModelViews runs, and submitCut sends no move offset while it is 0.
     */
    public double fitScale = 0.0;

    /**
     * makeTimer posts 1051 after 10 s unless a push cancels it first. cancelTimer posts 1049 20 s
     * after cancel is pressed.
     */
    public Timer makeTimer = null, cancelTimer = null;

    /**
     * Drag bounds are in preview-layout pixels: moveLeftX is the largest allowed film left,
     * moveRightX the smallest allowed right, moveTopY the largest top and moveBottomY the smallest
     * bottom. currentX and currentY hold the film's left and bottom edges.
     */
    public int moveRightX = 0, moveLeftX = 0, moveBottomY = 0, moveTopY = 0, currentX = 0, currentY = 0;
    public int pltHeight = 0, pltWidth = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread. Timer threads post here, so all their dialog and view work runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj must be an Integer pressure id. If the id is not in pressureList, both
                // the label and params.pressure_id stay unchanged.
                case 1045: //选择压力级别
                    if (msg.obj == null)
                        break;
                    // Unboxing cast, so a non-Integer obj throws ClassCastException.
                    int tempPressureId = (int) msg.obj;
                    for (int i = 0; i < pressureList.size(); i++) {
                        ModelExtBean.Pressure pressure = pressureList.get(i);
                        if (tempPressureId == pressure.getId()) {
                            pressureView.setText(pressure.getName() + " >");
                            params.put("pressure_id", String.valueOf(tempPressureId));
                            break;
                        }
                    }
                    break;
                // Sent 1 s after 1050, so the cancel button becomes usable only after the progress
                // dialog has been up briefly.
                case 1046: //允许取消
                    if (progressDialog != null) {
                        progressDialog.setConfirmEnabled(true);
                    }
                    break;
                // Posted for cut_status 3; it closes the progress dialog before the success dialog
                // opens.
                case 1047: //任务结束
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    showPrintSuccess();
                    break;
                // Posted by cancelTimer 20 s after cancel is pressed, so the cancel is reported as
                // done even if no status 4 push arrives. A status 4 push cancels this timer first.
                case 1049: //取消完成
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (cancelTimer != null) {
                        cancelTimer.cancel();
                        cancelTimer = null;
                    }
                    ToastUtils.showMessageByKey(context, "cancel_success");
                    break;
                // Stops the send timeout, closes the sending dialog and sets isCanceling. That
                // flag makes the dialog's cancel button send status 2 instead of just dismissing
                // it.
                case 1050: //开始制作
                    if (makeTimer != null) {
                        makeTimer.cancel();
                        makeTimer = null;
                    }
                    closeDialogIfAlive();
                    isCanceling = true;
                    showProgressDialog();
                    break;
                // The send timed out without a push. failed is never reset in this activity, so
                // every later print tap only shows begin_fail.
                case 1051: //下发失败
                    if (makeTimer != null) {
                        makeTimer.cancel();
                        makeTimer = null;
                    }
                    failed = true;
                    printLayout.setEnabled(true);
                    closeDialogIfAlive();
                    ToastUtils.showMessageByKey(context, "begin_fail");
                    break;
                // Stops the send timeout and shows the dismiss message; nothing in this activity
                // posts 1048.
                case 1048: //通知中断
                    if (makeTimer != null) {
                        makeTimer.cancel();
                        makeTimer = null;
                    }
                    ToastUtils.showMessageByKey(context, "dismiss_am_dialog");
                    break;
            }
        }
    };

    /**
     * Multiplies both preview dimensions when fitScale is computed. At 1.0 the plot fits the
     * preview exactly on its tighter axis.
     */
    public double zoomScale = 1.0f;
    /**
     * Attached to filmView only after applyFilm has set the bounds. It moves the view directly
     * with layout() and clamps each edge so that the film keeps covering the plot area.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int downX, downY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    maskView.startDrag();
                    downX = (int) event.getRawX();  //event.getRawX()是触摸位置相对于整个屏幕的坐标
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // downX and downY are reset after every move, so these are step deltas since
                    // the previous event, not totals since the press.
                    int move_x = (int) event.getRawX() - downX;
                    int move_y = (int) event.getRawY() - downY;
                    int left = view.getLeft() + move_x;
                    int top = view.getTop() + move_y;
                    int right = view.getRight() + move_x;
                    int bottom = view.getBottom() + move_y;
                    // Only one horizontal clamp applies per step. Example: with moveLeftX 180 and
                    // a drag to left 200, left becomes 180 and right becomes 180 + width. Keeping
                    // the width fixed means the view is moved, never resized.
                    if (left > moveLeftX) {
                        left = moveLeftX;
                        right = left + view.getWidth();
                    } else if (right < moveRightX) {
                        right = moveRightX;
                        left = right - view.getWidth();
                    }
                    // Same rule vertically: the top may not pass below moveTopY, and the bottom
                    // may not rise above moveBottomY.
                    if (top > moveTopY) {
                        top = moveTopY;
                        bottom = top + view.getHeight();
                    } else if (bottom < moveBottomY) {
                        bottom = moveBottomY;
                        top = bottom - view.getHeight();
                    }

                    view.layout(left, top, right, bottom);

                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    // Left edge and bottom edge are what submitCut compares with moveLeftX and
                    // moveBottomY.
                    currentX = left;
                    currentY = bottom;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    maskView.stopDrag();
                    break;
            }
            // Returning true for every action keeps the ACTION_MOVE and ACTION_UP events coming to
            // this listener after ACTION_DOWN.
            return true;
        }
    };

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.activity_advanced_make;
    }

    @Override
    public void initView() {
        back_btn = findViewById(R.id.btn_back);
        title_text = findViewById(R.id.title_text);
        modelNameView = findViewById(R.id.model_name);
        typeNameView = findViewById(R.id.model_type);
        previewLayout = findViewById(R.id.preview_layout);
        filmView = findViewById(R.id.film_preview);
        pltView = findViewById(R.id.plt_preview);
        maskView = findViewById(R.id.icon_mask);
        printLayout = findViewById(R.id.widget_print);
        recyclerView = findViewById(R.id.recyclerview);
        pressureView = findViewById(R.id.pressure_level);
        closeView = findViewById(R.id.image_delete);
    }

    @Override
    public void initListener() {
        back_btn.setOnClickListener(this);
        printLayout.setOnClickListener(this);
        pressureView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Parses and validates the payload, fetches the template asynchronously, builds the option
        // grid and reports status 1 to the device. Any failed check finishes the activity before
        // any request is sent.
        title_text.setText(StrUtils.getLanguage("advanced_production"));
        final String resultText = getIntent().getStringExtra("SCAN_RESULT");
        params = StrUtils.formatScanResult(resultText);
        //检测回测结果
        if (!(params.containsKey("_path") && params.get("_path").equals("gjzz"))) {
            // Finishes unless _path equals gjzz. Payloads without model_ext_id, or without both
            // pressure_id and material_id, are also rejected below.
            finish();
            return;
        }
        if (!params.containsKey("model_ext_id")) {
            finish();
            return;
        }
        // pressure_id wins over material_id. Either value goes through Integer.valueOf, so it must
        // be a decimal string.
        if (params.containsKey("pressure_id") && params.get("pressure_id") != null) {
            pressureId = Integer.valueOf((String) params.get("pressure_id"));
        } else if (params.containsKey("material_id") && params.get("material_id") != null) {
            pressureId = Integer.valueOf((String) params.get("material_id"));
        } else {
            finish();
            return;
        }
        // sn is the push target in sendAppStatus and goes into the add_log request.
        modelExtId = (String) params.get("model_ext_id");
        serialNumber = (String) params.get("sn");
        //请求模板信息
        loadModelExt();
        //初始化功能项
        final List<Integer> designList = AdvanceMakeAdapter.defaultPositions();
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        // One column per option, so all the options sit in a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, designList.size());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        designAdapter = new AdvanceMakeAdapter(AdvancedMakeActivity.this, designList);
        recyclerView.setAdapter(designAdapter);
        designAdapter.setOnItemClickListener(new AdvanceMakeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 1 opens the film scanner only for a loaded template with ext_type 3.
                // Position 0 flips spinAnim, which both rotates the preview and becomes the spin
                // flag in submitCut.
                switch (position) {
                    case 1:
                        if (modelExt == null || modelExt.getExt_type() != 3) {
                            ToastUtils.showMessageByKey(context, "could_not_use_film");
                        } else {
                            openScanner();
                        }
                        break;
                    case 0:
                        spinAnim = !spinAnim;
                        animatePreview(spinAnim);
                        break;
                }
            }
        });
        // Status 1 is sent on entry; status 2 is sent when cancel is pressed during a running job.
        sendAppStatus(1);
    }

    /**
     * Closes the shared DialogUtils progress dialog, which the print tap opened, but skips this
     * while the activity is finishing.
     */
    public final void closeDialogIfAlive() {
        if (!this.isFinishing()) {
            DialogUtils.clossDialog();
        }
    }

    //开启掩罩
    public final void drawMask() {
        // Centers a mask of the scaled plot size inside the preview. Failures are logged through
        // SLSUtils rather than thrown, and then isDrawnAble stays false.
        try {
            int maskWidth = pltWidth;
            int maskHeight = pltHeight;
            // Example: a 1000x800 preview and a 600x400 plot give left 200 and top 200.
            int left = (previewLayout.getWidth() - pltWidth) / 2;
            int top = (previewLayout.getHeight() - pltHeight) / 2;

            maskView.setMaskSize(maskWidth, maskHeight, left, top);
            isDrawnAble = true;
        } catch (Exception e) {
            SLSUtils.getInstance().asyncUploadLog("AdvanceMakeActivity --> 画遮罩异常", "100", null);
        }
    }

    //标签上传
    public final void uploadAddLog() {
        // Runs after a print succeeds; it does nothing when no film was scanned or the film was
        // removed, because removal sets filmCode to an empty string. The response is ignored.
        if (TextUtils.isEmpty(filmCode))
            return;
        // A local map, separate from the request body kept in the params field.
        HashMap<String, Object> params = new HashMap<>();
        params.put("d", filmCode);
        params.put("sn", serialNumber);
        params.put("uid", SPUtil.get("APP_UID", ""));
        RetrofitRequest.<BaseStringResult>sendPostXcxNoSignAsynRequest("xcx/advance_cut/add_log", params, BaseStringResult.class, new RetrofitRequest.ResultHandler<BaseStringResult>(this) {

            @Override
            public void onResult(BaseStringResult bean) {
            }

            @Override
            public void onAfterFailure() {

            }

            @Override
            public void onBeforeResult() {

            }
        });
    }

    //标签查询
    public final void queryFilm(String content) {
        // Parses the scanned d= payload into a new local map that becomes the film query body. Its
        // d value is also kept in filmCode for uploadAddLog.
        final HashMap<String, Object> params = StrUtils.formatScanResult(content);
        if (params.containsKey("d")) {
            filmCode = (String) params.get("d");
        }
        // The template id and stored token are added, so a film query sent before loadModelExt
        // parses its response still carries the scanned model_ext_id.
        params.put("model_ext_id", modelExtId);
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        RetrofitRequest.<BaseResult>sendPostXcxNoSignAsynRequest("xcx/advance_cut/color_film_query", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult bean) {
                try {
                    if (bean.getCode() == 200) {
                        // Gson parses the string form of data. Any parse or view error is
                        // swallowed, and the film is then simply not shown.
                        String data = bean.getData().toString();
                        FilmBean film = new Gson().fromJson(data, FilmBean.class);
                        applyFilm(film);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAfterFailure() {

            }

            @Override
            public void onBeforeResult() {

            }
        });
    }

    //获取模板信息
    public final void loadModelExt() {
        // The template query uses sendPostXcxAsynRequest, while every other request here uses the
        // NoSign variant.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", modelExtId);
        params.put("language", StrUtils.getLanguage());
        // A 200 response without data finishes the activity; other codes only show the server
        // message. Exceptions while parsing or populating are swallowed.
        RetrofitRequest.<BaseResult>sendPostXcxAsynRequest("xcx/advance_cut/model_ext_query", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult bean) {
                try {
                    if (bean.getCode() == 200) {
                        if (bean.getData() != null) {
                            modelExt = new Gson().fromJson(bean.getData().toString(), ModelExtBean.class);
                            populateModelViews();
                        } else {
                            ToastUtils.showMessageByKey(AdvancedMakeActivity.this, "request_fail");
                            finish();
                        }
                    } else {
                        ToastUtils.showMessage(AdvancedMakeActivity.this, bean.getMsg());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAfterFailure() {

            }

            @Override
            public void onBeforeResult() {

            }
        });
    }

    //推送处理（1000ms延迟）
    public final void handlePushEvent(AliPushEvent pushEvent) {
        // Every push cancels the send timeout first, even one whose title is not handled below.
        if (makeTimer != null) {
            makeTimer.cancel();
            makeTimer = null;
        }
        String title = pushEvent.getTitle();
        // The title is non-null here because aliyunPushCallBack drops null and empty titles, and a
        // null String in a switch would throw.
        switch (title) {
            case "advance_make":
                // Any advance_make push re-enables the print button, whatever its status.
                printLayout.setEnabled(true);
                try {
                    JSONObject object = new JSONObject(pushEvent.getContent());
                    int cut_status = object.getInt("cut_status");
                    // The flag is reset before the status branch. For status 2 it becomes true
                    // again only when the queued 1050 message runs.
                    isCanceling = false;
                    // Status 2 opens the progress dialog at once and enables its cancel button 1 s
                    // later.
                    if (cut_status == 2) {
                        //开始任务
                        handler.sendEmptyMessage(1050);
                        handler.sendEmptyMessageDelayed(1046, 1000);
                    } else if (cut_status == 3) {
                        //任务结束
                        handler.sendEmptyMessage(1047);
                    } else if (cut_status == 4) {
                        //中断任务
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                        }
                        ToastUtils.showMessageByKey(context, "cancel_success");
                        // Stopping cancelTimer keeps message 1049 from showing a second cancel
                        // toast.
                        if (cancelTimer != null) {
                            cancelTimer.cancel();
                            cancelTimer = null;
                        }
                    } else if (cut_status == 5) {
                        //通知中断
                        disturb = true;
                        // disturb blocks every later print tap and suppresses the remote_success
                        // dialog in submitCut.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                        }
                        closeDialogIfAlive();
                        ToastUtils.showMessageByKey(context, "dismiss_am_dialog");
                    } else if (cut_status == 100) {
                        //任务失败
                        if (progressDialog != null) {
                            // The failure text comes from message, so a push without that key
                            // throws JSONException and is only printed below.
                            progressDialog.setConfirmEnabled(true);
                            progressDialog.setTitleText(StrUtils.getLanguage("print_fail") + object.getString("message"));
                            progressDialog.setImageResource(R.mipmap.print_failed);
                        } else {
                            ToastUtils.showMessage(context, StrUtils.getLanguage("print_fail") + object.getString("message"));
                        }
                        closeDialogIfAlive();
                    }
                } catch (JSONException e) {
                    // Status values other than 2, 3, 4, 5 and 100 fall through with no effect
                    // besides the timer cancel and button enable above.
                    e.printStackTrace();
                }
                break;
        }
    }

    //模板信息加载成功显示
    public final void populateModelViews() {
        // Fills the labels, decodes the plot image, sizes pltView, then draws the mask. It needs
        // the preview measured, otherwise fitScale, pltWidth and pltHeight come out 0.
        if (modelExt == null)
            return;
        modelNameView.setText(modelExt.getModel_name() != null ? modelExt.getModel_name() : "");
        // The type label is looked up under a language key built from ext_type, for example
        // model_type_3.
        typeNameView.setText(StrUtils.getLanguage("model_type_" + modelExt.getExt_type()));

        // Labels the pressure whose id matches pressureId from the payload; if none matches, the
        // label keeps its layout text.
        pressureList = modelExt.getPressure();
        if (pressureList != null && pressureList.size() > 0) {
            for (int j = 0; j < pressureList.size(); j++) {
                ModelExtBean.Pressure pressure = pressureList.get(j);
                if (pressure.getId() == pressureId) {
                    pressureView.setText(pressure.getName() + " >");
                    break;
                }
            }
        }
        // Templates that cannot take a film get position 1 marked as selected in the adapter.
        if (modelExt.getExt_type() != 3) {
            designAdapter.setSelectedPosition(1);
        }
        //设置大图的大小
        String images[] = modelExt.getPlt_img().split(",");
        // plt_img is split on commas and the second part is decoded as base64, so the string must
        // contain at least one comma.
        byte[] buffer = Base64.decode(images[1], Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        pltView.setImageBitmap(bitmap);
        pltView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The smaller ratio is chosen so the plot fits on both axes. Example: a 1000x800 preview
        // with plt_x 500 and plt_y 200 gives 2.0 and 4.0, so fitScale is 2.0 and the plot is
        // 1000x400.
        double viewScaleX = previewLayout.getWidth() * zoomScale / modelExt.getPlt_x();
        double viewScaleY = previewLayout.getHeight() * zoomScale / modelExt.getPlt_y();
        if (viewScaleY > viewScaleX) {
            fitScale = viewScaleX;
        } else {
            fitScale = viewScaleY;
        }

        // Truncating casts can make the plot up to one pixel smaller than the exact scaled size.
        pltHeight = (int) (modelExt.getPlt_y() * fitScale);
        pltWidth = (int) (modelExt.getPlt_x() * fitScale);
        FrameLayout.LayoutParams picParams = new FrameLayout.LayoutParams(pltWidth, pltHeight);
        picParams.gravity = Gravity.CENTER;
        pltView.setLayoutParams(picParams);
        //盖印框
        drawMask();
    }

    //点击旋转
    public final void animatePreview(boolean direction) {
        // true plays rotate_forward and false plays rotate_backward, so alternating taps turn the
        // preview there and back.
        int target = direction ? R.anim.rotate_forward : R.anim.rotate_backward;
        Animation operatingAnim = AnimationUtils.loadAnimation(this, target);
        operatingAnim.setInterpolator(new LinearInterpolator());
        // Keeps the rotated end state after the animation instead of snapping back.
        operatingAnim.setFillAfter(true);
        pltView.startAnimation(operatingAnim);
    }

    //应用标签
    public final void applyFilm(FilmBean film) {
        //根据标签显示效果
        maskView.setVisibility(View.VISIBLE);
        // Shows the film, the mask and the remove button. The pressure is locked only if the
        // film's pressure_id is in pressureList.
        closeView.setVisibility(View.VISIBLE);
        filmView.setVisibility(View.VISIBLE);
        isPressureCfgAble = true;
        // A matched film pressure overwrites pressure_id in the request params and disables the
        // pressure dialog.
        final int filmPressureId = film.getPressure_id();
        if (pressureList != null && pressureList.size() > 0) {
            for (int j = 0; j < pressureList.size(); j++) {
                if (filmPressureId == pressureList.get(j).getId()) {
                    params.put("pressure_id", String.valueOf(filmPressureId));
                    isPressureCfgAble = false;
                    pressureView.setText(pressureList.get(j).getName());
                    break;
                }
            }
        }

        // The film's area, scaled and centered in the preview, in the same way drawMask centers
        // the plot.
        int rolloverWidth = (int) (film.getArea_x() * fitScale);
        int rolloverHeight = (int) (film.getArea_y() * fitScale);

        // Example: a 1000x800 preview, fitScale 2 and area 300x200 give a 600x400 area at left 200
        // and top 200.
        int rolloverLeft = (previewLayout.getWidth() - rolloverWidth) / 2;
        int rolloverTop = (previewLayout.getHeight() - rolloverHeight) / 2;

        int filmHeight = (int) (film.getSize_y() * fitScale);
        int filmWidth = (int) (film.getSize_x() * fitScale);

        // The film's left edge sits valid_x scaled units left of the area. With valid_x 10 in the
        // example, filmLeft is 200 - 20 = 180.
        int filmLeft = (int) (rolloverLeft - film.getValid_x() * fitScale);
        // Bottom margin: the film's bottom sits valid_y scaled below the area's bottom. With
        // valid_y 10, the margin is 800 - 200 - 400 - 20 = 180.
        int filmBottom = (int) (previewLayout.getHeight() - rolloverTop - rolloverHeight - film.getValid_y() * fitScale);
        // Top and right margins follow from the preview size. A 400x300 film becomes 800x600, so
        // filmTop = 800 - 180 - 600 = 20 and the right margin is 1000 - 180 - 800 = 20.
        int filmTop = previewLayout.getHeight() - filmBottom - filmHeight;
        int filmRight = previewLayout.getWidth() - filmLeft - filmWidth;

        FrameLayout.LayoutParams filmParams = new FrameLayout.LayoutParams(filmWidth, filmHeight);
        filmParams.setMargins(filmLeft, filmTop, filmRight, filmBottom);
        filmView.setLayoutParams(filmParams);
        filmView.setScaleType(ImageView.ScaleType.FIT_XY);
        //设置标签
        final String filmUrl = StrUtils.formatUrl(film.getFlat_img());
        Glide.with(context).load(filmUrl).into(filmView);

        // The drag state starts at the laid-out film: its left edge and its bottom y.
        currentX = filmLeft;
        currentY = filmTop + filmHeight;
        int pltTop = (previewLayout.getHeight() - pltHeight) / 2;
        int pltLeft = (previewLayout.getWidth() - pltWidth) / 2;
        int validY = (rolloverHeight - pltHeight) / 2;
        int validX = (rolloverWidth - pltWidth) / 2;

        // The bounds are built from the plot and film edges, so that a drag inside them keeps the
        // film over the plot.
        moveTopY = filmTop + validY;
        moveBottomY = (int) (pltTop + pltHeight + film.getValid_y() * fitScale);
        moveLeftX = (int) (pltLeft - film.getValid_x() * fitScale);
        moveRightX = (int) (filmLeft + filmWidth - validX);
        // Dragging is enabled only after the bounds above are set.
        filmView.setOnTouchListener(touchListener);
        allowMove = true;
    }

    //打印结束
    public final void showPrintSuccess() {
        // The continue button has an empty action; it only closes the dialog.
        ConfirmDialog confirmDialog = new ConfirmDialog(this.context);
        confirmDialog.setMessage(StrUtils.getLanguage("print_finished"));
        confirmDialog.setIcon(R.mipmap.print_finished);
        confirmDialog.setConfirm(StrUtils.getLanguage("btn_continue"), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {
            }
        });
        confirmDialog.show();
        // Logs the scanned film code once a job finishes.
        uploadAddLog();
    }

    //弹出制作对话框
    public final void showProgressDialog() {
        // 激活新对话框
        final String title = StrUtils.getLanguage("making");
        // The cancel button is disabled just after show() and re-enabled by message 1046 or a
        // status 100 push.
        progressDialog = new ImageDialog(context);
        progressDialog.setTitleValue(title);
        progressDialog.setImageResId(R.mipmap.print_making);
        progressDialog.setBackgroundResId(R.drawable.making_dialog_bg);
        progressDialog.setConfirmAction(StrUtils.getLanguage("btn_cancel"), new ImageDialog.ConfirmListener() {
            @Override
            public void onAction(View view, ImageDialog dialog) {
                // While a job runs, the cancel tap sends status 2 and starts a 20 s fallback that
                // reports the cancel as done. Otherwise the tap just dismisses the dialog.
                if (isCanceling) {
                    progressDialog.setTitleValue(StrUtils.getLanguage("is_canceling"));
                    progressDialog.setConfirmEnabled(false);
                    sendAppStatus(2);
                    cancelTimer = new Timer();
                    cancelTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1049);
                        }
                    }, 20000L);
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        progressDialog.show();
        // Called after show(), so the disabled state applies to the shown dialog.
        progressDialog.setConfirmEnabled(false);
    }

    //选定工艺级别
    public final void showPressureDialog() {
        // Gets this activity's handler, whose 1045 case applies a chosen pressure id, and opens at
        // the bottom of the screen.
        pressureDialog = new PressureDialog(this, pressureList, pressureId, handler);
        pressureDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (!this.isFinishing()) {
            if (!pressureDialog.isShowing()) {
                pressureDialog.show();
            }
        }
    }

    /**
     * Delivered on the main thread, so handlePushEvent can touch views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void aliyunPushCallBack(final AliPushEvent pushEvent) {
        if (pushEvent == null)
            return;
        if (pushEvent.getTitle() == null || TextUtils.isEmpty(pushEvent.getTitle()))
            return;
        handlePushEvent(pushEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mask is redrawn only after a first successful draw, using the preview size as it is
        // now.
        if (isDrawnAble) {
            drawMask();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Removing the film hides it, clears filmCode so uploadAddLog skips, and clears
            // allowMove so submitCut drops the move offsets.
            case R.id.image_delete:
                closeView.setVisibility(View.GONE);
                maskView.setVisibility(View.INVISIBLE);
                filmView.setVisibility(View.INVISIBLE);
                allowMove = false;
                filmCode = "";
                break;
            case R.id.pressure_level:
                // Blocked when the scanned film fixed the pressure.
                if (!isPressureCfgAble) {
                    ToastUtils.showMessageByKey(context, "cannot_select_pressure");
                } else {
                    showPressureDialog();
                }
                break;
            case R.id.widget_print:
                // A repeated tap caught by Utils.fastClick is ignored before any timer or request
                // starts.
                if (Utils.fastClick(context, R.id.widget_print))
                    return;
                if (failed) {
                    ToastUtils.showMessageByKey(context, "begin_fail");
                    return;
                }
                if (disturb) {
                    ToastUtils.showMessageByKey(context, "dismiss_am_dialog");
                    return;
                }
                // Fallback: if no push arrives within 10 s, message 1051 marks the send as failed.
                makeTimer = new Timer();
                makeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1051);
                    }
                }, 10000L);

                // The button stays disabled until a push or the 1051 timeout re-enables it.
                printLayout.setEnabled(false);
                DialogUtils.showPregressDialog(context, StrUtils.getLanguage("sending"));
                submitCut();
                break;
        }
    }


    public final void submitCut() {
        String uuid = (String) SPUtil.get("ALICLOUD_UUID", "");
        // Offsets are sent in template units. moveX is how far the film's left edge sits left of
        // its rightmost allowed position. Example: moveLeftX 180, currentX 160 and fitScale 2 give
        // moveX 10.00. moveY is how far the film's bottom sits below moveBottomY in screen y.
        if (fitScale != 0 && allowMove) {
            double moveX = (moveLeftX - currentX) / fitScale;
            double moveY = (currentY - moveBottomY) / fitScale;
            params.put("move_x", StrUtils.doubleToString2(moveX));
            params.put("move_y", StrUtils.doubleToString2(moveY));
        } else if (params.containsKey("move_x")) {
            params.remove("move_x");
            params.remove("move_y");
        }
        // Each boolean goes out as 1 or 0, and ext pairs the stored device UUID with a fixed
        // platform tag.
        params.put("ext", uuid + ",mojie_android");
        params.put("spin", spinAnim ? 1 : 0);
        params.put("turn", mirror ? 1 : 0);

        RetrofitRequest.<BaseResult>sendPostXcxNoSignAsynRequest("xcx/advance_cut/cut", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult bean) {
                closeDialogIfAlive();
                // The reply closes the sending dialog, then shows remote_success unless an
                // interrupt push has already arrived.
                if (!disturb) {
                    DialogUtils.showPregressDialog(context, StrUtils.getLanguage("remote_success"));
                }
            }

            @Override
            public void onAfterFailure() {
                closeDialogIfAlive();
            }

            @Override
            public void onBeforeResult() {

            }
        });
    }

    //向设备推送应用状态
    public final void sendAppStatus(int status) {
        // Pushes the app's status to the device account named by sn under the advance_make title,
        // with a JSON body holding the status, UUID and platform type. The response code is
        // ignored; only a failed request shows a toast.
        HashMap<String, Object> params = new HashMap<>();
        params.put("target", "ACCOUNT");
        params.put("target_value", serialNumber);
        params.put("title", "advance_make");
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("app_status", status);
            object.put("uuid", SPUtil.get("ALICLOUD_UUID", ""));
            object.put("type", "mojie_android");
            params.put("body", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitRequest.<BaseResult>sendPostXcxNoSignAsynRequest("xcx/mobile_push/push", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult bean) {
                if (bean.getCode() == 200) {
                } else {
                }

            }

            @Override
            public void onAfterFailure() {
                ToastUtils.showMessageByKey(context, "net_server_connected_error");
            }

            @Override
            public void onBeforeResult() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1012 must match the request code used in openScanner.
        if (resultCode == RESULT_OK && requestCode == 1012) {
            Bundle bundle = data.getExtras();
            String qrcode = bundle.getString("QR_SCAN");
            // Only payloads that start with d= are film codes; anything else is logged and
            // rejected with a toast.
            if (qrcode.startsWith("d=")) {
                queryFilm(qrcode);
            } else {
                SLSUtils.getInstance().asyncUploadLog("AdvanceMakeActivity-->二维码扫描结果：" + qrcode, "100", null);
                ToastUtils.showMessage(context, StrUtils.getLanguage("wrong_code"));
            }
        }
    }

    public final void openScanner() {
        // The scanner starts only if PermissionUtils.cameraPermission returns true.
        if (PermissionUtils.cameraPermission(this)) {
            Intent intent = new Intent(context, CaptureActivity.class);
            startActivityForResult(intent, 1012);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1001, a grant retries openScanner and a denial shows a long toast.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openScanner();
            } else {
                Toast.makeText(context, StrUtils.getLanguage("apply_camera_permission"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
