/*
 * Lets the user write a tip for the venue whose id arrives as the "vid" int extra, with an
 * optional photo picked from the gallery or taken with the camera and then cropped to a square.
 * Every edit of the text is saved to the "tipcontent" cache. The post button runs checkSubmit,
 * which validates on the UI thread and hands the upload to a worker thread in submitInfo. Both
 * paths report back as message codes through one Handler, which hides the progress dialog and
 * shows a toast; on success it also clears the cache and closes the screen. The photo path chains
 * startActivityForResult calls: pick or capture, then crop, then keep the returned bitmap in photo
 * for the next post.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.util.DateUtil;

import java.io.File;

public class WriteTipActivity extends Activity {

    private EditText tip_edit;
    private ImageView image_venue_avatar;
    private ProgressDialog pd;
    private LinearLayout loading_sync;

    private Button tip_post_button;

    /**
     * Venue id from the launching intent; it stays 0 when the extra is missing, and checkSubmit
     * treats 0 as missing information.
     */
    private int vid;
    private String uid;
    private String sessionId;
    private String tipContent;
    /**
     * Encoded form of photo. It is reset to null before each submit and filled on the worker
     * thread just before the upload, so it stays null when no photo was chosen or encoding throws.
     */
    private byte[] photoByte;

    /**
     * File the camera app is told to write to; it must still be set when the camera returns,
     * because onActivityResult opens it again for cropping.
     */
    private File tempfile;

    /**
     * Bitmap from the last crop result, shown in the avatar view and encoded when the tip is
     * posted.
     */
    private Bitmap photo;

    private TutuApplication tutuApp;

    /**
     * Message codes for handler; the send codes share one number space with the int WSVenue.addTip
     * returns, which is posted unchanged.
     */
    private static final int SEND_OK = 1;
    private static final int SEND_ERROR = 0;
    private static final int SEND_NOINFO = 2;
    private static final int SEND_NET_ERROR = 3;
    private static final int LOAD_SYNCSETTING_OK = 4;
    private static final int LOAD_SYNCSETTING_ERROR = 5;
    private static final int SEND_INFO_ERROR = 6;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * gallery, camera and crop results apart.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_tip);
        tutuApp = (TutuApplication) getApplication();

        findView();

        initData();
    }

    private void findView() {
        image_venue_avatar = (ImageView) findViewById(R.id.image_venue_avatar);
        tip_edit = (EditText) findViewById(R.id.tip_edit);
        tip_edit.addTextChangedListener(editWatcher);
        tip_post_button = (Button) findViewById(R.id.tip_post_button);
        loading_sync = (LinearLayout) findViewById(R.id.loading_sync);
        image_venue_avatar.setOnClickListener(new upPhotoListener());
        tip_post_button.setOnClickListener(postListener);
    }

    /**
     * If the intent has no extras, getExtras() returns null and the caught exception leaves vid at
     * 0. The window opens with the keyboard shown and resizes around it rather than being covered
     * by it.
     */
    private void initData() {
        try {
            vid = this.getIntent().getExtras().getInt("vid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initSyncSetting() {
        loading_sync.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread and copies the text and the current user's uid and session id into
     * fields that the worker thread reads later. Empty text, vid 0 or an empty uid or session id
     * gives SEND_NOINFO; text that WSVenue.checkPostInfo rejects gives SEND_INFO_ERROR; only input
     * that passes both reaches submitInfo. The error paths also go through the handler, so one
     * place shows every toast.
     */
    private void checkSubmit() {
        tipContent = tip_edit.getText().toString();
        uid = tutuApp.getCurrentUser().getUid();
        sessionId = tutuApp.getCurrentUser().getSessionid();
        // Reset here so that if encoding throws on the worker thread, the post goes out without a
        // photo instead of reusing bytes from an earlier attempt.
        photoByte = null;
        if (vid == 0 || "".equals(tipContent) || "".equals(uid)
                || "".equals(sessionId)) {
            // info not enough
            handler.sendEmptyMessage(SEND_NOINFO);
        } else if (WSVenue.checkPostInfo(tipContent)) {
            submitInfo();
        } else {
            // info not correct
            handler.sendEmptyMessage(SEND_INFO_ERROR);
        }
    }

    /*
     * Sends the tip in a background thread and reports the result to the handler
     */
    private void submitInfo() {
        // Shown before the thread starts; handleMessage dismisses it when any result code arrives.
        this.showLoading();
        Thread submitThread = new Thread() {
            int callbackId;

            @Override
            public void run() {
                try {
                    // A post without a photo is allowed: any exception while encoding is ignored
                    // and photoByte keeps the null set in checkSubmit.
                    photoByte = DataUtil.BitmapToBytes(photo);
                } catch (Exception e1) {
                }

                try {
                    // The returned int becomes the message code as it is; for example 1 reaches
                    // the SEND_OK branch, and a code matching no case only hides the dialog.
                    callbackId = WSVenue.addTip(sessionId, uid, vid, tipContent,
                            photoByte, 0);
                    handler.sendEmptyMessage(callbackId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SEND_ERROR);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SEND_ERROR);
                }
            }
        };
        submitThread.start();
    }

    private OnClickListener postListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            checkSubmit();

        }
    };

    /**
     * Created as a field while the activity is built on the UI thread, so handleMessage runs there
     * and may touch views, show toasts and call finish. Every message hides the progress dialog
     * first.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            switch (msg.what) {
            case SEND_OK:
                toastMsg(R.string.text_send_ok);
                // The cached draft is cleared only after a successful send; on every error path it
                // is kept.
                ActivityUtil.setCache("tipcontent", "");
                finish();
                break;
            case SEND_ERROR:
                toastMsg(R.string.text_send_error);
                break;
            // A network error shows the same text as SEND_ERROR.
            case SEND_NET_ERROR:
                toastMsg(R.string.text_send_error);
                break;
            case SEND_NOINFO:
                toastMsg(R.string.text_send_noinfo);
                break;
            case LOAD_SYNCSETTING_OK:
                loading_sync.setVisibility(View.GONE);
                break;
            case LOAD_SYNCSETTING_ERROR:
                toastMsg(R.string.text_load_sync_error);
                break;
            case SEND_INFO_ERROR:
                toastMsg(R.string.text_send_info_error);
                break;
            }
            super.handleMessage(msg);
        }
    };

    private TextWatcher editWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 进行缓存
            String tipText = tip_edit.getText().toString();
            // The whole text is saved after every change, so the cache always holds the latest
            // draft, including an empty string when the field is cleared.
            ActivityUtil.setCache("tipcontent", tipText);
        }
    };

    /**
     * Offers the two items of R.array.uploadway: index 0 opens the gallery picker and index 1
     * starts the camera.
     */
    private class upPhotoListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // 选择上传方式
            new AlertDialog.Builder(WriteTipActivity.this)
                    .setTitle(R.string.text_pick_image)
                    .setItems(R.array.uploadway,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:// chose album
                                        Intent intentAlbum = new Intent(
                                                Intent.ACTION_PICK, null);
                                        intentAlbum
                                                .setDataAndType(
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                        IMAGE_UNSPECIFIED);
                                        startActivityForResult(intentAlbum,
                                                PHOTOZOOM);
                                        break;
                                    case 1:// capture new photo
                                        // The temp file is named after the current time. A null
                                        // file means no storage is available: the no-sdcard toast
                                        // is shown and the camera is not started.
                                        tempfile = ActivityUtil
                                                .getTempFile(DateUtil.getTime()
                                                        + ".jpg");
                                        if (tempfile != null) {
                                            Intent intentCamera = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            // With EXTRA_OUTPUT the camera writes the full photo
                                            // to tempfile, so the PHOTOHRAPH case in
                                            // onActivityResult reads the file instead of the
                                            // result intent.
                                            intentCamera.putExtra(
                                                    MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(tempfile));
                                            startActivityForResult(
                                                    intentCamera, PHOTOHRAPH);
                                        } else {
                                            toastMsg(R.string.message_no_sdcard);
                                        }
                                        break;
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * Cancelled results are ignored at every step. The camera case is handled before the data null
     * check because its photo is in tempfile, while gallery and crop results need data. Camera and
     * gallery results both lead to startPhotoZoom, whose crop comes back as PHOTORESOULT.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            // get the image from the camera
            if (requestCode == PHOTOHRAPH) {
                startPhotoZoom((Uri.fromFile(tempfile)), 320, 320);
            }

            if (data != null) {
                if (requestCode == PHOTOZOOM) {
                    startPhotoZoom(data.getData(), 320, 320);
                }
                // The crop was started with return-data, so the bitmap arrives in the "data"
                // extra. It is kept and shown here, and sent with the tip.
                if (requestCode == PHOTORESOULT) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        photo = extras.getParcelable("data");
                        image_venue_avatar.setImageBitmap(photo);
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Sends the image at uri to the crop action with a 1:1 aspect and an output of width by height
     * pixels (320 by 320 from both callers), scaled to fit. With return-data set, the crop result
     * returns the bitmap inside the result intent, read from the "data" extra in onActivityResult.
     */
    public void startPhotoZoom(Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showLoading() {
        pd = ProgressDialog.show(this, null, getResources().getString(
                R.string.send_loading), true);
    }

    /**
     * pd is null until the first send, so a validation message sent before any upload skips the
     * dismiss.
     */
    private void hideLoading() {
        if (pd != null)
            pd.dismiss();
    }

    private void toastMsg(int resId) {
        Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT)
                .show();
    }
}
