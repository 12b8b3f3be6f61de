/*
 * Screen for fine-tuning three offsets in millimetres for a model: the focus frame's horizontal
 * and vertical shift, and the camera shift. It shows the model's name, type and preview image from
 * the launching intent. The offsets come from the intent's ZBeam or, when that is absent, from the
 * server. The step buttons change the shared zbeam in place by 0.1 and clamp it to the range -5 to
 * 5, and confirm sends zbeam back as the activity result. While zbeam is null, the step and
 * confirm buttons do nothing.
 */
package com.welritec.mojie.vm.make;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.ZBeam;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.ModelExtBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;

import java.math.BigDecimal;
import java.util.HashMap;

public class AZoomActivity extends BaseActivity {

    public ImageView backButton;
    public AutoFitTextView titleView;
    public TextView modelNameView;
    public TextView modelTypeView;
    public ImageView modelImageView;

    public TextView frameXTitleView;   // 焦框水平
    public TextView frameXMinusButton;
    public TextView frameXPlusButton;
    public TextView frameXValueView;

    public TextView frameYTitleView;   // 焦框垂直
    public TextView frameYMinusButton;
    public TextView frameYPlusButton;
    public TextView frameYValueView;

    public TextView cameraTitleView;   // 相机画面
    public TextView cameraMinusButton;
    public TextView cameraPlusButton;
    public TextView cameraValueView;

    public TextView precisionTitleView;

    public TextView confirmButton;

    public ModelExtBean modelExtBean;

    /**
     * Shared by all the click handlers; this is the object they edit in place and the one returned
     * on confirm.
     */
    public ZBeam zbeam;
    public String sn;
    public String modelExtId;

    /**
     * Posts the stored APP_TOKEN, the device sn and the model ext id. On code 200 the response
     * data is parsed with Gson into a new ZBeam that replaces zbeam.
     */
    public final void requestDevicePrecision() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", SPUtil.get("APP_TOKEN", ""));
        map.put("sn", sn);
        map.put("model_ext_id", modelExtId);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/advance_cut/device_precision", map
                , BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onResult(BaseResult model) {
                        // Non-200 codes and failures change nothing, so zbeam stays null and the
                        // buttons stay inert.
                        if (model.getCode() == 200) {
                            // The data is turned into a string before parsing, so the parse works
                            // only if that string is JSON that matches ZBeam.
                            zbeam = new Gson().fromJson(model.getData().toString(), ZBeam.class);
                            frameXValueView.setText(zbeam.getFrame_zoom_x() + "mm");
                            frameYValueView.setText(zbeam.getFrame_zoom_y() + "mm");
                            // This row shows the camera x value, which the step handlers read and
                            // show. After any tap x and y are equal because both are set together.
                            cameraValueView.setText(zbeam.getCamera_zoom_x() + "mm");
                        }
                    }

                    @Override
                    public void onAfterFailure() {

                    }
                }
        );
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_a_zoom;
    }

    @Override
    public void initData() {
        // modelExtBean must be present in the intent, because its fields are read below without a
        // null check.
        modelExtBean = (ModelExtBean) getIntent().getSerializableExtra("modelExtBean");
        zbeam = (ZBeam) getIntent().getSerializableExtra("zbeam");
        // sn and model_ext_id are used only by the server request made when no ZBeam is passed.
        sn = getIntent().getStringExtra("sn");
        modelExtId = getIntent().getStringExtra("model_ext_id");
        getIntent().getStringExtra("sign");

        modelNameView.setText(modelExtBean.getModel_name() != null ? modelExtBean.getModel_name() : "");
        // The type label comes from the language key model_type_ followed by the ext type.
        modelTypeView.setText(StrUtils.getLanguage("model_type_" + modelExtBean.getExt_type()));
        // plt_img must contain a comma. Only the text after the first comma, up to any second one,
        // is Base64-decoded into the preview bitmap.
        byte[] decode = Base64.decode(modelExtBean.getPlt_img().split(",")[1], Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        modelImageView.setImageBitmap(bitmap);
        modelImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Offsets passed in the intent are shown at once; otherwise the labels wait for the server
        // reply.
        if (zbeam != null) {
            frameXValueView.setText(zbeam.getFrame_zoom_x() + "mm");
            frameYValueView.setText(zbeam.getFrame_zoom_y() + "mm");
            cameraValueView.setText(zbeam.getCamera_zoom_x() + "mm");
        } else {
            requestDevicePrecision();
        }
    }

    @Override
    public void initView() {
        // All labels come from language keys; the three minus buttons share zoom_t4 and the three
        // plus buttons share zoom_t6.
        modelNameView = findViewById(R.id.tv_name);
        modelTypeView = findViewById(R.id.tv_type);
        modelImageView = findViewById(R.id.model_image);
        frameXTitleView = findViewById(R.id.zoom_frame_x_text);
        frameXMinusButton = findViewById(R.id.zoom_frame_x_minus);
        frameXValueView = findViewById(R.id.zoom_frame_x);
        frameXPlusButton = findViewById(R.id.zoom_frame_x_plus);
        frameYTitleView = findViewById(R.id.zoom_frame_y_text);
        frameYMinusButton = findViewById(R.id.zoom_frame_y_minus);
        frameYValueView = findViewById(R.id.zoom_frame_y);
        frameYPlusButton = findViewById(R.id.zoom_frame_y_plus);
        cameraTitleView = findViewById(R.id.zoom_camera_text);
        cameraMinusButton = findViewById(R.id.zoom_camera_minus);
        cameraValueView = findViewById(R.id.zoom_camera);
        cameraPlusButton = findViewById(R.id.zoom_camera_plus);
        precisionTitleView = findViewById(R.id.click_me_text);
        confirmButton = findViewById(R.id.click_me);

        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.title);

        // Going back finishes without calling setResult, so no adjusted values are returned.
        backButton.setOnClickListener(view -> finish());

        titleView.setText(StrUtils.getLanguage("advance_make_5"));

        frameXTitleView.setText(StrUtils.getLanguage("zoom_t1"));
        frameYTitleView.setText(StrUtils.getLanguage("zoom_t2"));
        cameraTitleView.setText(StrUtils.getLanguage("zoom_t3"));
        frameXMinusButton.setText(StrUtils.getLanguage("zoom_t4"));
        frameYMinusButton.setText(StrUtils.getLanguage("zoom_t4"));
        cameraMinusButton.setText(StrUtils.getLanguage("zoom_t4"));
        frameXPlusButton.setText(StrUtils.getLanguage("zoom_t6"));
        frameYPlusButton.setText(StrUtils.getLanguage("zoom_t6"));
        cameraPlusButton.setText(StrUtils.getLanguage("zoom_t6"));

        precisionTitleView.setText(StrUtils.getLanguage("zoom_t5"));
        confirmButton.setText(StrUtils.getLanguage("zoom_t7"));
    }

    @Override
    public void initListener() {
        // 焦框 - 点击 平移-
        frameXMinusButton.setOnClickListener(view -> {
            if (zbeam != null) {
                // The current float is rebuilt from its string form so that the 0.1 step is exact
                // in decimal. For example, 0.3 becomes "0.3", minus 0.1 gives 0.2, then 0.2f,
                // shown as "0.2mm", with no float rounding error added by the subtraction.
                BigDecimal bigDecimal = new BigDecimal(zbeam.getFrame_zoom_x() + "");
                float val = bigDecimal.subtract(new BigDecimal("0.1")).floatValue();
                // Lower bound: from -5.0 a tap gives -5.1, which is clamped back to -5.0, so
                // further taps hold at the limit.
                if (val < -5.0f) {
                    zbeam.setFrame_zoom_x(-5.0f);
                } else {
                    zbeam.setFrame_zoom_x(val);
                }
                frameXValueView.setText(zbeam.getFrame_zoom_x() + "mm");
            }
        });

        // 焦框 - 点击 平移+
        frameXPlusButton.setOnClickListener(view -> {
            if (zbeam != null) {
                BigDecimal bigDecimal = new BigDecimal(zbeam.getFrame_zoom_x() + "");
                float val = bigDecimal.add(new BigDecimal("0.1")).floatValue();
                // The upper bound mirrors the minus case: 5.0 plus 0.1 gives 5.1, which is stored
                // as 5.0.
                if (val > 5.0f) {
                    zbeam.setFrame_zoom_x(5.0f);
                } else {
                    zbeam.setFrame_zoom_x(val);
                }
                frameXValueView.setText(zbeam.getFrame_zoom_x() + "mm");
            }
        });

        // 焦框 - 点击 上下-
        frameYMinusButton.setOnClickListener(view -> {
            // Same step and clamp as the horizontal buttons, applied to the vertical offset.
            if (zbeam != null) {
                BigDecimal bigDecimal = new BigDecimal(zbeam.getFrame_zoom_y() + "");
                float val = bigDecimal.subtract(new BigDecimal("0.1")).floatValue();
                if (val < -5.0f) {
                    zbeam.setFrame_zoom_y(-5f);
                } else {
                    zbeam.setFrame_zoom_y(val);
                }
                frameYValueView.setText(zbeam.getFrame_zoom_y() + "mm");
            }
        });

        // 焦框 - 点击 上下+
        frameYPlusButton.setOnClickListener(view -> {
            if (zbeam != null) {
                BigDecimal bigDecimal = new BigDecimal(zbeam.getFrame_zoom_y() + "");
                float val = bigDecimal.add(new BigDecimal("0.1")).floatValue();
                if (val > 5.0f) {
                    zbeam.setFrame_zoom_y(5f);
                } else {
                    zbeam.setFrame_zoom_y(val);
                }
                frameYValueView.setText(zbeam.getFrame_zoom_y() + "mm");
            }
        });

        // 相机 - 点击 -
        cameraMinusButton.setOnClickListener(view -> {
            if (zbeam != null) {
                // Reads only the camera x value and writes the result to both x and y, so one
                // control moves the camera offset on both axes.
                BigDecimal bigDecimal = new BigDecimal(zbeam.getCamera_zoom_x() + "");
                float val = bigDecimal.subtract(new BigDecimal("0.1")).floatValue();
                if (val < -5.0f) {
                    zbeam.setCamera_zoom_x(-5f);
                    zbeam.setCamera_zoom_y(-5f);
                } else {
                    zbeam.setCamera_zoom_x(val);
                    zbeam.setCamera_zoom_y(val);
                }
                cameraValueView.setText(zbeam.getCamera_zoom_x() + "mm");
            }
        });

        // 相机 - 点击 +
        cameraPlusButton.setOnClickListener(view -> {
            if (zbeam != null) {
                BigDecimal bigDecimal = new BigDecimal(zbeam.getCamera_zoom_x() + "");
                float val = bigDecimal.add(new BigDecimal("0.1")).floatValue();
                // Clamping also sets both axes, so x and y stay equal at the limit.
                if (val > 5.0f) {
                    zbeam.setCamera_zoom_x(5f);
                    zbeam.setCamera_zoom_y(5f);
                } else {
                    zbeam.setCamera_zoom_x(val);
                    zbeam.setCamera_zoom_y(val);
                }
                cameraValueView.setText(zbeam.getCamera_zoom_x() + "mm");
            }
        });

        // 点击确认 - 返回调整后的参数
        confirmButton.setOnClickListener(view -> {
            // Returns RESULT_OK with the edited zbeam as the extra "zbeam". If no zbeam ever
            // arrived, a tap does nothing and the screen stays open.
            if (zbeam != null) {
                Intent intent = new Intent();
                intent.putExtra("zbeam", zbeam);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
