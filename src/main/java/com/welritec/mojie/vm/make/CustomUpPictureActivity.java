/*
 * Shows a QR code that points to an upload page for one random session id, then polls the server
 * until a file address comes back and returns it to the calling screen. initData fills the labels
 * from the JSON intent extras, sets the session id, draws the QR code and starts the timer. It
 * writes to views bound in initView, so initView must run first. Each timer tick sends one query
 * that carries the session id. A reply with code 200 and a non-empty "url" sets RESULT_OK with
 * that address and finishes the screen; onDestroy stops the timer and dismisses the last query's
 * callback.
 */
package com.welritec.mojie.vm.make;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.ModePrintDicBean;
import com.welritec.mojie.model.dao.ModelExtBean;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyButton;
import com.welritec.mojie.vm.WebActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CustomUpPictureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Model data parsed in initData from the "MODEL_EXT_BEAN" JSON extra; only its name and ext
     * type are shown.
     */
    public ModelExtBean modelExt;

    public ImageView backButton;
    public ImageView rotateButton;
    public AutoFitTextView titleText;
    public TextView modelNameText;
    public TextView modelTypeText;
    public TextView roleGuideText;
    public MyButton closeButton;
    public ImageView previewImage;
    public ImageView qrCodeImage;
    /**
     * Session id that links this screen to the upload page: the QR address and every poll query
     * both end with it, so it must be set before either is built. Empty until initData runs.
     */
    public String uuid = "";
    /**
     * Pixel size of the generated QR bitmap; together with qrHeight it also sizes the pixel array,
     * 500 * 500 = 250000 ints.
     */
    public int qrWidth = 500;
    public int qrHeight = 500;

    /**
     * Kept so onDestroy can cancel it; otherwise ticks would keep sending queries after the screen
     * is gone.
     */
    public CountDownTimer pollTimer;

    /**
     * A CountDownTimer with a Long.MAX_VALUE duration works as an endless repeating timer, firing
     * onTick every 3500 ms until cancel is called.
     */
    public final void startPolling() {
        pollTimer = new CountDownTimer(Long.MAX_VALUE, 3500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Query the upload result every 3.5 seconds
                queryUploadResult();
            }

            @Override
            public void onFinish() {
                // Not reached in practice: the countdown runs for Long.MAX_VALUE
            }
        };
        pollTimer.start();
    }

    /**
     * Encodes the string with ZXing into a BitMatrix of qrWidth by qrHeight modules, turns each
     * module into an opaque black or white ARGB pixel, and shows the result in qrCodeImage.
     */
    public final void showQrCode(String down_url) {
        //生成二维码
        BitMatrix bitMatrix = null;
        //生成二维内容矩阵对象
        QRCodeWriter writer = new QRCodeWriter();
        //设置编码内容
        String contents = down_url;
        //设置二维码参数（编码内容，编码类型，生成图片宽度，生成图片高度，设置参数）
        Map hints = new HashMap();
        // Encodes the content as UTF-8 so non-ASCII characters in the address become proper bytes
        // in the code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            bitMatrix = writer.encode(contents, BarcodeFormat.QR_CODE,
                    qrWidth, qrHeight, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        //生成二维码像素矩阵数组
        int[] pixel = new int[qrWidth * qrHeight];
        // Fills the array at index qrWidth * i + j, so each of the 250000 slots is written exactly
        // once; for example i = 1, j = 2 lands at 500 + 2 = 502.
        for (int i = 0; i < qrWidth; i++) {
            for (int j = 0; j < qrHeight; j++) {
                if (bitMatrix.get(i, j)) {
                    pixel[qrWidth * i + j] = 0xff000000;
                } else {
                    pixel[qrWidth * i + j] = 0xffffffff;
                }
            }
        }
        //通过像素矩阵数组生成二维码图片
        Bitmap bitmap =
                Bitmap.createBitmap(pixel, qrWidth, qrHeight, Bitmap.Config.RGB_565);
        // RGB_565 stores no alpha, which the two opaque colours used here do not need.
        qrCodeImage.setImageBitmap(bitmap);
    }

    /**
     * Callback of the most recent poll query; kept in a field so the next tick and onDestroy can
     * dismiss it before it is replaced or the screen closes.
     */
    public RetrofitRequest.ResultHandler queryHandler;
    public void queryUploadResult(){
        if(queryHandler!=null){
            queryHandler.onDismissCall(); //取消前次请求
        }

        // The body map stays empty; the session id travels in the query string instead.
        HashMap<String, Object> map = new HashMap<>();

        //回调结果
        queryHandler = new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult ret) {

                // Only code 200 with a non-empty "url" ends the screen. Any other answer, or a
                // "url" absent or null, leaves the timer polling.
                if (ret.getCode()==200) {
                    // get returns null when the data object has no "url" key, and the next line
                    // turns both that case and a JSON null into "".
                    JsonElement url = ret.getData().get("url");
                    String down_url = url == null || url.isJsonNull() ? "" : url.getAsString();
                    if(!TextUtils.isEmpty(down_url)){
                        Intent intent = new Intent();

                        // The caller reads this "url" extra in its onActivityResult under request
                        // code 18.
                        intent.putExtra("url", down_url);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }

            }

            @Override
            public void onAfterFailure() {

            }
        };
        // Posts to the query path with the uuid appended, so the server can match the upload made
        // from the QR page.
        RetrofitRequest.sendPostXcxAsynRequest("xcx/advance_cut/custom_upload_query?uuid="+uuid, map, BaseResult.class, queryHandler);
    }


    public final void openRoleGuide() {
        // Opens the print-role page in WebActivity; the same handler runs from the underlined
        // guide text.
        WebActivity.launch(this, StrUtils.getPrintRoleFileUrl());
    }


    @Override
    public void initData() {
        titleText.setText(StrUtils.getLanguage("picture_mode"));


        String modelExtStr = getIntent().getStringExtra("MODEL_EXT_BEAN");
        // The model JSON comes from the selection screen, which forwards its own extra unchanged.
        modelExt = new Gson().fromJson(modelExtStr, ModelExtBean.class);

        String photoPrintStr=getIntent().getStringExtra("photo_print_dic");
        ModePrintDicBean mPrintDicBean = new Gson().fromJson(photoPrintStr, ModePrintDicBean.class);


        modelNameText.setText(modelExt.getModel_name() != null ? modelExt.getModel_name() : "");
        // The type label key is built from the ext type; for example ext type 2 gives the key
        // "model_type_2".
        modelTypeText.setText(StrUtils.getLanguage("model_type_"+modelExt.getExt_type()));

        roleGuideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //给文字添加下划线


        //生成识别码
        this.uuid= UUID.randomUUID().toString();
        //显示二维码

        String down_url=StrUtils.getPrintUpFileUrl()+uuid;
        // The uuid must already be set here, since the address is built from it and the poll
        // queries that follow use the same value.
        showQrCode(down_url);

        //定时去服务器查询结果
        startPolling();



    }


    @Override
    public void initListener() {
        // All four views send their clicks to onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        roleGuideText.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.r_back);
        titleText = findViewById(R.id.r_title);
        roleGuideText = findViewById(R.id.tv_guide);
        rotateButton = findViewById(R.id.btn_rotate);
        previewImage = findViewById(R.id.iv_preview);
        modelNameText = findViewById(R.id.tv_modelname);
        modelTypeText = findViewById(R.id.tv_modeltype);
        closeButton = findViewById(R.id.btn_confirm);
        qrCodeImage = findViewById(R.id.btn_img);

    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_custom_up_picture;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r_back: {
                // Neither back nor close sets a result, so the caller receives Android's default
                // RESULT_CANCELED and keeps its own screen open.
                finish();
            }
            break;

            case R.id.btn_confirm: {

                finish();
            }
            break;

            case R.id.btn_rotate:
                float rotation = 0;
                // Flips the preview between 0 and 180 degrees at once; any other current angle
                // also goes back to 0.
                if (previewImage.getRotation() == 0){
                    rotation = 180.0f;
                    previewImage.setRotation(rotation);
                } else {
                    rotation = 0;
                    previewImage.setRotation(rotation);
                }
                break;
            case R.id.tv_guide: {
                openRoleGuide();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {

        // 确保在不再需要定时器时取消定时器
        if (pollTimer != null) {
            // Stops further ticks, so no new query starts after the screen is destroyed.
            pollTimer.cancel();
        }

        if(queryHandler!=null){
            queryHandler.onDismissCall(); //取消前次请求
        }

        super.onDestroy();
    }
}
