/*
 * Holds a parsed response: an int status code, a message and a list of DataBean entries, each with
 * image names, a creation-time text and a title. Every field is set through its setter and
 * defaults to 0 or null.
 */
package com.zenretec.newwys.hometuijian.entity;

import java.util.List;

/**
 * Response of the recommended-news request in TuiJianModelImpl: errcode 200 is success.
 */
public class ResponseTuiJianDataBean {

    /**
     * Zero until set; since only 200 counts as success, an unset code reads as failure.
     */
    private int errcode;
    private String msg;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Null when nothing set a list, so callers should check before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One recommended article; imageurl holds the image names separated by "   ,".
     */
    public static class DataBean {
        /**
         * All image names share this one string; split it on the separator to get each name.
         */
        private String imageurl;
        private String createdon;
        private String title;

        public String getImageurl() {
            return imageurl;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public String getCreatedon() {
            return createdon;
        }

        public void setCreatedon(String createdon) {
            this.createdon = createdon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
