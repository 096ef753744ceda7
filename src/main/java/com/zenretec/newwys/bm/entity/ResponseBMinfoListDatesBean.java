/*
 * Models the result of the enterinfo.ashx request made by BMinfoListModelImpl as a tree of mutable
 * beans. The top level holds a status and a list of InfoBean. Each InfoBean holds a list of
 * EntryinfoBean, and each of those holds ZwinfoBean and DwinfoBean lists plus an untyped kminfo
 * list. Every class implements Serializable, so a whole tree can be written as one object graph,
 * but only if whatever is placed in the untyped list is serializable too. Values are stored and
 * returned as given, with no copies, defaults or checks.
 */
package com.zenretec.newwys.bm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or renaming fields or non-private methods changes it and makes previously serialized instances
 * unreadable.
 */
public class ResponseBMinfoListDatesBean implements Serializable {

    /**
     * BMinfoListModelImpl compares this with "success"; on any other value the string itself
     * becomes the failure message, so a status of "error" reaches the caller as the text "error".
     */
    private String status;
    /**
     * Not initialised, so it stays null until set; readers must handle null as well as an empty
     * list.
     */
    private List<InfoBean> info;


    /**
     * Returns the stored reference; callers see whatever the setter or the response mapping last
     * put here.
     */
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
     * One entry of the response. Its fields are declared in scattered places between the
     * accessors, but declaration order does not matter to the code here, and default serialization
     * orders fields on its own rather than by source position.
     */
    public static class InfoBean implements Serializable {
        private String entryid;
        /**
         * This is the only primitive field in the tree, so it defaults to 0 rather than null when
         * never set; an explicit 0 therefore cannot be told apart from a missing value.
         */
        private int examtypes;
        private String examname;
        private String entrybdate;
        private String entryedate;
        private String paybdate;
        private String payedate;
        private String lblpay;
        private String lblaudit;
        private String lblaudit_photo;


        /**
         * Holds the nested records of this entry; it is null until set, and getEntryinfo hands out
         * this same list, so changes made through it show up in this bean.
         */
        private List<EntryinfoBean> entryinfo;

        public String getEntryid() {
            return entryid;
        }

        public void setEntryid(String entryid) {
            this.entryid = entryid;
        }

        /**
         * Declared between accessors like exambdate, examedate and examsecid further down; these
         * fields behave the same as the ones grouped at the top.
         */
        private String examid;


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

        private String exambdate;
        private String examedate;

        public String getExamid() {
            return examid;
        }

        public void setExamid(String examid) {
            this.examid = examid;
        }

        public String getExamsecid() {
            return examsecid;
        }

        public void setExamsecid(String examsecid) {
            this.examsecid = examsecid;
        }

        private String examsecid;


        public String getExamname() {
            return examname;
        }

        public void setExamname(String examname) {
            this.examname = examname;
        }

        public int getExamtypes() {
            return examtypes;
        }

        public void setExamtypes(int examtypes) {
            this.examtypes = examtypes;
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

        public String getLblpay() {
            return lblpay;
        }

        public void setLblpay(String lblpay) {
            this.lblpay = lblpay;
        }

        public String getLblaudit() {
            return lblaudit;
        }

        public void setLblaudit(String lblaudit) {
            this.lblaudit = lblaudit;
        }

        public String getLblaudit_photo() {
            return lblaudit_photo;
        }

        public void setLblaudit_photo(String lblaudit_photo) {
            this.lblaudit_photo = lblaudit_photo;
        }

        /**
         * Returns the list itself, not a copy, so adding or removing elements through the result
         * changes this bean.
         */
        public List<EntryinfoBean> getEntryinfo() {
            return entryinfo;
        }

        public void setEntryinfo(List<EntryinfoBean> entryinfo) {
            this.entryinfo = entryinfo;
        }

        /**
         * One record nested in an InfoBean. It has its own entryid and status fields, and nothing
         * here ties them to the parent's values, so any agreement between the two depends entirely
         * on the data supplied.
         */
        public static class EntryinfoBean implements Serializable {

            private String bminfoid;
            private String id_name;
            private String id_code;
            private String bmdate;
            private String audit_status;
            private String audit_date;
            private String audit_info;
            private String audit_pho_status;
            private String audit_pho_date;
            private String audit_pho_info;
            private String pay_status;
            private String pay_date;
            private String photo;
            /**
             * Kept as text like every other value here, so a caller that needs a number must parse
             * it and deal with null or non-numeric content itself.
             */
            private String entryprice;
            private String paytypes;
            private String ordernumber;
            private String pay_url;
            private String pay_statusinfo;
            private String payreturn_notify_url;
            private String payreturn_return_url;
            /**
             * Separate from the outer status field; the success check in BMinfoListModelImpl looks
             * only at the outer one, so a value here has no effect on which callback fires.
             */
            private String status;
            private String entryid;
            /**
             * Both lists are null until set and keep the reference passed to their setter.
             */
            private List<ZwinfoBean> zwinfo;
            private List<DwinfoBean> dwinfo;
            /**
             * The element type is left open, so elements read from it come back as Object and need
             * casts. Serializing the tree works only if these elements are serializable.
             */
            private List<?> kminfo;

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getEntryid() {
                return entryid;
            }

            public void setEntryid(String entryid) {
                this.entryid = entryid;
            }


            public String getBminfoid() {
                return bminfoid;
            }

            public void setBminfoid(String bminfoid) {
                this.bminfoid = bminfoid;
            }

            public String getId_name() {
                return id_name;
            }

            public void setId_name(String id_name) {
                this.id_name = id_name;
            }

            public String getId_code() {
                return id_code;
            }

            public void setId_code(String id_code) {
                this.id_code = id_code;
            }

            public String getBmdate() {
                return bmdate;
            }

            public void setBmdate(String bmdate) {
                this.bmdate = bmdate;
            }

            public String getAudit_status() {
                return audit_status;
            }

            public void setAudit_status(String audit_status) {
                this.audit_status = audit_status;
            }

            public String getAudit_date() {
                return audit_date;
            }

            public void setAudit_date(String audit_date) {
                this.audit_date = audit_date;
            }

            public String getAudit_info() {
                return audit_info;
            }

            public void setAudit_info(String audit_info) {
                this.audit_info = audit_info;
            }

            public String getAudit_pho_status() {
                return audit_pho_status;
            }

            public void setAudit_pho_status(String audit_pho_status) {
                this.audit_pho_status = audit_pho_status;
            }

            public String getAudit_pho_date() {
                return audit_pho_date;
            }

            public void setAudit_pho_date(String audit_pho_date) {
                this.audit_pho_date = audit_pho_date;
            }

            public String getAudit_pho_info() {
                return audit_pho_info;
            }

            public void setAudit_pho_info(String audit_pho_info) {
                this.audit_pho_info = audit_pho_info;
            }

            public String getPay_status() {
                return pay_status;
            }

            public void setPay_status(String pay_status) {
                this.pay_status = pay_status;
            }

            public String getPay_date() {
                return pay_date;
            }

            public void setPay_date(String pay_date) {
                this.pay_date = pay_date;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public String getEntryprice() {
                return entryprice;
            }

            public void setEntryprice(String entryprice) {
                this.entryprice = entryprice;
            }

            public String getPaytypes() {
                return paytypes;
            }

            public void setPaytypes(String paytypes) {
                this.paytypes = paytypes;
            }

            public String getOrdernumber() {
                return ordernumber;
            }

            public void setOrdernumber(String ordernumber) {
                this.ordernumber = ordernumber;
            }

            public String getPay_url() {
                return pay_url;
            }

            public void setPay_url(String pay_url) {
                this.pay_url = pay_url;
            }

            public String getPay_statusinfo() {
                return pay_statusinfo;
            }

            public void setPay_statusinfo(String pay_statusinfo) {
                this.pay_statusinfo = pay_statusinfo;
            }

            public String getPayreturn_notify_url() {
                return payreturn_notify_url;
            }

            public void setPayreturn_notify_url(String payreturn_notify_url) {
                this.payreturn_notify_url = payreturn_notify_url;
            }

            public String getPayreturn_return_url() {
                return payreturn_return_url;
            }

            public void setPayreturn_return_url(String payreturn_return_url) {
                this.payreturn_return_url = payreturn_return_url;
            }


            public List<DwinfoBean> getDwinfo() {
                return dwinfo;
            }

            public void setDwinfo(List<DwinfoBean> dwinfo) {
                this.dwinfo = dwinfo;
            }

            public List<ZwinfoBean> getZwinfo() {
                return zwinfo;
            }

            public void setZwinfo(List<ZwinfoBean> zwinfo) {
                this.zwinfo = zwinfo;
            }

            /**
             * Passes the stored wildcard list through unchanged; elements cannot be added through
             * a List<?> reference apart from null.
             */
            public List<?> getKminfo() {
                return kminfo;
            }

            public void setKminfo(List<?> kminfo) {
                this.kminfo = kminfo;
            }

            /**
             * Three string fields with the same shape as DwinfoBean; EntryinfoBean holds the two
             * types in separate lists, so values of one kind never mix with the other.
             */
            public static class ZwinfoBean implements Serializable {

                private String zwno;
                private String zwname;
                private String zwpr;

                public String getZwno() {
                    return zwno;
                }

                public void setZwno(String zwno) {
                    this.zwno = zwno;
                }

                public String getZwname() {
                    return zwname;
                }

                public void setZwname(String zwname) {
                    this.zwname = zwname;
                }

                public String getZwpr() {
                    return zwpr;
                }

                public void setZwpr(String zwpr) {
                    this.zwpr = zwpr;
                }
            }

            /**
             * Plain string holder nested in EntryinfoBean, serializable like the rest of the tree
             * and with no checks on what is stored.
             */
            public static class DwinfoBean implements Serializable {

                private String dwno;
                private String dwname;
                private String dwpr;

                public String getDwno() {
                    return dwno;
                }

                public void setDwno(String dwno) {
                    this.dwno = dwno;
                }

                public String getDwname() {
                    return dwname;
                }

                public void setDwname(String dwname) {
                    this.dwname = dwname;
                }

                public String getDwpr() {
                    return dwpr;
                }

                public void setDwpr(String dwpr) {
                    this.dwpr = dwpr;
                }
            }
        }
    }
}
