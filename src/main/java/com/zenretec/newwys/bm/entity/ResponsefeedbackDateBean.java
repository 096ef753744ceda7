package com.zenretec.newwys.bm.entity;

/**
 * Response of the feedback request in SuggestSubmit: data holds the result text ("反馈成功" on
 * success) and msg the server's message.
 */
public class ResponsefeedbackDateBean {

    private String data;
    private String msg;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
