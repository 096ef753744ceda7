/*
 * Holds the response that AllBmListModleImpl fetches, as plain mutable data: a status string and a
 * list of nested InfoBean rows, each made of string fields with a getter and setter apiece.
 * AllBmListModleImpl gets an instance in its success handler, compares getStatus() with "success",
 * and on a match passes the whole object on. Nothing here converts, copies or validates values;
 * setters store the reference they are given and getters return it as is.
 */
package com.zenretec.newwys.bm.entity;

import java.util.List;

public class ResponseAllBmlIstDateBean {

    /**
     * AllBmListModleImpl compares the literal "success" against this value, so any other value,
     * including null, sends the load down the failure path with a fixed message.
     */
    private String status;
    /**
     * Not initialised, so it stays null until a setter or mapper fills it; readers must handle
     * null as well as an empty list.
     */
    private List<InfoBean> info;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public void setInfo(List<InfoBean> info) {
        this.info = info;
    }

    /**
     * One row of the response; every field is a String, so dates and identifiers arrive unparsed
     * and any ordering, range or format check is left to whoever reads them.
     */
    public static class InfoBean {

        private String examid;
        /**
         * Stored separately from examid; nothing in this class derives one from the other, so each
         * holds only what was set on it.
         */
        private String examid_encode;
        private String examsecid;
        private String examname;
        private String entrybdate;
        private String entryedate;
        private String exambdate;
        private String examedate;
        private String paybdate;
        private String payedate;
        private String urlkey;

        public String getExamid() {
            return examid;
        }

        public void setExamid(String examid) {
            this.examid = examid;
        }

        public String getExamid_encode() {
            return examid_encode;
        }

        public void setExamid_encode(String examid_encode) {
            this.examid_encode = examid_encode;
        }

        public String getExamsecid() {
            return examsecid;
        }

        public void setExamsecid(String examsecid) {
            this.examsecid = examsecid;
        }

        public String getExamname() {
            return examname;
        }

        public void setExamname(String examname) {
            this.examname = examname;
        }

        public String getEntrybdate() {
            return entrybdate;
        }

        public void setEntrybdate(String entrybdate) {
            this.entrybdate = entrybdate;
        }

        public String getEntryedate() {
            return entryedate;
        }

        public void setEntryedate(String entryedate) {
            this.entryedate = entryedate;
        }

        public String getExambdate() {
            return exambdate;
        }

        public void setExambdate(String exambdate) {
            this.exambdate = exambdate;
        }

        public String getExamedate() {
            return examedate;
        }

        public void setExamedate(String examedate) {
            this.examedate = examedate;
        }

        public String getPaybdate() {
            return paybdate;
        }

        public void setPaybdate(String paybdate) {
            this.paybdate = paybdate;
        }

        public String getPayedate() {
            return payedate;
        }

        public void setPayedate(String payedate) {
            this.payedate = payedate;
        }

        public String getUrlkey() {
            return urlkey;
        }

        public void setUrlkey(String urlkey) {
            this.urlkey = urlkey;
        }
    }
}
