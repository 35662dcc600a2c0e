/*
 * Holds one page of student rows plus a flag saying whether further pages exist. InfoBean is a
 * plain per-student holder read and written through getters and setters.
 */
package com.fentetro.laio.data;

import java.util.List;

/**
 * The 10086 reply: one page of students whose photos are to be taken, and whether more follow.
 */
public class StudentPicCollectionData {
    private List<InfoBean> Info;
    private boolean More;

    /**
     * Returns the stored list itself, not a copy, and null if it was never set.
     */
    public List<InfoBean> getInfo() {
        return Info;
    }

    public void setInfo(List<InfoBean> info) {
        Info = info;
    }

    public boolean isMore() {
        return More;
    }

    public void setMore(boolean more) {
        More = more;
    }

    public static class InfoBean {
        /**
         * Boxed, so a row can hold null here rather than 0; unboxing a null id throws.
         */
        private Integer StuId;
        private String StuName;
        private String Mobile;
        private String CarType;
        /**
         * Whether the row is highlighted; kept on the client only.
         */
        private boolean IsSelect;

        public Integer getStuId() {
            return StuId;
        }

        public void setStuId(Integer stuId) {
            StuId = stuId;
        }

        public String getStuName() {
            return StuName;
        }

        public void setStuName(String stuName) {
            StuName = stuName;
        }

        public String getMobile() {
            return Mobile;
        }

        public void setMobile(String mobile) {
            Mobile = mobile;
        }

        public String getCarType() {
            return CarType;
        }

        public void setCarType(String carType) {
            CarType = carType;
        }

        public boolean getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(boolean isSelect) {
            IsSelect = isSelect;
        }
    }
}
