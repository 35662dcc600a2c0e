/*
 * Holds the fields of a JSON reply about an uploaded student picture: a code, content text, a
 * StuShenghe number and two path strings. InitData builds an instance from a JSONObject, and the
 * setters let callers change fields afterwards.
 */
package com.fentetro.laio.data;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentPicUploadData {
    /**
     * Boxed fields stay null on a plain new instance, but InitData always fills every one.
     */
    private Integer Code;
    private String Content;
    private Integer StuShenghe;
    private String PhotoPathIDCard;// 路径
    private String PhotoPathXC;// 路径

    public Integer getCode() {
        return Code;
    }

    public void setCode(Integer code) {
        Code = code;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public Integer getStuShenghe() {
        return StuShenghe;
    }

    public void setStuShenghe(Integer stuShenghe) {
        StuShenghe = stuShenghe;
    }

    public String getPhotoPathIDCard() {
        return PhotoPathIDCard;
    }

    public void setPhotoPathIDCard(String photoPathIDCard) {
        PhotoPathIDCard = photoPathIDCard;
    }

    public String getPhotoPathXC() {
        return PhotoPathXC;
    }

    public void setPhotoPathXC(String photoPathXC) {
        PhotoPathXC = photoPathXC;
    }

    /**
     * Each key is checked with isNull, which is true for a missing key or JSON null, so getInt or
     * getString runs only on present values. A value such as "abc" for Code still makes getInt
     * throw JSONException.
     */
    public static StudentPicUploadData InitData(JSONObject js)
            throws JSONException {
        StudentPicUploadData tmp = new StudentPicUploadData();
        // A reply with "Code":null or no Code at all gives 0, the same as a real 0.
        tmp.Code = js.isNull("Code") ? 0 : js.getInt("Code");
        tmp.Content = js.isNull("Content") ? "" : js.getString("Content");
        tmp.StuShenghe = js.isNull("StuShenghe") ? 0 : js.getInt("StuShenghe");
        tmp.PhotoPathIDCard = js.isNull("PhotoPathIDCard") ? "" : js
                .getString("PhotoPathIDCard");
        tmp.PhotoPathXC = js.isNull("PhotoPathXC") ? "" : js
                .getString("PhotoPathXC");
        return tmp;
    }
}
