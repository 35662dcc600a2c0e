/*
 * Captures a student's scene photo, encodes it and uploads it with request 10087. Tapping the
 * picture label opens a photo popup whose callback launches CameraActivity with type 3. The camera
 * result returns to onActivityResult, which decodes the saved file, shows it and hands it to
 * Bitmap2StringTask, whose result lands in the static mImageC. The submit button sends mImageC,
 * and a successful reply either opens StudentPicUploadShow to fetch from the server or, for a
 * single re-upload, returns result 18 to the caller. Because mImageC is static and outlives the
 * activity, it is cleared on back and after each parsed reply.
 */
package com.fentetro.laio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetro.laio.common.BitmapUtil;
import com.fentetro.laio.common.StringUtil;
import com.fentetro.laio.config.Config;
import com.fentetro.laio.tcp.DataLoadTask;
import com.fentetro.laio.widget.Widget_Image_Text_Btn;
import com.fentetro.sdk.utils.Loading;
import com.fentetro.sdk.widget.base.Event;
import com.fentetro.sdk.widget.phone.Iphoto;
import com.fentetro.sdk.widget.phone.Photo;
import com.fentetro.sdk.widget.popupwindow.OptionPopupWindow;
import com.fentetro.teacher.jinjianjx.R;
import com.wildma.idcardcamera.camera.CameraActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentPicUploadXCZ extends BaseTeaActivity {
    private ImageView iv_ScenePhoto;
    private TextView tv_ScenePic;
    private Widget_Image_Text_Btn witb_upload;
    /**
     * Holds the encoded JPEG of the scene photo and is set only by Bitmap2StringTask for type 8.
     * Null means no photo yet, which blocks submission.
     */
    private static String mImageC;
    private Integer StuId;
    private boolean isAloneLoad;//单独上传
    /**
     * These are filled from camera results for image types 1, 2 and 3. Being static, they survive
     * the activity and can be cleared by StudentPicUploadShow before it launches an upload screen.
     */
    public static Bitmap bitmapA;
    public static Bitmap bitmapB;
    public static Bitmap bitmapC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_collection_stupicxcz);
        isAloneLoad = getIntent().getBooleanExtra("isAloneLoad", false);
        StuId = getIntent().getIntExtra("StuId", 0);

        iv_ScenePhoto = findViewById(R.id.iv_ScenePhoto);
        tv_ScenePic = findViewById(R.id.tv_ScenePic);
        witb_upload = findViewById(R.id.witb_upload);
        tv_ScenePic.setOnClickListener(UpLoadOnclick);
        witb_upload.setOnClickListener(UpLoadOnclick);

        // Only the preview is restored here, because submission depends on mImageC, which is held
        // separately.
        if (bitmapC != null) {
            iv_ScenePhoto.setImageBitmap(bitmapC);
        }
    }


    private View.OnClickListener UpLoadOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_ScenePic:// 场景照片
                    mVoucherType = VOUCHERTYPE_IDCARD_SCENE;
                    mVoucherFace = FACE_FRONT;
                    // mTypeSize row 8 is {80, 60}, and the cast binds to the float before the
                    // multiply, so (int) 80f * 10 gives width 800 and height 600.
                    goCrop(
                            (int) mTypeSize[mVoucherType][0] * mScale,
                            (int) mTypeSize[mVoucherType][1] * mScale,
                            mVoucherType);
                    break;
                case R.id.witb_upload:// 提交上传
                    // mImageC stays null until the background encoding finishes, so a tap right
                    // after capture can still be rejected.
                    if (mImageC == null) {
                        showToastShortTime("请先添加照片！");
                        return;
                    }
                    CMD_UpLoadData();
                    break;
                default:
                    break;
            }
        }
    };

    public void doResult(String face, Bitmap bitmap, int Btype) {
        // mVoucherFace is only ever set to "A" in this class, so the check passes. Only type 8
        // updates the preview, and other types are ignored.
        if (face.toUpperCase().contains(FACE_FRONT)) {
            if (Btype == VOUCHERTYPE_IDCARD_SCENE) {
                iv_ScenePhoto.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 裁剪图片
     */
    public void goCrop(final int width, final int height, final int type) {
        // Registers the popup callback that opens the camera for the scene type; the camera's
        // image arrives later through onActivityResult.
        Photo.createphoto(this).setStudentPicLoadBack(new Photo.StudentPicLoadBack() {
            @Override
            public void PopupWindowBack() {
                OptionPopupWindow.close();
                if (type == VOUCHERTYPE_IDCARD_SCENE) {
                    sceneIdCard(iv_ScenePhoto);
                }
            }
        });
        Photo.createCardID(this).setCrop(true).setWidth(width).setHeight(height)
                .setAspectX((int) ((width * 1.0f / height) * 100)).setAspectY(100)
                .setCompleteListener(new Iphoto() {
                    @Override
                    public void complete(Bitmap bitmap) {
                        // A null bitmap is dropped. Otherwise the bitmap is shown and encoded,
                        // with width and height passed as extra parameters after it.
                        if (bitmap != null) {
                            doResult(mVoucherFace, bitmap, type);
                            new Bitmap2StringTask(type).execute(bitmap, width, height);
                        }
                    }
                });
    }

    /**
     * 正面拍照
     */
    public void frontIdCard(View v) {
        // The number passed here is the image type that onActivityResult reads back through
        // getImageType to pick the voucher type: 1 maps to 1, 2 maps to 7 and 3 maps to 8.
        CameraActivity.toCameraActivity(this, 1);
    }

    /**
     * 反面拍照
     */
    public void backIdCard(View v) {
        CameraActivity.toCameraActivity(this, 2);
    }

    /**
     * 场景拍照
     */
    public void sceneIdCard(View v) {
        CameraActivity.toCameraActivity(this, 3);
    }

    /**
     * Index into mTypeSize, which stays 0 until the scene click sets it to 8.
     */
    private int mVoucherType = 0;
    private final String FACE_FRONT = "A";
    private String mVoucherFace = FACE_FRONT;
    private int mScale = 10;
    // 各证件类型的裁剪尺寸（宽、高）
    private float[][] mTypeSize = new float[][]{{66.0f, 96.0f}, {85.6f, 54}, {95f, 66f},
            {90f, 62}, {95f, 66f}, {95f, 66f}, {80f, 60f}, {85.6f, 54}, {80f, 60f}};
    /**
     * 证件类型，1为身份证正面
     */
    private int VOUCHERTYPE_IDCARD_POS = 1;
    /**
     * 证件类型，7为身份证反面
     */
    private int VOUCHERTYPE_IDCARD_PEV = 7;
    /**
     * 证件类型，8代表场景照片
     */
    private int VOUCHERTYPE_IDCARD_SCENE = 8;

    /**
     * 加载
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 17 with result 18 is handled. Anything else, including a cancelled capture,
        // changes nothing.
        if (requestCode == 17) {
            switch (resultCode) {
                case 18:
                    //拍照返回图片路径
                    String path = CameraActivity.getImagePath(data);
                    File file;
                    // An empty path leaves every field and the preview untouched.
                    if (!TextUtils.isEmpty(path)) {
                        int ImageType = CameraActivity.getImageType(data);
                        if (1 == ImageType) {
                            file = new File(path);
                            if (file.exists()) {
                                // The file is decoded twice, once for encoding and once to keep as
                                // the static bitmap. Types 1 and 7 are encoded too, but
                                // onPostExecute keeps only the type 8 result.
                                new Bitmap2StringTask(VOUCHERTYPE_IDCARD_POS)
                                        .execute(BitmapUtil.getBitmapFromFile(path));
                                bitmapA = BitmapUtil.getBitmapFromFile(file
                                        .getAbsolutePath());
                            }
                        } else if (2 == ImageType) {
                            file = new File(path);
                            if (file.exists()) {
                                new Bitmap2StringTask(VOUCHERTYPE_IDCARD_PEV)
                                        .execute(BitmapUtil.getBitmapFromFile(path));
                                bitmapB = BitmapUtil.getBitmapFromFile(file
                                        .getAbsolutePath());
                            }
                        } else if (3 == ImageType) {
                            file = new File(path);
                            if (file.exists()) {
                                new Bitmap2StringTask(VOUCHERTYPE_IDCARD_SCENE)
                                        .execute(BitmapUtil.getBitmapFromFile(path));
                                bitmapC = BitmapUtil.getBitmapFromFile(file.getAbsolutePath());
                                // Only the scene type updates the preview here.
                                iv_ScenePhoto.setImageBitmap(bitmapC);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    class Bitmap2StringTask extends AsyncTask<Object, Integer, String> {
        int Btype;

        Bitmap2StringTask(int Btype) {
            this.Btype = Btype;
        }

        // 可变长的输入参数，与AsyncTask.execute()对应
        @Override
        protected String doInBackground(Object... params) {
            // Only params[0] is read, and it must be a Bitmap or the cast fails.
            Bitmap bitmap = (Bitmap) params[0];
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);// 将Bitmap压缩成JPG图片，压缩质量为75
            // Bitmap转成byte[],再用byte[]转成十六进制String
            return StringUtil.byte2HexStr(stream.toByteArray());
        }

        // 在doInBackground完成后调用，保存场景照片的编码结果；界面已关闭时不再保存
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !isFinishing()) {
                if (Btype == VOUCHERTYPE_IDCARD_SCENE) {
                    // This overwrites any earlier encoding, so the latest finished capture is the
                    // one submitted.
                    mImageC = result;
                }
            }
        }
    }

    /**
     * Sends PhotoType 2 with the scene encoding as PhotoFront. The indicator is closed by
     * messageBack or messageBackFailed.
     */
    private void CMD_UpLoadData() {
        Loading.show(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StuId", StuId);
            jsonObject.put("PhotoType", 2);
            jsonObject.put("PhotoFront", mImageC);
            jsonObject.put("PhotoBack", "");//为空
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataLoadTask.getInstance().loadData((short) 10087, jsonObject.toString(), this);

    }

    @Override
    public void messageBack(int type, int bytesRead, int total) {

    }

    @Override
    public void messageBack(int type, String result) {
        switch (type) {
            case 10087:
                Loading.close();
                try {
                    JSONObject jo = new JSONObject(result);
                    // A missing Content becomes empty, and a missing Code becomes 0, which counts
                    // as failure.
                    String Content = jo.isNull("Content") ? "" : jo.getString("Content");
                    Integer Code = jo.isNull("Code") ? 0 : jo.getInt("Code");
                    // This is cleared for success and failure alike, so a failed upload needs a
                    // new capture before retrying. On malformed JSON the exception is thrown
                    // before this line, so the value is kept.
                    mImageC = null;
                    if (1 == Code) {
                        // In the normal flow this opens the display screen with IsAddPage true so
                        // it fetches the uploaded photos from the server. The other extras matter
                        // there only when IsAddPage is false.
                        if (!isAloneLoad) {
                            Intent intent = new Intent(StudentPicUploadXCZ.this, StudentPicUploadShow.class);
                            intent.putExtra("IsAddPage", true);
                            intent.putExtra("StuId", StuId);
                            intent.putExtra("PhotoPathIDCard", "");
                            intent.putExtra("PhotoPathXC", "");
                            intent.putExtra("StuShenghe", "");
                            intent.putExtra("Conten", "");
                            startActivity(intent);
                            finish();
                        } else {
                            // Result 18 makes StudentPicUploadShow refetch in its
                            // onActivityResult.
                            setResult(18);
                            finish();
                        }
                    } else {
                        showCustomPrompt(Content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void messageBackFailed(int type, String msg) {
        Loading.close();
        super.messageBackFailed(type, msg);
    }

    @Override
    protected void setTitleFunc() {
        setTitle("学员现场照采集");
    }

    @Override
    protected void setActionBarButtonFunc() {
        addLeftButton(Config.abBack.clone());
    }

    @Override
    protected void actionBarButtonCallBack(int ID, View v, Event event) {
        switch (ID) {
            case 0:
                // Clearing here and in onKeyDown keeps a static encoding from being submitted by a
                // later instance of this screen.
                mImageC = null;
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mImageC = null;
        }
        return super.onKeyDown(keyCode, event);
    }
}
