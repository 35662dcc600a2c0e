/*
 * Shows a pull-to-refresh list of students whose photos still need collecting, and sends a tapped
 * student to the right photo screen. onCreate attaches MyReportAdapter to the list and requests
 * the first page through CMD_GetData; the adapter's doResult turns each reply into rows. A row tap
 * highlights that row, stores its id in stuid and sends command 10088 through CMD_GetPhotoData.
 * messageBack then reads that reply and either refuses with a prompt, opens StudentPicUpload for a
 * fresh upload, or opens StudentPicUploadShow with the stored paths. stuid is the state carried
 * from the tap to the later reply.
 */
package com.fentetro.laio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentetro.laio.adapter.AbsPullListViewAdapter;
import com.fentetro.laio.common.ConfigallTea;
import com.fentetro.laio.config.Config;
import com.fentetro.laio.data.StudentPicCollectionData;
import com.fentetro.laio.data.StudentPicUploadData;
import com.fentetro.laio.tcp.DataLoadTask;
import com.fentetro.laio.widget.CustomPullRefreshListView;
import com.fentetro.laio.widget.pulltorefresh.PullToRefreshListView;
import com.fentetro.sdk.widget.base.Event;
import com.fentetro.teacher.jinjianjx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName StndentPicCollection
 * @Description 待采集学员照片界面
 */
public class StndentPicCollection extends BaseTeaActivity {

    private CustomPullRefreshListView lv_content;

    private List<StudentPicCollectionData.InfoBean> dataList;
    private MyReportAdapter adapter;
    /**
     * Student id of the last tapped row. It is set in onPullItemClick and read only when the 10088
     * reply arrives, so that reply uses whatever id is stored at that moment, even if another row
     * was tapped in between.
     */
    private Integer stuid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_collection_stu);
        lv_content = findViewById(R.id.lv_content);
        dataList = new ArrayList<>();
        adapter = new MyReportAdapter(this, lv_content);
        // The adapter is installed on the list before CMD_GetData runs, because the list reply is
        // handled by the adapter's doResult.
        lv_content.setAdapter(adapter);

        adapter.setOnRefreshOrLoadListener(new AbsPullListViewAdapter.OnRefreshOrLoadListener() {
            @Override
            public void onRefresh(boolean succeed) {

            }

            @Override
            public void onLoadMore(boolean succeed, int page) {
            }

        });
        adapter.notifyDataSetChanged();
        // Only the first page is requested here, since CMD_GetData always sends Page 1.
        CMD_GetData();
    }

    /**
     * @param stuid
     * @Description 进入上传照片界面
     */
    private void CMD_GetPhotoData(Integer stuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StuId", stuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent through DataLoadTask with this activity as the callback, so the reply reaches
        // messageBack below and not the adapter's doResult.
        DataLoadTask.getInstance().loadData((short) 10088, jsonObject.toString(),
                this);
    }

    /**
     * @Description 获取待采集照片学员列表
     */
    private void CMD_GetData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // DataType is 2 only when ConfigallTea.dpAuthData exists and its Code is 1; a missing
            // object or any other Code sends 1.
            jsonObject.put("DataType", ConfigallTea.dpAuthData != null && ConfigallTea.dpAuthData.Code == 1 ? 2 : 1);
            jsonObject.put("Page", 1);
            jsonObject.put("PageNum", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Command 10086; the adapter hands the reply to doResult, which appends the page.
        adapter.loadData(jsonObject, (short) 10086, 999);
    }

    @Override
    public void messageBack(int code, int bytesRead, int total) {
        super.messageBack(code, bytesRead, total);
    }

    @Override
    public void messageBack(int code, String result) {
        switch (code) {
            case 10088:
                StudentPicUploadData mInfoData = null;
                try {
                    JSONObject jo = new JSONObject(result);
                    mInfoData = StudentPicUploadData.InitData(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the reply is not valid JSON, break leaves the switch without opening any
                    // screen, and super.messageBack still runs.
                    break;
                }
                // A StuShenghe of 1 blocks any change. The prompt's button reloads the list, and
                // the return skips super.messageBack on this path only.
                if (1 == mInfoData.getStuShenghe()) {
                    showPrompt("学员照片已审核无法进行操作", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CMD_GetData();
                        }
                    });
                    return;
                }
                // Both stored paths empty means nothing is on record yet, so the fresh upload
                // screen opens. The static bitmaps of both upload screens are nulled first, so
                // StudentPicUpload.onCreate shows no image left over from another student.
                if (TextUtils.isEmpty(mInfoData.getPhotoPathIDCard())
                        && TextUtils.isEmpty(mInfoData.getPhotoPathXC())) {
                    Intent intent = new Intent(this, StudentPicUpload.class);
                    intent.putExtra("StuId", stuid);
                    StudentPicUpload.bitmapA = null;
                    StudentPicUpload.bitmapB = null;
                    StudentPicUploadXCZ.bitmapC = null;
                    startActivity(intent);
                } else {
                    // Otherwise the show screen receives the existing paths, the review value and
                    // the content text, with IsAddPage false.
                    Intent intent = new Intent(this, StudentPicUploadShow.class);
                    intent.putExtra("IsAddPage", false);
                    intent.putExtra("StuId", stuid);
                    intent.putExtra("PhotoPathIDCard", mInfoData.getPhotoPathIDCard());
                    intent.putExtra("PhotoPathXC", mInfoData.getPhotoPathXC());
                    intent.putExtra("StuShenghe", mInfoData.getStuShenghe());
                    intent.putExtra("Conten", mInfoData.getContent());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        super.messageBack(code, result);
    }

    @Override
    public void messageBackFailed(int code, String error) {
        // No command has its own case, so every failure goes to the base handler.
        switch (code) {

            default:
                super.messageBackFailed(code, error);
        }
    }

    @Override
    protected void setTitleFunc() {
        setTitle("待采集照片学员列表");
    }

    @Override
    protected void setActionBarButtonFunc() {
        addLeftButton(Config.abBack.clone());

    }

    @Override
    protected void actionBarButtonCallBack(int id, View v, Event e) {
        // Id 0 closes the screen; any other id is ignored.
        switch (id) {
            case 0:
                finish();
                break;

            default:
                break;
        }
    }

    private class MyReportAdapter extends
            AbsPullListViewAdapter<StudentPicCollectionData.InfoBean, MyReportAdapter.ViewHolder> {

        public MyReportAdapter(Context context) {
            super(context);
        }

        public MyReportAdapter(Context context, PullToRefreshListView listView) {
            super(context, listView);
        }

        @Override
        public void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onPullItemClick(parent, view, position, id);
            // Clears the flag on every row and then sets it on the tapped one, so at most one row
            // stays highlighted. notifyDataSetChanged redraws each row through setItemViewContent.
            StudentPicCollectionData.InfoBean infoBean = mList.get(position);
            for (StudentPicCollectionData.InfoBean bean : mList) {
                bean.setIsSelect(false);
            }
            infoBean.setIsSelect(true);
            notifyDataSetChanged();
            stuid = infoBean.getStuId();
            CMD_GetPhotoData(stuid);

        }

        @Override
        public void doResult(int code, String result) {
            // The reply is parsed with fastjson into StudentPicCollectionData; its Info list and
            // More flag are passed to addListData.
            StudentPicCollectionData data = JSON.parseObject(result, StudentPicCollectionData
                    .class);
            addListData(data.getInfo(), data.isMore());
        }

        public List<StudentPicCollectionData.InfoBean> getAdapterDataList() {
            return mList;
        }

        /**
         * Each list helper below edits mList directly and then redraws.
         */
        public void addAdapterDataList(List<StudentPicCollectionData.InfoBean> beanList) {
            mList.addAll(beanList);
            notifyDataSetChanged();
        }

        public void addAdapterData(StudentPicCollectionData.InfoBean bean) {
            mList.add(bean);
            notifyDataSetChanged();
        }

        public void clearDataList() {
            mList.clear();
            notifyDataSetChanged();
        }

        @Override
        public View createItemView() {
            // The row layout is inflated with a null parent.
            return mInflater.inflate(R.layout.item_pic_collection_stu, null);
        }

        @Override
        public MyReportAdapter.ViewHolder setItemHolder(View convertView) {
            MyReportAdapter.ViewHolder viewHolder = new MyReportAdapter.ViewHolder();
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
            viewHolder.tv_car = convertView.findViewById(R.id.tv_car);
            viewHolder.ll_head = convertView.findViewById(R.id.ll_head);
            return viewHolder;
        }

        @Override
        public void setItemViewContent(MyReportAdapter.ViewHolder holder, StudentPicCollectionData.InfoBean data, int position) {
            // Concatenating with an empty string turns each value into text; a null value shows as
            // the word null.
            holder.tv_name.setText("" + data.getStuName());
            holder.tv_num.setText("" + data.getMobile());
            holder.tv_car.setText("" + data.getCarType());
            // The row background follows the selection flag set in onPullItemClick.
            if (data.getIsSelect()) {
                holder.ll_head.setSelected(true);
            } else {
                holder.ll_head.setSelected(false);
            }
        }

        class ViewHolder {
            RelativeLayout ll_head;
            TextView tv_name;
            TextView tv_num;
            TextView tv_car;
        }
    }
}
