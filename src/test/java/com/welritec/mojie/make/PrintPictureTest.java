/*
 * Covers photo printing. PrintPictureActivity, started with the model JSON and a print dictionary
 * of W, H and edge, at once opens SelectPrintPictureActivity with request code 18. Choosing the
 * gallery leads to an ACTION_PICK with request 3850, and the chosen picture is cropped to (W +
 * edge) : H and written into a printer folder. Choosing a phone opens CustomUpPictureActivity,
 * which shows a QR code of an upload URL ending in a uuid and polls the server until the phone's
 * upload arrives. Robolectric only records started screens, so the tests start each one and hand
 * results back with receiveResult.
 */
package com.welritec.mojie.make;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.albinmathew.photocrop.cropoverlay.edge.Edge;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welritec.mojie.utils.StrUtils;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.vm.make.CustomUpPictureActivity;
import com.welritec.mojie.vm.make.PrintPictureActivity;
import com.welritec.mojie.vm.make.SelectPrintPictureActivity;
import com.welritec.mojie.vm.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PrintPictureTest extends MakeTestBase {
    /**
     * The print screen from the last open().
     */
    PrintPictureActivity print;

    /** Starts the print screen with its extras; it opens the picture source screen at once. */
    SelectPrintPictureActivity open() {
        return open("{\"W\":70,\"H\":150,\"edge\":10}");
    }

    SelectPrintPictureActivity open(String printDic) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintPictureActivity.class);
        i.putExtra("MODEL_EXT_BEAN", modelExtJson());
        i.putExtra("photo_print_dic", printDic);
        print = start(PrintPictureActivity.class, i).get();
        // Request code 18 is the source screen the print screen opens on start.
        return start(SelectPrintPictureActivity.class, next(print, 18)).get();
    }

    /** The screen `from` started for a result, with that request code. */
    static Intent next(Activity from, int requestCode) {
        // Takes the next recorded start for a result and checks its request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    File picture() throws Exception {
        // A 400×600 solid red PNG, used both as the gallery pick and as the phone upload.
        Bitmap b = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Whether the pixel is near the colour (printing goes through a wider colour format and PNG). */
    static boolean near(int pixel, int colour) {
        // Each channel must be within 7 of the target: a pixel (250, 3, 4) counts as red (255, 0,
        // 0).
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 8 && Math.abs(Color.green(pixel) - Color.green(colour)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding and drawing, as on a device
    public void printsAPictureFromTheGallery() throws Exception {
        SelectPrintPictureActivity select = open();
        // The print screen stores the dictionary under PHOTO_PRINT once loaded, so the test waits
        // for it to appear.
        waitFor(() -> !((String) SPUtil.get("PHOTO_PRINT", "")).isEmpty());
        assertTrue(((String) SPUtil.get("PHOTO_PRINT", "")).contains("\"edge\":10"));

        select.findViewById(R.id.tv_guide).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        // Print with no picture only toasts.
        print.findViewById(R.id.btn_print).performClick(); // nothing chosen yet
        assertEquals("Please choose a picture first", ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.btn_confirm).performClick();
        assertTrue(select.isFinishing());
        // receiveResult finds the request code from the recorded start whose intent names the same
        // screen, so the source screen's result reaches the print screen as request 18.
        shadowOf(print).receiveResult(new Intent(print, SelectPrintPictureActivity.class), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent pick = next(print, 3850);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(print).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Once a picture is loaded the library placeholder is hidden.
        assertEquals(View.GONE, print.findViewById(R.id.ll_photo_library).getVisibility());

        print.findViewById(R.id.btn_print).performClick();
        File saved = new File(print.getFilesDir(), "temp_photo.jpg");
        // The crop is saved as temp_photo.jpg only after printing succeeds, so its size marks the
        // end of the print.
        waitFor(() -> saved.length() > 0); // the printer reported success, the crop is kept
        File printer = new File(print.getFilesDir(), "printer");
        assertEquals(1, printer.list().length);
        // Expected ratio is (70 + 10) / 150 ≈ 0.533 within 0.02. Across the width the picture
        // takes 0 to 70/80 and the strip the rest, so x at 35/80 lies in the picture and x at
        // 75/80 in the strip.
        Bitmap printed = BitmapFactory.decodeFile(printer.listFiles()[0].getPath());
        // the crop frame is W:H with the edge strip beside it: (70 + 10) : 150
        assertEquals(80.0 / 150, (double) printed.getWidth() / printed.getHeight(), 0.02);
        // the chosen (red) picture fills the crop, the frame's placeholder (merge_pay_bg) the strip beside it
        assertTrue(near(printed.getPixel(printed.getWidth() * 35 / 80, printed.getHeight() / 2), Color.RED));
        assertTrue(near(printed.getPixel(printed.getWidth() * 75 / 80, printed.getHeight() / 2), Color.rgb(0x1E, 0x88, 0xE5)));

        print.findViewById(R.id.im_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(print).getResultCode());
        // The result handed back is the saved crop's path.
        assertEquals(saved.getPath(), shadowOf(print).getResultIntent().getStringExtra("image-path"));
    }

    @Test
    public void aModelWiderThanTheViewFillsItsWidth() {
        // W 500 by H 50 is wider than the overlay's shape, so the crop frame takes the full
        // overlay width.
        open("{\"W\":500,\"H\":50,\"edge\":10}");
        // Idling lets layout run so the crop edges have coordinates.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Edge.LEFT.getCoordinate(), 0.5); // no side gap
        // The right edge sits at the overlay's full width.
        assertEquals(print.findViewById(R.id.crop_overlay).getWidth(), Edge.RIGHT.getCoordinate(), 0.5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoIsShownTurnedAsItsExifSays() throws Exception {
        SelectPrintPictureActivity select = open();
        select.findViewById(R.id.btn_confirm).performClick();
        shadowOf(print).receiveResult(new Intent(print, SelectPrintPictureActivity.class), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upright.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 400×600 JPEG tagged as turned 90°, so a shown width of 600 proves the screen
            // applied the tag.
            Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(print).receiveResult(next(print, 3850), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) print.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
    }

    /** Reads the QR code the screen shows, as the phone's camera would. */
    static String readQr(ImageView view) throws Exception {
        // The QR bitmap's pixels are decoded with ZXing as a camera would see them.
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        LuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The upload page on the phone posts the picture with the uuid from the QR code. */
    void uploadFromPhone(String uuid) throws Exception {
        // The same multipart form the phone's page posts: the uuid from the code and the picture
        // file.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("file", "holiday.png", RequestBody.create(MediaType.parse("image/png"), picture()))
                .build();
        // Sent with a fresh OkHttpClient straight to the test server, outside the app.
        Request request = new Request.Builder().url(server.baseUrl() + "xcx/advance_cut/custom_upload").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"code\":200"));
        }
    }

    @Test
    public void printsAPictureUploadedFromAPhone() throws Exception {
        SelectPrintPictureActivity select = open();
        select.findViewById(R.id.btn_img).performClick();
        CustomUpPictureActivity upload = start(CustomUpPictureActivity.class, next(select, 18)).get();
        String page = readQr(upload.findViewById(R.id.btn_img));
        // The code's text is the upload page URL followed by the uuid, so the uuid is what follows
        // that prefix.
        assertTrue(page.startsWith(StrUtils.getPrintUpFileUrl()));

        // 3.5 s of looper time lets at least one poll run; with nothing uploaded the screen stays
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // polled: nothing uploaded yet
        settle();
        assertFalse(upload.isFinishing());

        uploadFromPhone(page.substring(StrUtils.getPrintUpFileUrl().length()));
        // The next poll finds the upload and the screen finishes with the picture's url.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        waitFor(upload::isFinishing);
        String url = shadowOf(upload).getResultIntent().getStringExtra("url");
        assertTrue(url.contains("holiday.png"));

        // Results are chained back by hand: upload screen to source screen, then source screen to
        // print screen.
        shadowOf(select).receiveResult(new Intent(select, CustomUpPictureActivity.class), shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertTrue(select.isFinishing());
        shadowOf(print).receiveResult(new Intent(print, SelectPrintPictureActivity.class), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> print.findViewById(R.id.ll_photo_library).getVisibility() == View.GONE);
        assertNotNull(((ImageView) print.findViewById(R.id.iv_photo)).getDrawable());
    }

    @Test
    public void aClosedUploadScreenTakesNoLateAnswer() throws Exception {
        SelectPrintPictureActivity select = open();
        select.findViewById(R.id.btn_img).performClick();
        ActivityController<CustomUpPictureActivity> screen = start(CustomUpPictureActivity.class, next(select, 18));
        CustomUpPictureActivity upload = screen.get();
        // The upload exists before the screen's next poll, so that poll would find it.
        uploadFromPhone(upload.uuid);
        // Holding the store's lock keeps the poll's answer back until Back has cancelled the
        // screen and it is destroyed.
        synchronized (server.store()) { // the answer to the next poll is still on its way
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            upload.findViewById(R.id.r_back).performClick();
            screen.pause().stop().destroy();
        }
        // The late answer now arrives; the screen must still report RESULT_CANCELED with no result
        // intent.
        settle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
        assertNull(shadowOf(upload).getResultIntent());
    }
}
