/*
 * Collects the front and back photos of a student's identity card and uploads them together in one
 * request. A photo arrives either through the crop flow set up in goCrop, or through the card
 * camera started by frontIdCard and backIdCard, whose result comes back in onActivityResult. In
 * both cases the bitmap is shown, and a Bitmap2StringTask encodes it to a JPEG hex string stored
 * in mImageA or mImageB. The upload button sends command 10087 only once both strings exist;
 * messageBack then either finishes with a result or offers the next screen. The static bitmaps and
 * strings outlive each instance, so callers null the bitmaps before launching it, and this screen
 * nulls the strings on back and after each reply.
 */
package com.fentetro.laio.activity;

import android.content.DialogInterface;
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

public class StudentPicUpload extends BaseTeaActivity {


    /**
     * This is the only value mVoucherFace ever takes in this class, so doResult's check passes for
     * every crop result.
     */
    private final String FACE_FRONT = "A";
    /**
     * Static, so other screens can null these before opening this one; onCreate shows any bitmap
     * still set.
     */
    public static Bitmap bitmapA;
    public static Bitmap bitmapB;
    public static Bitmap bitmapC;
    /**
     * Read from the intent. After a successful upload it decides between finishing with result 17
     * and offering the next screen.
     */
    private boolean isAloneLoad;
    /**
     * Hex strings of the encoded front and back photos. Because they are static they survive
     * across instances, which is why the back key, the action bar back button and the upload reply
     * all null them.
     */
    private static String mImageA;
    private static String mImageB;
    private ImageView iv_IdCardPev;
    private ImageView iv_IdCardPos;
    private TextView tv_IdCarA;
    private TextView tv_IdCarB;
    private Widget_Image_Text_Btn witb_upload;
    private int mVoucherType = 0;
    private String mVoucherFace = FACE_FRONT;
    /**
     * Multiplier that turns an mTypeSize entry into crop pixels.
     */
    private int mScale = 10;
    /**
     * Indexed by voucher type, and both POS (1) and PEV (7) read {85.6, 54}. goCrop casts before
     * multiplying, so 85.6 becomes 85 and the crop size is 850 by 540.
     */
    private float[][] mTypeSize = new float[][]{{66, 96}, {85.6f, 54}, {95, 66}, {90, 62},
            {95, 66}, {95, 66}, {80, 60}, {85.6f, 54}, {80, 60}};


    private View.OnClickListener UpLoadOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_IdCarA:  //身份证正面

                    mVoucherType = VOUCHERTYPE_IDCARD_POS;
                    mVoucherFace = FACE_FRONT;
                    goCrop((int) mTypeSize[mVoucherType][0] * mScale,
                            (int) mTypeSize[mVoucherType][1] * mScale, mVoucherType);
                    break;
                case R.id.tv_IdCarB:  //身份证反面

                    mVoucherType = VOUCHERTYPE_IDCARD_PEV;
                    mVoucherFace = FACE_FRONT;
                    goCrop((int) mTypeSize[mVoucherType][0] * mScale,
                            (int) mTypeSize[mVoucherType][1] * mScale, mVoucherType);
                    break;

                case R.id.witb_upload:
                    // The strings are filled by background tasks, so a tap made before encoding
                    // finishes still shows the toast.
                    if (mImageA == null || mImageB == null) {
                        showToastShortTime("请先添加照片！");
                    } else {
                        CMD_UpLoadData();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Integer StuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.upload_collection_stupic);

       isAloneLoad = getIntent().getBooleanExtra("isAloneLoad", false);

        // A missing StuId is sent as 0.
        StuId = getIntent().getIntExtra("StuId",0);
        iv_IdCardPos = findViewById(R.id.iv_IdCardPos);
        iv_IdCardPev = findViewById(R.id.iv_IdCardPev);
        tv_IdCarA = findViewById(R.id.tv_IdCarA);
        tv_IdCarB = findViewById(R.id.tv_IdCarB);
        witb_upload = findViewById(R.id.witb_upload);
        tv_IdCarA.setOnClickListener(UpLoadOnclick);
        tv_IdCarB.setOnClickListener(UpLoadOnclick);
        witb_upload.setOnClickListener(UpLoadOnclick);

        // Restores photos taken by an earlier instance, unless the launching screen nulled them.
        if (bitmapA != null) {
           
          iv_IdCardPos.setImageBitmap(bitmapA);
        }
        if (bitmapB != null) {
           
          iv_IdCardPev.setImageBitmap(bitmapB);
        }
    }

    // 证件类型，同时作为 mTypeSize 的下标
    private final int VOUCHERTYPE_IDCARD_POS = 1;
    private final int VOUCHERTYPE_IDCARD_PEV = 7;
    private final int VOUCHERTYPE_IDCARD_SCENE = 8;
   

    public void doResult(String type, Bitmap bitmap, int Btype) {
        if (type.toUpperCase().contains(FACE_FRONT)) {     // 显示对应证件图片
            if(Btype==VOUCHERTYPE_IDCARD_POS) iv_IdCardPos.setImageBitmap(bitmap);
            if(Btype==VOUCHERTYPE_IDCARD_PEV) iv_IdCardPev.setImageBitmap(bitmap);
            
        }
    }

    public void goCrop(final int width, final int height, final int type) {
        // The load-back callback closes the option popup and starts the card camera. The POS type
        // gets the front style; every other type gets the back style.
        Photo.createphoto(this).setStudentPicLoadBack(new Photo.StudentPicLoadBack() {
            @Override
            public void PopupWindowBack() {
                OptionPopupWindow.close();
                if (type == VOUCHERTYPE_IDCARD_POS)
                    frontIdCard(tv_IdCarA);
                else
                    backIdCard(tv_IdCarB);
            }
        });
        // Aspect X is the width-to-height ratio times 100, with Y fixed at 100. For 850 by 540
        // this gives (int)(1.574 * 100) = 157.
        Photo.createCardID(this).setCrop(true).setWidth(width).setHeight(height)
                .setAspectX((int) (width * 1.0f / height * 100)).setAspectY(100)
                .setCompleteListener(new Iphoto() {
                    @Override
                    public void complete(Bitmap bitmap) {
                        // A null bitmap is ignored: nothing is shown and nothing is encoded.
                        if (bitmap != null) {
                            doResult(mVoucherFace, bitmap, type);
                            // Width and height are passed along, but doInBackground reads only
                            // params[0].
                            new Bitmap2StringTask(type).execute(bitmap, width, height);
                        }
                    }
                });
    }

    public void frontIdCard(View view) {//拍摄身份证正面样式
        CameraActivity.toCameraActivity(this, 1);
    }

    public void backIdCard(View view) {//拍摄身份证反面样式

        CameraActivity.toCameraActivity(this, 2);
    }

    public void sceneIdCard(View view) {//拍摄身份证正面拍证样式
        CameraActivity.toCameraActivity(this, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 17 with result code 18 is handled; other results and an empty path are
        // ignored.
        if (requestCode == 17 && resultCode == 18) {
            String path = CameraActivity.getImagePath(data);//获取图片路径，显示图片
            if (!TextUtils.isEmpty(path)) {
                int ImageType = CameraActivity.getImageType(data);//获取图片的类型信息
                if (1 == ImageType) {
                    File img = new File(path);
                    if (img.exists()) {
                        // The file is decoded once for the encoding task and again for the static
                        // bitmap that is shown.
                        new Bitmap2StringTask(VOUCHERTYPE_IDCARD_POS).execute(BitmapUtil.getBitmapFromFile(path));
                        bitmapA = BitmapUtil.getBitmapFromFile(img.getAbsolutePath());
                        iv_IdCardPos.setImageBitmap(bitmapA);
                    }

                } else if (2 == ImageType) {
                    File img = new File(path);
                    if (img.exists()) {
                        new Bitmap2StringTask(VOUCHERTYPE_IDCARD_PEV).execute(BitmapUtil.getBitmapFromFile(path));
                        bitmapB = BitmapUtil.getBitmapFromFile(img.getAbsolutePath());
                        iv_IdCardPev.setImageBitmap(bitmapB);
                    }

                } else if (3 == ImageType) {
                    File img = new File(path);
                    if (img.exists()) {
                        // Type 3 is encoded and kept in bitmapC. onPostExecute assigns only for
                        // the POS and PEV types, so its string is not stored.
                        new Bitmap2StringTask(VOUCHERTYPE_IDCARD_SCENE).execute(BitmapUtil.getBitmapFromFile(path));
                        bitmapC = BitmapUtil.getBitmapFromFile(img.getAbsolutePath());
                       
                    }
                }
            }
        }
    }

    /**
     * @Description 1.上传证件照片
     */
    private void CMD_UpLoadCardData() {
        // The loading indicator shown here is closed by messageBack for 10087 or by
        // messageBackFailed.
        Loading.show(this);
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("StuId", StuId);
            jsonObject.put("PhotoType", 1);
            jsonObject.put("PhotoFront", mImageA);
            jsonObject.put("PhotoBack", mImageB);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataLoadTask.getInstance().loadData((short) 10087, jsonObject.toString(),
                this);


    }

    /**
     * @Description 3.上传学员资料照片
     */
    private void CMD_UpLoadData() {
   
        // Uploading the card photos is the only step this method performs.
        CMD_UpLoadCardData();
    }

    /**
     * Progress callbacks are ignored and are not passed to the base class.
     */
    @Override
    public void messageBack(int code, int bytesRead, int total) {
    }

    @Override
    public void messageBack(int code, String result) {
        switch (code) {
            case 10087:  //上传证件照片
                // The loading indicator is closed before parsing, so it also closes when the reply
                // is not valid JSON.
                Loading.close();
                try {
                    JSONObject jo = new JSONObject(result);
                    String Content = "";
                    if (!jo.isNull("Content")) {
                        Content = jo.getString("Content");
                    }
                    
                    // Code defaults to 0 when absent, so a reply without a Code is treated as a
                    // failure and its Content is shown.
                    Integer Code = 0;
                    if (!jo.isNull("Code")) {
                        Code = jo.getInt("Code");
                    }
                   // Both strings are cleared whatever the Code is. After a failure the user must
                   // capture both photos again before the upload check passes.
                   mImageA = null;
                    mImageB = null;
                    if (1 == Code) {
                       
                        if(isAloneLoad)
                        {
                        	// In standalone mode the screen returns result 17 to its caller and
                        	// closes.
                        	setResult(17);
                        	finish();
                        }
                        else
                        {
                            // The first listener nulls the bitmaps and opens StudentPicUploadXCZ.
                            // The second opens the show screen as an add page with empty paths and
                            // content. Both close this screen.
                            showDialog("是否继续上传学员现场照", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(StudentPicUpload.this,StudentPicUploadXCZ.class);
                                    intent.putExtra("isAloneLoad",isAloneLoad);
                                    intent.putExtra("StuId",StuId);
                                    bitmapA = null;
                                    bitmapB = null;
                                    StudentPicUploadXCZ.bitmapC = null;
                                    startActivity(intent);
                                    StudentPicUpload.this.finish();
                                }
                            }, "继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(StudentPicUpload.this,StudentPicUploadShow.class);
                                    intent.putExtra("IsAddPage",true);
                                    intent.putExtra("StuId",StuId);
                                    intent.putExtra("PhotoPathIDCard","");
                                    intent.putExtra("PhotoPathXC","");
                                    intent.putExtra("StuShenghe","");
                                    intent.putExtra("Conten","");
                                    startActivity(intent);
                                    StudentPicUpload.this.finish();
                                }
                            }, "取消");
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
    public void messageBackFailed(int code, String error) {
        // Closes the indicator shown by CMD_UpLoadCardData before the base class handles the
        // failure.
        Loading.close();
        super.messageBackFailed(code, error);
    }

    @Override
    protected void setTitleFunc() {
        setTitle("学员身份证照片集采");
    }

    @Override
    protected void setActionBarButtonFunc() {
        addLeftButton(Config.abBack.clone());
    }

    @Override
    protected void actionBarButtonCallBack(int id, View v, Event e) {
        switch (id) {
            case 0:
            	// Clears the static strings so the next instance starts without photos ready to
            	// upload.
            	mImageA = null;
    			mImageB = null;
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Converts one bitmap to a hex string off the main thread; Btype selects which static string
     * receives the result.
     */
    class Bitmap2StringTask extends AsyncTask<Object, Integer, String> {
        int Btype = 0;

        Bitmap2StringTask(int Btype) {
            this.Btype = Btype;
        }

        @Override
        protected String doInBackground(Object... params) {
            Bitmap bitmap = (Bitmap) params[0];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 75 in memory, then converts the bytes to a hex string
            // with StringUtil.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            return StringUtil.byte2HexStr(baos.toByteArray());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result, or one that arrives after the screen has closed, leaves the previous
            // string in place.
            if (result != null && !isFinishing()) {
                if (Btype == VOUCHERTYPE_IDCARD_POS) mImageA = result;
                if (Btype == VOUCHERTYPE_IDCARD_PEV) mImageB = result;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key clears the static strings, and the default key handling still runs
    	// afterwards.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		mImageA = null;
			mImageB = null;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
}
