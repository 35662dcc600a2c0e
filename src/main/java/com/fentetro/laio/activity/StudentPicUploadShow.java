/*
 * Shows a student's two collected photos, the ID-card one and the scene one, and lets the user
 * enlarge either or collect it again. The photo paths and button states come either from Intent
 * extras or, when IsAddPage is set, from server request 10088, which is answered in messageBack.
 * Both paths fill the same fields, so the click handlers always use the latest paths. The
 * re-collect buttons open an upload screen for result with request code 16, and a returned 17 or
 * 18 triggers a fresh fetch.
 */
package com.fentetro.laio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentetro.laio.common.ImageLoaderUtil;
import com.fentetro.laio.config.Config;
import com.fentetro.laio.data.StudentPicUploadData;
import com.fentetro.laio.tcp.DataLoadTask;
import com.fentetro.laio.widget.Widget_Image_Text_Btn;
import com.fentetro.sdk.utils.Loading;
import com.fentetro.sdk.widget.base.Event;
import com.fentetro.teacher.jinjianjx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentPicUploadShow extends BaseTeaActivity {
    private Integer StuId;
    private ImageView iv_GroupPhoto, iv_half_body;
    private Widget_Image_Text_Btn witb_Resubmitsfz, witb_Resubmitxcz;
    private boolean IsAddPage;
    private String PhotoPathIDCard, PhotoPathXC, Conten;
    private Integer StuShenghe;


    /**
     * IsAddPage 为 true 时从服务器加载照片数据，否则使用 Intent 中传入的照片路径
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_collection_stupic);


        // Missing extras fall back to false, null or 0, so without IsAddPage the screen shows
        // whatever paths were passed, possibly none.
        IsAddPage = getIntent().getBooleanExtra("IsAddPage", false);
        PhotoPathIDCard = getIntent().getStringExtra("PhotoPathIDCard");
        PhotoPathXC = getIntent().getStringExtra("PhotoPathXC");
        StuShenghe = getIntent().getIntExtra("StuShenghe", 0);
        Conten = getIntent().getStringExtra("Conten");
        StuId = getIntent().getIntExtra("StuId", 0);
        iv_GroupPhoto = findViewById(R.id.iv_GroupPhoto);
        iv_half_body = findViewById(R.id.iv_half_body);
        witb_Resubmitsfz = findViewById(R.id.witb_Resubmitsfz);
        witb_Resubmitxcz = findViewById(R.id.witb_Resubmitxcz);

        // When fetching, the buttons keep their layout defaults until the reply arrives and sets
        // their visibility and text.
        if (IsAddPage) {
            CMD_GetPhotoData();
        } else {

            // A StuShenghe of 1 hides both re-collect buttons. Any other value, including the
            // default 0, shows them, and each is labelled by whether its photo path is already
            // non-empty.
            if (1 == StuShenghe) {
                witb_Resubmitsfz.setVisibility(View.GONE);
                witb_Resubmitxcz.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(PhotoPathIDCard)) {
                    witb_Resubmitsfz.setTextViewText("重新采集照片");
                } else {
                    witb_Resubmitsfz.setTextViewText("采集照片");
                }
                if (!TextUtils.isEmpty(PhotoPathXC)) {
                    witb_Resubmitxcz.setTextViewText("重新采集照片");
                } else {
                    witb_Resubmitxcz.setTextViewText("采集照片");
                }
                witb_Resubmitsfz.setVisibility(View.VISIBLE);
                witb_Resubmitxcz.setVisibility(View.VISIBLE);
            }
            // Appending the current time gives each load a distinct URL, so a cache keyed by URL
            // cannot serve an older image stored under the same path after a re-upload.
            ImageLoaderUtil.displayImage(PhotoPathIDCard + "?" + System.currentTimeMillis(), iv_GroupPhoto);
            ImageLoaderUtil.displayImage(PhotoPathXC + "?" + System.currentTimeMillis(), iv_half_body);
        }

        iv_GroupPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the path from the Intent, or from the latest server reply in
                // messageBack.
                if (!TextUtils.isEmpty(PhotoPathIDCard))
                    ZoomActivity(iv_GroupPhoto, PhotoPathIDCard);
            }
        });
        iv_half_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(PhotoPathXC))
                    ZoomActivity(iv_half_body, PhotoPathXC);
            }
        });
        witb_Resubmitsfz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentPicUploadShow.this, StudentPicUpload.class);
                intent.putExtra("StuId", StuId);
                intent.putExtra("isAloneLoad", true);//单独上传
                // Resets the static bitmaps held on the upload classes before launching one, so a
                // previous capture is not carried into the new screen.
                StudentPicUpload.bitmapA = null;
                StudentPicUpload.bitmapB = null;
                StudentPicUpload.bitmapC = null;
                // Request code 16 is the one onActivityResult matches to reload after an upload.
                startActivityForResult(intent, 16);
            }
        });
        witb_Resubmitxcz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentPicUploadShow.this, StudentPicUploadXCZ.class);
                intent.putExtra("isAloneLoad", true);
                intent.putExtra("StuId", StuId);
                StudentPicUpload.bitmapA = null;
                StudentPicUpload.bitmapB = null;
                // StudentPicUploadXCZ.onCreate shows bitmapC when it is non-null, so clearing it
                // here starts the scene screen with an empty preview.
                StudentPicUploadXCZ.bitmapC = null;
                startActivityForResult(intent, 16);
            }
        });
    }

    /**
     * Passes the image path together with the view's on-screen position and size, then disables
     * the default window transition with overridePendingTransition(0, 0).
     */
    private void ZoomActivity(View zoomImageView, String id) {
        Intent intent = new Intent(this, SpaceImageDetailActivity.class);
        intent.putExtra("images", id);
        // 传递点击图片来源
        int[] location = new int[2];
        zoomImageView.getLocationOnScreen(location);

        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);

        intent.putExtra("width", zoomImageView.getWidth());
        intent.putExtra("height", zoomImageView.getHeight());

        startActivity(intent);
        overridePendingTransition(0, 0);

    }


    /**
     * Shows the loading indicator, which messageBack or messageBackFailed later closes. StuId is
     * sent as 0 when the extra was absent.
     */
    private void CMD_GetPhotoData() {
        Loading.show(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StuId", StuId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataLoadTask.getInstance().loadData((short) 10088, jsonObject.toString(), this);
    }

    @Override
    public void messageBack(int type, int bytesRead, int total) {
        super.messageBack(type, bytesRead, total);
    }

    @Override
    public void messageBack(int type, String result) {
        switch (type) {
            case 10088:
                Loading.close();
                StudentPicUploadData mInfoData = null;
                // On malformed JSON the break leaves the switch early and skips the UI update. The
                // super.messageBack call below still runs, and the indicator is already closed.
                try {
                    JSONObject jo = new JSONObject(result);
                    mInfoData = StudentPicUploadData.InitData(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
                // Stored so that the zoom click handlers open the fetched images rather than the
                // paths from the Intent.
                PhotoPathIDCard = mInfoData.getPhotoPathIDCard();
                PhotoPathXC = mInfoData.getPhotoPathXC();

                if (1 == mInfoData.getStuShenghe()) {
                    witb_Resubmitsfz.setVisibility(View.GONE);
                    witb_Resubmitxcz.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(mInfoData.getPhotoPathIDCard())) {
                        witb_Resubmitsfz.setTextViewText("重新采集照片");
                    } else {
                        witb_Resubmitsfz.setTextViewText("采集照片");
                    }
                    if (!TextUtils.isEmpty(mInfoData.getPhotoPathXC())) {
                        witb_Resubmitxcz.setTextViewText("重新采集照片");
                    } else {
                        witb_Resubmitxcz.setTextViewText("采集照片");
                    }
                    witb_Resubmitsfz.setVisibility(View.VISIBLE);
                    witb_Resubmitxcz.setVisibility(View.VISIBLE);
                }
                ImageLoaderUtil.displayImage(mInfoData.getPhotoPathIDCard() + "?" + System.currentTimeMillis(), iv_GroupPhoto);
                ImageLoaderUtil.displayImage(mInfoData.getPhotoPathXC() + "?" + System.currentTimeMillis(), iv_half_body);
                break;
            default:
                break;
        }
        super.messageBack(type, result);
    }

    @Override
    public void messageBackFailed(int type, String msg) {
        // Closes the indicator for any failed request type, not only 10088.
        Loading.close();
        super.messageBackFailed(type, msg);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //上传资料成功后的跳转
        if (requestCode == 16) {
            // StudentPicUploadXCZ sets result 18 after a successful single upload, and 17 is
            // handled the same way. Both refetch with 10088, while any other result leaves the
            // display as it is.
            switch (resultCode) {
                case 17:
                    CMD_GetPhotoData();
                    break;
                case 18:
                    CMD_GetPhotoData();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void setTitleFunc() {
        setTitle("学员照片采集");
    }

    @Override
    protected void setActionBarButtonFunc() {
        addLeftButton(Config.abBack.clone());
    }

    @Override
    protected void actionBarButtonCallBack(int ID, View v, Event event) {
        switch (ID) {
            case 0:
                finish();
                break;

            default:
                break;
        }
    }
}
