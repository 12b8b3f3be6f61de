/*
 * Capture screen that returns one photo to its caller as a file path. launchForResult passes a
 * file name and type; onCreate reads them and wires the buttons, onResume opens camera 0, stacks
 * the preview and a focus overlay in the container and starts a thread that refocuses every three
 * seconds, and onPause releases the camera and clears the container. Shutter, retake and confirm
 * switch between a capture panel and a confirm panel, while the capturing and focusing flags are
 * shared between the click, touch and focus-callback paths.
 */
package com.welritec.mojie.vm;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welritec.mojie.R;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.BitmapUtils;
import com.welritec.mojie.utils.CameraPreview;
import com.welritec.mojie.utils.DisplayUtils;
import com.welritec.mojie.utils.OverCameraView;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.RotateTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    public Activity activity;
    public Camera camera;
    public FrameLayout previewContainer;
    public Button cancelButton;
    public ImageView shutterButton;
    public ImageView confirmButton;
    public ImageView refocusButton;
    public ImageView flashButton;
    public ImageView previewImageView;
    public RelativeLayout captureControls;
    public RelativeLayout confirmControls;
    public RotateTextView noticeTextView;
    public OverCameraView focusOverlay;
    /**
     * flashOn mirrors the torch setting; capturing is true from the shutter press until retake and
     * blocks further shots and touch focus; focusing is true from a touch until the focus callback
     * or the timeout clears it.
     */
    public boolean flashOn,capturing,focusing;
    /**
     * JPEG bytes from the last capture, written out by saveCapturedPicture and cleared on retake.
     */
    public byte[] pictureData;
    public Handler handler = new Handler();
    public Runnable focusTimeoutTask; //请求聚焦，是否超时的判定
    /**
     * Name appended to the feedback directory to form the saved image path.
     */
    public String fileName = "";
    /**
     * Only the value 1 loads the guide image into the preview image view.
     */
    public int typeId = 0;//上报文件的类别


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting ends the refocus loop whether the thread is sleeping or between calls.
        if (focusThread != null) {
            focusThread.interrupt();
            focusThread = null;
        }
        // onPause has freed the camera already; a second release does nothing.
        camera.release();
    }

    /**
     * Frees the camera for other apps and the next open, and drops the preview and overlay that
     * onResume adds again.
     */
    @Override
    public void onPause() {
        super.onPause();
        camera.release();
        previewContainer.removeAllViews();
    }

    /**
     * Background loop that asks the overlay to refocus every 3 seconds until interrupted.
     */
    public class AutoFocusThread extends Thread{
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()){
                try {
                    sleep(3000);
                    focusOverlay.doTouchFocus(camera, autoFocusCallback, null);
                } catch (InterruptedException e) {
                    // Throwing InterruptedException clears the interrupt flag, so it is set again
                    // here to make the while condition end the loop.
                    interrupt();
                }
            }
        }
    }

    /**
     * Created once by onResume, then interrupted and cleared by onDestroy.
     */
    public AutoFocusThread focusThread = null;

    /**
     * Darkening mask with a framing rectangle, sized from a 750×1334 reference design: the frame
     * is 480/750 of the screen width by 795/1334 of the given reference height.
     */
    public class FocusOverlayView extends View {

        public Paint strokePaint,maskPaint;
        public int frameWidth,frameHeight;
        public int previewHeight,screenWidth;
        public int referenceHeight;

        public FocusOverlayView(Activity context, int previewPaneHeight, int editHeight) {
            super(context);
            screenWidth = DisplayUtils.getScreenWidth(context);
            previewHeight = previewPaneHeight;
            referenceHeight = editHeight;
            // Example: a 1080-pixel screen and a 1334 reference height give a 691×795 frame, since
            // integer division drops the fraction.
            frameWidth = screenWidth*480/750;
            frameHeight = editHeight*795/1334;

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(0x000000);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(3f);
            strokePaint.setAlpha(0);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(0xff000000);
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setAlpha(170);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn for an empty frame or for one spanning the full preview height or
            // screen width.
            if (frameHeight==0 && frameWidth==0){
                return;
            }
            else if (frameHeight==previewHeight || frameWidth == screenWidth){
                return;
            }
            else {
                // Frame sides are swapped so its orientation matches the preview, portrait with
                // portrait and landscape with landscape; the swap is stored in the fields, so
                // later draws don't repeat it.
                if ((previewHeight>screenWidth && frameHeight<frameWidth)
                        || (previewHeight<screenWidth && frameHeight>frameWidth)){
                    int temp = frameHeight;
                    frameHeight = frameWidth;
                    frameWidth = temp;
                }

                int frameY = Math.abs((previewHeight - frameHeight)/2);
                int frameX = Math.abs((screenWidth - frameWidth)/2);

                // Bands use the same reference design: with a 1080 screen and a 1334 reference
                // height the top band is 230 tall and the right band 148 wide, and the bottom band
                // takes whatever height the frame and top band leave.
                int topLayerHeight = referenceHeight*230/1334;
                int topLayerWidth = screenWidth*103/750;
                int bottomLayerHeight = previewHeight - frameHeight - topLayerHeight;
                int bottomLayerWidth = screenWidth - topLayerWidth - frameWidth;
                canvas.drawRect(0,0,screenWidth,topLayerHeight,maskPaint);
                canvas.drawRect(screenWidth - topLayerWidth,topLayerHeight,screenWidth,previewHeight - topLayerHeight,maskPaint);
                canvas.drawRect(0,previewHeight - bottomLayerHeight,screenWidth,previewHeight,maskPaint);
                canvas.drawRect(0,topLayerHeight,bottomLayerWidth,frameHeight+topLayerHeight,maskPaint);
                canvas.drawRect(
                        topLayerWidth,// Left
                        topLayerHeight,// Top
                        frameWidth+topLayerWidth,// Right
                        frameHeight+topLayerHeight,// Bottom
                        strokePaint);
                canvas.save();
                super.onDraw(canvas);
            }
        }
    }

    // 收到消息1000时在预览上添加取景框遮罩
    {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1000) {
                    // Heights are read when the message is handled, so they reflect whatever
                    // layout has happened by then.
                    FocusOverlayView view = new FocusOverlayView(CameraActivity.this,previewContainer.getHeight(),previewImageView.getHeight());
                    previewContainer.addView(view);
                }
            }
        };
    }

    public final void initView() {
        cancelButton = findViewById(R.id.camera_cancel);
        previewContainer = findViewById(R.id.camera_preview);
        captureControls = findViewById(R.id.controls_preview);
        confirmControls = findViewById(R.id.controls_capture);
        shutterButton = findViewById(R.id.btn_shutter);
        refocusButton = findViewById(R.id.btn_refocus);
        confirmButton = findViewById(R.id.btn_confirm);
        flashButton = findViewById(R.id.btn_flash);
        previewImageView = findViewById(R.id.preview_image_view);


        // Button and notice labels come from StrUtils.getLanguage keys, and the notice is drawn
        // turned 90 degrees by RotateTextView.
        cancelButton.setText(StrUtils.getLanguage("btn_cancel"));
        noticeTextView = findViewById(R.id.text_notice);
        noticeTextView.setText(StrUtils.getLanguage("report_camera_notice"));
        noticeTextView.setDegrees(90);

        if (typeId ==1){
            previewImageView.setVisibility(View.VISIBLE);
            DrawableTypeRequest<Integer> requestBuilder = Glide.with(this)
                    .load(R.mipmap.camera_guide);
            // Both callbacks return false, so Glide carries on with its normal handling and puts
            // the image or error into the view itself.
            requestBuilder.listener(new RequestListener<Integer, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            });

            requestBuilder.into(previewImageView);
        }
    }

    public final void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        refocusButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.camera_cancel:
                CameraActivity.this.finish();
                break;
            case R.id.btn_shutter:
                // Ignored while a capture is pending, since takePicture may not be called again
                // until the photo is delivered and preview restarted.
                if (!this.capturing){
                    takePhoto();
                }
                break;
            case R.id.btn_flash:
                toggleFlash();
                break;
            case R.id.btn_confirm:
                saveCapturedPicture();
                break;
            case R.id.btn_refocus:
                // The refocus button restarts preview and discards the taken picture rather than
                // only refocusing.
                retakePicture();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = CameraActivity.this;
        setContentView(R.layout.activity_camera);

        //获取intent中的自定义文件名称
        fileName = getIntent().getStringExtra("fileName");
        try {
            // A missing extra gives 0.
            typeId = getIntent().getIntExtra("typeId",0);
        }
        catch (Exception e){
            typeId = 0;
        }


        initView();
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera, preview and overlay are recreated on each resume because onPause releases the
        // camera and removes both views; the overlay is added second so the FrameLayout draws it
        // above the preview.
        camera = Camera.open(0);
        CameraPreview cameraPreview = new CameraPreview(CameraActivity.this,camera);
        focusOverlay = new OverCameraView(CameraActivity.this);
        previewContainer.addView(cameraPreview);
        previewContainer.addView(focusOverlay);
        camera.startPreview();
        // setParameters throws on a focus mode the camera does not offer.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
        }
        // The null check keeps a single refocus thread across repeated resumes.
        if (focusThread == null) {
            focusThread = new AutoFocusThread();
            focusThread.start();
        }
    }

    /**
     * Starts this screen for a result; the caller receives the saved path under the imagePath
     * extra.
     */
    public static void launchForResult(Activity activity, int requestCode,String fileName,int typeId){
        Intent intent = new Intent(activity,CameraActivity.class);
        intent.putExtra("fileName",fileName);
        intent.putExtra("typeId",typeId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionCode = event.getAction();
        // Only a press starts touch focus, and only when no focus is already in progress; focusing
        // is set even when the camera is absent or busy, so in that case the timeout below is what
        // clears it.
        if (actionCode == MotionEvent.ACTION_DOWN && !this.focusing) {
            float posX = event.getX();
            float posY = event.getY();
            this.focusing = true;
            if (this.camera != null && !capturing) {
                this.focusOverlay.setTouchFoucusRect(camera, autoFocusCallback,
                        posX, posY);
            }
            /**
             * 聚焦超时后重置聚焦状态
             */
            focusTimeoutTask = new Runnable() {
                public void run() {
                    Toast.makeText(CameraActivity.this,
                            "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                    focusing = false;
                    focusOverlay.setFoucuing(false);
                    focusOverlay.disDrawTouchFocusRect();
                }
            };
            // Because of the focusing guard, a new timeout is posted only after the previous one
            // ran or was removed by the focus callback, so one field is enough to hold it.
            handler.postDelayed(focusTimeoutTask, 3000);
        }
        return super.onTouchEvent(event);
    }


    /**
     * Shared by touch focus and the refocus thread: any completed focus, successful or not, clears
     * the flag and the overlay rectangle and cancels the pending timeout.
     */
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
            focusOverlay.setFoucuing(false);
            focusOverlay.disDrawTouchFocusRect();
            handler.removeCallbacks(focusTimeoutTask);
        }
    };

    public final void toggleFlash() {
        this.flashOn = !this.flashOn;
        flashButton.setImageResource(flashOn ? R.mipmap.flash_on : R.mipmap.flash_off);
        ObjectAnimator.ofFloat(flashButton, "rotation", 120.0F, 360.0F).start();

        try {
            Camera.Parameters parameters = camera.getParameters();
            // Torch keeps the light on continuously rather than firing at capture; a camera that
            // refuses the mode throws from setParameters, which lands in the catch and shows a
            // toast.
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    public final void takePhoto() {
        // Set before takePicture so the shutter button is ignored until retake.
        this.capturing = true;
        // Only the JPEG callback is given, so data holds compressed JPEG bytes.
        camera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                captureControls.setVisibility(View.GONE);
                confirmControls.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(confirmControls, "rotation", 120.0F, 360.0F).start();
                pictureData = data;
                // Preview stays stopped until retakePicture restarts it.
                CameraActivity.this.camera.stopPreview();
            }
        });
    }

    public final void retakePicture() {
        captureControls.setVisibility(View.VISIBLE);
        confirmControls.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(captureControls, "rotation", 120.0F, 360.0F).start();
        // Preview must run again before another takePicture, and capturing is cleared only after
        // it does.
        camera.startPreview();
        pictureData = null;
        capturing = false;
        // Any pending focus is cancelled before switching to continuous picture focus where
        // supported; the final autoFocus call ignores its result.
        camera.cancelAutoFocus();
        Camera.Parameters params = camera.getParameters();
        // 自动对焦
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera camera) {
            }
        });
    }

    public final void saveCapturedPicture() {
        // Write the image in a file (in jpeg format)
        String dir_path = Configs.FEEDBACK_FILE_URL;
        // The directory from Configs is joined directly with fileName, with no separator added
        // between them.
        String imagePath = dir_path + fileName;
        File fileDir = new File(dir_path);
        // mkdirs also creates any missing parent directories.
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            fos.write(pictureData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();

                    //重新保存图片
                    Bitmap srcBitmap = BitmapFactory.decodeFile(imagePath);
                    int startX = DisplayUtils.getScreenWidth(activity)*167/750;
                    int startY = previewImageView.getHeight()*230/1334;
                    int width = DisplayUtils.getScreenWidth(activity)*480/750;
                    int height = previewImageView.getHeight()*795/1334;
                    BitmapUtils.saveBitmap(srcBitmap, imagePath);
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", imagePath);
                    this.setResult(Activity.RESULT_OK, intent);
                } catch (IOException e) {
                    // A failure while closing or re-saving returns RESULT_FIRST_USER instead.
                    setResult(Activity.RESULT_FIRST_USER);
                    e.printStackTrace();
                }
            }
            // The screen finishes in every case; if the file never opened no result was set, so
            // the caller sees the default RESULT_CANCELED.
            CameraActivity.this.finish();
        }
    }
}
