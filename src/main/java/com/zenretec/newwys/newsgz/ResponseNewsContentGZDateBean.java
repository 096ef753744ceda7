package com.zenretec.newwys.newsgz;

/**
 * Response of the newsview request in NewsContentGZModelImpl: errcode 200 is success; data names
 * the exam an article is about (examarea) and its area (arcarea).
 */
public class ResponseNewsContentGZDateBean {

    private int errcode;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String examarea;
        private String arcarea;

        public String getExamarea() {
            return examarea;
        }

        public void setExamarea(String examarea) {
            this.examarea = examarea;
        }

        public String getArcarea() {
            return arcarea;
        }

        public void setArcarea(String arcarea) {
            this.arcarea = arcarea;
        }
    }
}
