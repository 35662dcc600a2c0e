package com.fentetro.sdk.widget.phone;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentetro.sdk.widget.popupwindow.OptionPopupWindow;

import java.io.IOException;
import java.io.InputStream;

/**
 * An activity's photo picker: the picture is taken with the camera that the activity opens
 * through StudentPicLoadBack, or picked from the gallery, cropped to the aspect and sized to
 * width x height here. A headless fragment, so that the gallery's result comes back to it and
 * not to the activity.
 */
public class Photo extends Fragment {
    private static final String TAG = "photo";
    private static final int REQUEST_PICK = 0x50;
    private StudentPicLoadBack mLoadBack;
    private Iphoto mCompleteListener;
    private boolean mCrop;
    private int mWidth;
    private int mHeight;
    private int mAspectX = 1;
    private int mAspectY = 1;

    public interface StudentPicLoadBack {
        /**
         * The camera option was chosen.
         */
        void PopupWindowBack();
    }

    /**
     * The activity's picker, made on first use.
     */
    public static Photo createphoto(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        Photo photo = (Photo) manager.findFragmentByTag(TAG);
        if (photo == null) {
            photo = new Photo();
            manager.beginTransaction().add(photo, TAG).commitNow();
        }
        return photo;
    }

    /**
     * The activity's picker, showing its options for an ID-card picture.
     */
    public static Photo createCardID(Activity activity) {
        final Photo photo = createphoto(activity);
        OptionPopupWindow.show(activity, new String[]{"拍照", "从相册选择", "取消"},
                new OptionPopupWindow.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(int index) {
                        if (index == 0) {
                            photo.mLoadBack.PopupWindowBack();
                            return;
                        }
                        OptionPopupWindow.close();
                        if (index == 1) {
                            photo.startActivityForResult(
                                    new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK);
                        }
                    }
                });
        return photo;
    }

    public Photo setStudentPicLoadBack(StudentPicLoadBack loadBack) {
        mLoadBack = loadBack;
        return this;
    }

    public Photo setCrop(boolean crop) {
        mCrop = crop;
        return this;
    }

    public Photo setWidth(int width) {
        mWidth = width;
        return this;
    }

    public Photo setHeight(int height) {
        mHeight = height;
        return this;
    }

    public Photo setAspectX(int aspectX) {
        mAspectX = aspectX;
        return this;
    }

    public Photo setAspectY(int aspectY) {
        mAspectY = aspectY;
        return this;
    }

    public Photo setCompleteListener(Iphoto listener) {
        mCompleteListener = listener;
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            mCompleteListener.complete(picked != null && mCrop ? cropAndSize(picked) : picked);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The largest middle part of the picture in the aspect's shape, sized to width x height.
     */
    private Bitmap cropAndSize(Bitmap picked) {
        int w = picked.getWidth();
        int h = picked.getHeight();
        if (w * mAspectY > h * mAspectX) {
            w = h * mAspectX / mAspectY;
        } else {
            h = w * mAspectY / mAspectX;
        }
        Bitmap part = Bitmap.createBitmap(picked, (picked.getWidth() - w) / 2,
                (picked.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(part, mWidth, mHeight, true);
    }
}
