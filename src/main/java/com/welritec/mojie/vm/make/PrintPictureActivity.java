/*
 * Lets the user choose a picture, either from a selection screen or the gallery, and shows it in a
 * zoomable photo view under a crop overlay sized to the print model's aspect ratio. It then prints
 * the crop placed next to a bundled background image and, after a successful print, saves the crop
 * to a file in app storage. initData parses two JSON extras, sizes the overlay once layout is
 * measured, and starts the selection screen with request 18. Its result leads either to the
 * gallery (request 3850) or to a Glide download, and both paths end in loadImageIntoView. The
 * print button opens a connect dialog whose message 1057 triggers printCutPicture, and the print
 * callback saves the crop. Finishing returns the saved path as "image-path".
 */
package com.welritec.mojie.vm.make;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albinmathew.photocrop.cropoverlay.CropOverlayView;
import com.albinmathew.photocrop.cropoverlay.edge.Edge;
import com.albinmathew.photocrop.photoview.PhotoView;
import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.model.dao.ModePrintDicBean;
import com.welritec.mojie.model.dao.ModelExtBean;
import com.welritec.mojie.utils.DialogUtils;
import com.welritec.mojie.utils.NetworkUtil;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyButton;
import com.welritec.mojie.vm.WebActivity;
import com.print.app.device.printer.PicturePrinter;
import com.print.app.device.printer.PrinterConnectDialog;
import com.print.app.dialog.LoadDialog;
import com.print.app.dialog.PhotoDialog;
import com.print.app.dialog.PrintDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.albinmathew.photocrop.cropoverlay.utils.ImageViewUtil;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;

import app.media.file.util.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PrintPictureActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImFinish;
    private AutoFitTextView mTvTitle;
    private TextView mTvModelName;
    private TextView mTvModelType;
    private TextView mTvModelErr;
    private ImageView mImgModel;
    private AutoFitTextView mTvConnect;
    private AutoFitTextView mTvImgLibrary;
    private Handler mHandler;
    private MyButton mBtnPrint;
    private ImageView mImgRemove;
    private LinearLayout mLlPhotoLibrary;
    private Context mContext;
    /**
     * These four dialog fields are dismissed and cleared in onDestroy if they are still set.
     */
    private LoadDialog loadDialog = null;
    private PhotoDialog photoDialog = null;
    /**
     * Gates the print button; it is set after a picture loads into the view and cleared by the
     * remove button.
     */
    private boolean hasPhoto = false;
    private ModePrintDicBean mDic;
    private PrintDialog printDialog = null;
    private PhotoView mImageView;
    private ModelExtBean mModelExtBean;
    private CropOverlayView mCropOverlayView;

    /**
     * Path of the temp file that the crop is written to, and the value returned as "image-path";
     * it stays null until a picture has been loaded.
     */
    private String picUrl;
    /**
     * Fit scale worked out in loadImageIntoView; the zoom limits are multiples of it.
     */
    private float scaleX = 1.0F;
    /**
     * Destination of the saved crop, built from picUrl; saveBitmapToUri writes nothing while it is
     * null.
     */
    private Uri mSaveUri = null;
    /**
     * Source picture as a file URI; both decoding and the EXIF rotation lookup read from it.
     */
    private Uri uri = null;
    /**
     * Longest side allowed before decodeSampledBitmap starts sampling; initView raises it to the
     * screen's longer side when that exceeds 1024.
     */
    private int maxImageSize = 1024;
    private final Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.PNG;
    private PrinterConnectDialog connectDialog;
    /**
     * Reassigned by ensureTempFile at the start of every activity result, so both load paths can
     * rely on it.
     */
    private File temp;
    /**
     * Set only by the printer's success callback; it makes the back key and a cancelled selection
     * screen return a result instead of simply closing.
     */
    private boolean isPrintSuccess = false;

    @Override
    public int setLayoutId() {
        return R.layout.activity_print_picture;
    }

    @Override
    public void initView() {
        mContext = this;
        mImFinish = findViewById(R.id.im_finish);
        mTvTitle = findViewById(R.id.tv_title);
        mImageView = findViewById(R.id.iv_photo);
        mCropOverlayView = findViewById(R.id.crop_overlay);
        mTvModelName = findViewById(R.id.tv_model_name);
        mTvModelType = findViewById(R.id.tv_model_type);
        mBtnPrint = findViewById(R.id.btn_print);
        mTvModelErr = findViewById(R.id.tv_model_err);
        mTvConnect = findViewById(R.id.tv_connect);
        mTvImgLibrary = findViewById(R.id.tv_img_library);
        mImgRemove = findViewById(R.id.img_remove);
        mLlPhotoLibrary = findViewById(R.id.ll_photo_library);
        mImgModel = findViewById(R.id.img_model);
        mHandler = new PrintHandler(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, a 1080x2340 screen gives 2340 and a 720x1280 screen gives 1280, while a
        // smaller screen keeps 1024.
        maxImageSize = Math.max(1024, Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    @Override
    public void initData() {
        mTvTitle.setText(StrUtils.getLanguage("picture_mode"));

        String modelExt = getIntent().getStringExtra("MODEL_EXT_BEAN");
        // The model extra is used below without a null check, so callers must pass valid JSON
        // under this key.
        mModelExtBean = new Gson().fromJson(modelExt, ModelExtBean.class);

        String dic = getIntent().getStringExtra("photo_print_dic");
        mDic = new Gson().fromJson(dic, ModePrintDicBean.class);

        mTvModelName.setText(mModelExtBean.getModel_name() != null ? mModelExtBean.getModel_name() : "");
        mTvModelType.setText(StrUtils.getLanguage("model_type_" + mModelExtBean.getExt_type()));
        mTvModelErr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The delayed message goes to PrintHandler, which calls onInitDelayed.
        mHandler.sendEmptyMessageDelayed(1058, 40);

        // The photo print dictionary is fetched only when no cached copy is stored in preferences.
        if (TextUtils.isEmpty((String) SPUtil.get("PHOTO_PRINT", ""))) {
            getPhotoPrintDic();
        }

        // The selection screen opens right away, with the same two JSON extras; its answer arrives
        // in onActivityResult under request 18.
        Intent intent = new Intent(this, SelectPrintPictureActivity.class);
        intent.putExtra("MODEL_EXT_BEAN", modelExt);
        intent.putExtra("photo_print_dic", dic);
        startActivityForResult(intent, 18);

        showPrinterConnectedState();

        // Runs on each global layout pass, so the overlay is recomputed whenever the view is
        // measured again.
        mCropOverlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 100 pixels are kept out of the height; 50 of them become the top offset passed
                // to the overlay below.
                int fitHeight = mCropOverlayView.getMeasuredHeight() - 100;
                int viewWidth = mCropOverlayView.getMeasuredWidth();
                if (mDic != null) {
                    // height before it may be replaced below
                    double originHeight = fitHeight;
                    // Fits the print aspect W:H into the available height. For example, with a
                    // height of 1500 and W=50, H=80, newWidth is 937. If that would not fit the
                    // view width, the box is refitted to the width instead. With W=100, H=50 and a
                    // width of 1080, newWidth becomes 1080 and fitHeight becomes 540.
                    int newWidth = (int) (mDic.getW() * originHeight / Double.valueOf(mDic.getH()));

                    if (newWidth >= viewWidth) {
                        fitHeight = (int) (mDic.getH() * (double) viewWidth / Double.valueOf(mDic.getW()));
                        newWidth = viewWidth;
                    }

                    String imgUrl = mModelExtBean.getPlt_img();
                    // The text after the first comma of plt_img is decoded as Base64, so the
                    // string must contain a comma or this index throws.
                    String pltImg = imgUrl.split(",")[1];
                    Bitmap bmp = BitmapFactory.decodeByteArray(Base64.decode(pltImg, Base64.DEFAULT), 0, Base64.decode(pltImg, Base64.DEFAULT).length);

                    // Pixels per print unit on screen; plt_x and plt_y are converted with it.
                    // Because fitHeight may have been replaced by the width above, this scale follows
                    // whichever side limited the fit.
                    double scale = (float) fitHeight / (float) mDic.getH();
                    // plt_x and plt_y are converted from print units to screen pixels. With a
                    // scale of 18.75 and plt_x of 40, viewX is 750.
                    double viewX = scale * mModelExtBean.getPlt_x();
                    double viewY = scale * mModelExtBean.getPlt_y();

                    // Horizontal margin that centres the fitted box; a width of 1080 with newWidth
                    // 937 gives 71.
                    int distance = (int) ((viewWidth - newWidth) / 2.0f);
                    mCropOverlayView.g(mDic.getW(), mDic.getEdge());
                    // Centres a block of viewX by viewY inside the view and shifts it down by the
                    // 50-pixel top offset; with width 1080 and viewX 750, the first value is 165.
                    mCropOverlayView.h(
                            (float) (viewWidth - viewX) / 2.0f,
                            (float) (originHeight - viewY) / 2.0f + 50
                    );
                    // The last argument is the ratio of the on-screen plt width to the decoded
                    // bitmap's width.
                    mCropOverlayView.setmMarginSideTop(distance, 50, bmp, (float) (viewX / bmp.getWidth()));
                }
            }
        });
    }

    @Override
    public void initListener() {
        mImFinish.setOnClickListener(this);
        mLlPhotoLibrary.setOnClickListener(this);
        mTvModelErr.setOnClickListener(this);
        mTvImgLibrary.setOnClickListener(this);
        mImgModel.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mImgRemove.setOnClickListener(this);
    }

    /**
     * ensureTempFile runs first so that temp is set before either branch builds picUrl from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ensureTempFile();

        switch (requestCode) {
            case 18:
                // A cancel from the selection screen closes the activity, unless a print has
                // already succeeded, in which case the saved path is returned.
                if (resultCode == RESULT_CANCELED) { //打完之后返回的
                    if (isPrintSuccess) {
                        returnResult();
                        return;
                    }
                    finish();
                } else if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // This local shadows the picUrl field; the field is set only after the
                        // image has loaded.
                        String picUrl = data.getStringExtra("url");

                        if (!TextUtils.isEmpty(picUrl)) {
                            // "open" is a sentinel asking for the gallery rather than a URL to
                            // download.
                            if ("open".equals(picUrl)) {
                                pickImage();
                                return;
                            }
                            loadRemoteImage(picUrl);
                        }
                    }
                }
                break;
            // A cancelled gallery pick, or one with no data, skips the break inside the if and
            // reaches finish, closing the activity.
            case 3850://导入图片
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri selectedImage = data.getData();
                        // The content URI is resolved to a file path, and uri is rebuilt from that
                        // file so that getExifRotation can read it by path.
                        String path = FileUtils.getPath(mContext, selectedImage);
                        // picUrl points at the temp file, the place the crop will be written, and
                        // not at the source picture.
                        picUrl = temp.getPath();
                        mSaveUri = Utils.getImageUri(picUrl);
                        uri = Uri.fromFile(new File(path));
                        loadImageIntoView();
                        hasPhoto = true;
                        ensurePhotoPrintDicLoaded();
                        mLlPhotoLibrary.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                finish();
                break;
        }
    }

    /**
     * Closes a stream and ignores nulls and any error thrown by close, so it can sit in a finally
     * block.
     */
    public void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (final Throwable ignored) {
            /* do nothing */
        }
    }

    //检查有没有文件，没有创建一个
    private void ensureTempFile() {
        // The file name is fixed, so each saved crop overwrites the previous one.
        temp = new File(getFilesDir(), "temp_photo.jpg");
        if (!temp.exists()) {
            try {
                temp.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadRemoteImage(final String picUrl) {
        // Glide downloads the URL to a cached file, and that file becomes the source picture.
        Glide.with(this).load(picUrl).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
                // The load steps touch views, so they are moved onto the main thread.
                runOnUiThread(() -> {
                    PrintPictureActivity.this.picUrl = temp.getPath();
                    mSaveUri = Utils.getImageUri(PrintPictureActivity.this.picUrl);

                    //输入源
                    uri = Uri.fromFile(resource);//直接拿到文件
                    loadImageIntoView();
                    hasPhoto = true;
                    ensurePhotoPrintDicLoaded();
                    mLlPhotoLibrary.setVisibility(View.GONE);

                });
            }
        });
    }

    /**
     * Decodes in two passes: the first reads only the dimensions and the second decodes with a
     * power-of-two sample size. The stream is reopened because the first pass consumed it. Returns
     * null on an IOException.
     */
    private Bitmap decodeSampledBitmap(Uri selectedImage) {
        InputStream stream = null;
        int scale = 1;
        Bitmap bitmap = null;

        try {
            stream = getContentResolver().openInputStream(selectedImage);

            // Decode image size only
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, boundsOptions);
            stream.close();

            if (boundsOptions.outHeight > maxImageSize || boundsOptions.outWidth > maxImageSize) {
                // The exponent is the rounded number of halvings from the longest side down to
                // maxImageSize. For a 4000x3000 picture and a limit of 1280, log(0.32)/log(0.5) is
                // about 1.64, which rounds to 2, so the scale is 4 and the picture decodes at
                // 1000x750.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(maxImageSize / (double) Math.max(boundsOptions.outHeight, boundsOptions.outWidth)) / Math.log(0.5)));
            }
            // Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;

            stream = getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(stream, null, sampleOptions);
            stream.close();
            return rotateBitmapByExif(bitmap);

        } catch (IOException e) {

        }
        return null;
    }

    /**
     * Maps the EXIF orientation tag to degrees, giving 90, 180 or 270, or 0 for any other value.
     * The URI's path is opened as a plain file, which suits the file URIs built in this class. Any
     * exception is printed and yields 0.
     */
    public static int getExifRotation(Context context, Uri uri) {
        int orientation = 0;
        try {
            context.getContentResolver().notifyChange(uri, null);
            ExifInterface exif = new ExifInterface(uri.getPath());
            int documentOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (documentOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }

    private Bitmap rotateBitmapByExif(Bitmap original) {
        try {
            // The orientation is read from uri, the picture that was decoded. Any failure there
            // yields 0, which returns the bitmap unrotated.
            if (getExifRotation(this, uri) == 0) {
                return original;
            }
            Matrix matrix = new Matrix();
            // The EXIF data is read a second time here to get the angle.
            matrix.postRotate(getExifRotation(this, uri));
            return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading EXIF or rotating throws, in which case the caller receives
        // null.
        return null;
    }

    /**
     * 裁剪图片
     */
    public Bitmap cropBitmapFromView() {
        Bitmap source = captureView();

        Rect imageRect = ImageViewUtil.getBitmapRectCenterInside(source, mImageView);
        float scaleWidth = (float) (source.getWidth()) / imageRect.width();
        float scaleHeight = (float) (source.getHeight()) / imageRect.height();
        int cropLeft = (int) ((Edge.LEFT.getCoordinate() - imageRect.left) * scaleWidth);
        int cropTop = (int) ((Edge.TOP.getCoordinate() - imageRect.top) * scaleHeight);
        int cropWidth = (int) (Edge.getWidth() * scaleWidth);
        int cropHeight = (int) (Edge.getHeight() * scaleHeight);

        // Bitmap.createBitmap throws if the crop rectangle reaches outside the captured bitmap.
        return Bitmap.createBitmap(source, cropLeft, cropTop, cropWidth, cropHeight);
    }

    //View 转 bitmap

    private Bitmap captureView() {
        // Uses a bitmap the size of the view, filled with white so that uncovered areas come out
        // white in the crop.
        Bitmap bitmap = Bitmap.createBitmap(
                getResources().getDisplayMetrics(),
                mImageView.getWidth(), mImageView.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        canvas.setDensity(bitmap.getDensity() * 3);

        mImageView.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the source and picks a scale that makes the picture's shorter side one pixel larger
     * than the crop box's matching side, so the box starts fully covered. For example, a 1000x750
     * landscape picture with a box height of 600 gives 601/750, about 0.80.
     */
    private void loadImageIntoView() {
        Bitmap bitmap = decodeSampledBitmap(uri);

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();

        float height = Edge.getHeight();
        float width = Edge.getWidth();

        if (intrinsicHeight <= intrinsicWidth) {
            scaleX = (height + 1) / intrinsicHeight;
        } else if (intrinsicWidth < intrinsicHeight) {
            scaleX = (width + 1) / intrinsicWidth;
        }

        mImageView.setMaximumScale(scaleX * 3);
        mImageView.setMediumScale(scaleX * 2);
        // The maximum and medium zoom are three and two times the fit scale, while the near-zero
        // minimum leaves zooming out almost unlimited.
        mImageView.setMinimumScale(scaleX * 0.0001f);

        mImageView.setImageDrawable(drawable);

        mImageView.setScale(scaleX);
    }

    /**
     * Returns picUrl as "image-path"; it is null if no picture was ever loaded.
     */
    public void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("image-path", picUrl);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Builds one bitmap as wide as the overlay's image rectangle plus its right rectangle, and as
     * tall as the image rectangle. The crop is stretched to fill the left part, and the background
     * drawable is drawn to the right of it. Nothing happens if the overlay or either rectangle is
     * missing.
     */
    private void printCutPicture() {
        if (mCropOverlayView != null && mCropOverlayView.getmRightRect() != null && mCropOverlayView.getCurrImgeRect() != null) {

            RectF leftRect = mCropOverlayView.getCurrImgeRect();
            RectF rightRect = mCropOverlayView.getmRightRect();

            Bitmap.Config config = Bitmap.Config.ARGB_8888;

            if (Build.VERSION.SDK_INT >= 26) {
                // On API 26 and above the composite uses 16-bit float channels.
                config = Bitmap.Config.RGBA_F16;
            }
//          超清
            Bitmap result = Bitmap.createBitmap(
                    getResources().getDisplayMetrics(),
                    (int) (leftRect.width() + rightRect.width()),
                    (int) (leftRect.height()),
                    config
            );

            Canvas canvas = new Canvas(result);
            canvas.setDensity(result.getDensity() * 3);
            canvas.drawColor(Color.WHITE);

            Bitmap croppedImage = cropBitmapFromView();
            Bitmap printPic = BitmapFactory.decodeResource(getResources(), R.drawable.merge_pay_bg);
            Matrix matrix = new Matrix();
            Paint paint = new Paint();

            //先绘制左边本身
            matrix.setScale(leftRect.width() / croppedImage.getWidth(), leftRect.height() / croppedImage.getHeight());
            canvas.drawBitmap(croppedImage, matrix, paint);

            //再绘制右边 按照最大的比例进行等比例缩放
            float scale = Math.max(rightRect.width() / printPic.getWidth(), rightRect.height() / printPic.getHeight());
            matrix.reset();

            //右移 宽度
            matrix.setTranslate(leftRect.width(), 0);
            // Because preScale comes after setTranslate, the image is scaled first and then
            // shifted, so it starts exactly at the left part's width.
            matrix.preScale(scale, scale);

            canvas.drawBitmap(printPic, matrix, paint);
            //先生成图片

            PicturePrinter printer = new PicturePrinter(mContext);
            printer.setThresholdAlgorithm(1);
            printer.setOrientationAlgorithm(2);
            isPrintSuccess = false;
            // The print size is the model's W plus edge by H, in the dictionary's units. The flag
            // is reset first so that only this print's success counts.
            printer.print((float) mDic.getW() + (float) mDic.getEdge(), (float) mDic.getH(), "cut" + System.currentTimeMillis(), result, new PicturePrinter.Callback() {
                        @Override
                        public void onSuccess() {
                            isPrintSuccess = true;
                            // The callback saves a fresh crop of the view, not the composite with
                            // the background.
                            saveBitmapOnUiThread();
                        }
                    }
            );
        }
    }

    /**
     * Writes a new crop of the view as PNG to mSaveUri. The quality argument of 100 has no effect
     * for PNG. Returns false when there is no destination or the stream cannot be opened. The
     * bitmap is recycled only on the paths that return true.
     */
    private boolean saveBitmapToUri() {
        Bitmap croppedImage = cropBitmapFromView();
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                if (outputStream != null) {
                    croppedImage.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(outputStream);
            }
            croppedImage.recycle();
            return true;
        }
        return false;
    }

    private void saveBitmapOnUiThread() {
        // Saving draws the photo view into a bitmap, so it is posted to the main thread whatever
        // thread the print callback used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveBitmapToUri();
            }
        });
    }

    private void pickImage() {
        // Opens the gallery picker limited to images; the choice returns under request 3850.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 3850);
    }

    private void showPrinterConnectedState() {
        mBtnPrint.setBackgroundResource(R.drawable.shad_packet_items);
        mTvConnect.setText(StrUtils.getLanguage("connect_to_printer_success"));
        mTvConnect.setTextColor(getResources().getColor(R.color.c57AE6A));
        mTvImgLibrary.setText(StrUtils.getLanguage("disconnect_to_printer"));
        mTvImgLibrary.setBackgroundResource(R.drawable.corner_bg_4);
        mTvImgLibrary.setTextColor(getResources().getColor(R.color.c333333));
        mLlPhotoLibrary.setVisibility(View.VISIBLE);
    }

    private void ensurePhotoPrintDicLoaded() {
        // Uses the same cache check as initData, so a fetch that failed earlier is retried on the
        // next picture load.
        if (TextUtils.isEmpty((String) SPUtil.get("PHOTO_PRINT", ""))) {
            getPhotoPrintDic();
        }
    }

    //获取照片打印字典
    private void getPhotoPrintDic() {
        HashMap<String, Object> map = new HashMap<>();
        // Posts an empty parameter map. On code 200, the photo_print_dic entry is cached as a JSON
        // string in preferences; failures leave the cache empty.
        RetrofitRequest.sendPostXcxAsynRequest("xcx/dic/get", map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult baseResult) {
                if (baseResult.getCode() == 200 && baseResult.getData().has("photo_print_dic")) {
                    SPUtil.put("PHOTO_PRINT", baseResult.getData().get("photo_print_dic").toString());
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

    private void openPrintRoleWeb() {
        WebActivity.launch(this, StrUtils.getPrintRoleFileUrl());
    }

    private void onInitDelayed() {
    }

    private void showConnectingDialog() {
        // A new dialog is created on each print tap. Its handler starts the print when message
        // 1057 arrives and leaves every other message unhandled.
        connectDialog = new PrinterConnectDialog(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (1057 == msg.what) {
                    printCutPicture();
                    return true;
                }
                return false;
            }
        }));
        connectDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_finish: {
                // The close icon goes through returnResult, so it reports RESULT_OK even when
                // nothing was printed.
                returnResult();
            }
            break;
            case R.id.ll_photo_library: {
                // The gallery opens here only when the permission check returns true; otherwise
                // the picker is opened later from onRequestPermissionsResult.
                if (PermissionUtils.storagePermission(this)) {
                    pickImage();
                }
            }
            break;
            case R.id.tv_img_library: {
                // A repeated tap within the fastClick window is dropped.
                if (Utils.fastClick(mContext, R.id.tv_img_library)) {
                    return;
                }
                if (!NetworkUtil.isWifi(mContext)) {
                    ToastUtils.showMessageByKey(mContext, "please_connect_wifi");
                    break;
                }
                showPrinterConnectedState();
            }
            break;
            case R.id.tv_model_err: {
                openPrintRoleWeb();
            }
            break;
            case R.id.btn_print: {
                if (hasPhoto) {
                    showConnectingDialog();
                } else {
                    ToastUtils.showMessageByKey(mContext, "please_upload_photo_first");
                }
            }
            break;
            case R.id.img_remove: {
                // Only the flag and the panels change; the picture stays in the view, but printing
                // is blocked until another one is loaded.
                mLlPhotoLibrary.setVisibility(View.VISIBLE);
                hasPhoto = false;
                mImgRemove.setVisibility(View.GONE);
            }
            break;
            case R.id.img_model: {
                mCropOverlayView.f();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // After a successful print, the back key returns the saved path instead of closing
        // normally.
        if (KeyEvent.KEYCODE_BACK == keyCode && isPrintSuccess) {
            returnResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request 1002 opens the gallery if the first permission was granted, and shows a
            // toast otherwise.
            case 1002:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    pickImage();
                } else {
                    Toast.makeText(PrintPictureActivity.this, StrUtils.getLanguage("apply_file_permission"), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending handler messages such as the delayed 1058, so none are handled after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
        if (photoDialog != null) {
            photoDialog.dismiss();
            photoDialog = null;
        }
        if (printDialog != null) {
            printDialog.dismiss();
            printDialog = null;
        }
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
    }

    /**
     * Inner class, so its cases read and write the activity's fields and call its methods
     * directly. 1058 runs the delayed init, 1060 and 1059 clear the photo dialog, 1060 also
     * refreshes the printer views, and 1063 shows a printing progress dialog.
     */
    public class PrintHandler extends Handler {

        public PrintHandler(PrintPictureActivity activity) {
            new WeakReference<PrintPictureActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1058: {
                    onInitDelayed();
                }
                break;
                case 1060: {
                    // For 1060 the message object must be an Integer; any other type or null
                    // throws here.
                    int code = (int) msg.obj;
                    photoDialog = null;
                    showPrinterConnectedState();
                }
                break;
                case 1063: {
                    DialogUtils.showPregressDialog(mContext, StrUtils.getLanguage("printing_picture"));
                }
                break;
                case 1059:
                    photoDialog = null;
                    break;
            }
        }
    }
}
