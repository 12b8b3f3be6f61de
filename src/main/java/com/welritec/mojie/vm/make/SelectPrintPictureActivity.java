/*
 * Shows the chosen model's name, type and preview image, and returns the user's print choice to
 * the calling screen in a "url" extra. Confirm returns RESULT_OK with the literal "open". The
 * custom-upload button starts CustomUpPictureActivity with the same two extras under request code
 * 18, and onActivityResult passes a non-empty returned address on as this screen's own result. The
 * back button and the back key both return RESULT_CANCELED. The rotate button animates the preview
 * by swapping between two animation resources, and isRotated tracks which one runs next.
 */
package com.welritec.mojie.vm.make;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.model.dao.ModePrintDicBean;
import com.welritec.mojie.model.dao.ModelExtBean;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyButton;
import com.welritec.mojie.vm.WebActivity;

public class SelectPrintPictureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parsed in initData from the "MODEL_EXT_BEAN" JSON extra; supplies the labels and the base64
     * preview image.
     */
    public ModelExtBean modelExt;

    public ImageView backButton;
    public ImageView rotateButton;
    public AutoFitTextView titleText;
    public TextView modelNameText;
    public TextView modelTypeText;
    public TextView roleGuideText;
    public MyButton confirmButton;
    public MyButton customUploadButton;
    public ImageView previewImage;

    // 添加一个boolean标志来追踪旋转状态
    public boolean isRotated = false;

    // 旋转图像的方法
    public final void toggleImageRotation() {
        // 根据当前旋转状态选择合适的动画资源
        Animation rotation = AnimationUtils.loadAnimation(this, isRotated ? R.anim.rotate_backward : R.anim.rotate_forward);
        // A linear interpolator keeps the turn at a constant speed instead of the default ease-in
        // and ease-out.
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setFillAfter(true); // 使动画结束后保持在结束位置

        // A view animation changes only how the image is drawn, not its rotation property;
        // setFillAfter keeps the final frame on screen.
        previewImage.startAnimation(rotation);

        // 更新旋转状态标志
        isRotated = !isRotated;
    }


    /**
     * Opens the print-role page in WebActivity from the underlined guide text.
     */
    public final void openRoleGuide() {
        WebActivity.launch(this, StrUtils.getPrintRoleFileUrl());
    }


    @Override
    public void initData() {
        titleText.setText(StrUtils.getLanguage("picture_mode"));


        String modelExtStr = getIntent().getStringExtra("MODEL_EXT_BEAN");
        modelExt = new Gson().fromJson(modelExtStr, ModelExtBean.class);

        String photoPrintStr=getIntent().getStringExtra("photo_print_dic");
        ModePrintDicBean mPrintDicBean = new Gson().fromJson(photoPrintStr, ModePrintDicBean.class);


        modelNameText.setText(modelExt.getModel_name() != null ? modelExt.getModel_name() : "");
        modelTypeText.setText(StrUtils.getLanguage("model_type_"+modelExt.getExt_type()));

        roleGuideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //给文字添加下划线


        // split(",") yields the element between the first and second comma; for a data URI of the
        // form prefix,base64data that is the base64 payload.
        String plt_img=modelExt.getPlt_img();
        String plt_str=plt_img.split(",")[1];
        //string数据

        byte[] bytes = Base64.decode(plt_str, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, and
        // setImageBitmap(null) then leaves the preview empty.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        previewImage.setImageBitmap(bitmap);

    }


    @Override
    public void initListener() {
        // All five clickable views send their clicks to onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        roleGuideText.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        customUploadButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.r_back);
        titleText = findViewById(R.id.r_title);
        roleGuideText = findViewById(R.id.tv_guide);
        rotateButton = findViewById(R.id.btn_rotate);
        modelNameText = findViewById(R.id.tv_modelname);
        modelTypeText = findViewById(R.id.tv_modeltype);
        confirmButton = findViewById(R.id.btn_confirm);
        customUploadButton = findViewById(R.id.btn_img);
        previewImage = findViewById(R.id.iv_preview);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 matches the request code used for the custom-upload screen in onClick. A result that
        // is not OK, has no data, or carries an empty url is ignored, and this screen stays open.
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String down_url = data.getStringExtra("url");

                    if(!TextUtils.isEmpty(down_url) ){
                        Intent intent = new Intent();
                        intent.putExtra("url", down_url);
                        // Passes the uploaded address to this screen's caller under the same "url"
                        // key, so both screens close in one step.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }
            }
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_select_print_picture;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r_back: {
                // Sets the cancel result explicitly, matching what the back key does in onKeyUp.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            break;

            case R.id.btn_confirm:
                Intent intent = new Intent();
                // Returns the literal "open" in the same "url" extra the upload path uses for a
                // real address.
                intent.putExtra("url", "open");
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            // Forwards both extras unchanged, so the upload screen can parse the same model data.
            case R.id.btn_img:

                // 获取传递给 SelectPrintPictureActivity 的 Intent
                Intent currentIntent = getIntent();

                // 获取当前 Intent 中的附加参数
                String modelExtStr = currentIntent.getStringExtra("MODEL_EXT_BEAN"); // 以字符串形式获取 modelExt
                String photoPrintStr = currentIntent.getStringExtra("photo_print_dic"); // 以字符串形式获取 photo_print

                // 创建用于启动 CustomUpPictureActivity 的新 Intent
                Intent customUploadIntent = new Intent(this, CustomUpPictureActivity.class);

                // 将 MODEL_EXT_BEAN 和 photo_print 添加到新 Intent
                customUploadIntent.putExtra("MODEL_EXT_BEAN", modelExtStr);
                customUploadIntent.putExtra("photo_print_dic", photoPrintStr);

                // 使用请求代码 18 启动 CustomUpPictureActivity
                startActivityForResult(customUploadIntent, 18);
                break;

            case R.id.btn_rotate:
                // Each press reverses the previous turn, because isRotated decides which animation
                // loads next.
                toggleImageRotation();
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

        // Nothing to release here; this screen starts no timer and no network request of its own.
        super.onDestroy();
    }

    //返回键的交互处理

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed here and returns true; every other key falls through to the
        // superclass.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Gives the back key the same cancel result as the on-screen back button.
                setResult(Activity.RESULT_CANCELED);
                finish();
                handled = true;
            }
            break;
            default:
                break;
        }
        return handled ? true : super.onKeyUp(keyCode, event);

    }

}
