/*
 * Plain data holder of ten string fields, each with a getter and setter; nothing validates or
 * converts the values.
 */
package com.zenretec.newwys.code.entity;

/**
 * The fields of a scanned admission-ticket code.
 */
public class ZkzInfoDataBean {

    /**
     * Every field starts null and stays null until its setter is called, so readers should expect
     * null for any value that was not supplied.
     */
    private String photo;
    private String name;
    private String idCard;
    private String sex;
    private String zkzCard;
    private String zpDw;
    private String gwName;
    private String gwCard;
    private String ksCard;
    private String zwCard;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getZkzCard() {
        return zkzCard;
    }

    public void setZkzCard(String zkzCard) {
        this.zkzCard = zkzCard;
    }

    public String getZpDw() {
        return zpDw;
    }

    public void setZpDw(String zpDw) {
        this.zpDw = zpDw;
    }

    public String getGwName() {
        return gwName;
    }

    public void setGwName(String gwName) {
        this.gwName = gwName;
    }

    public String getGwCard() {
        return gwCard;
    }

    public void setGwCard(String gwCard) {
        this.gwCard = gwCard;
    }

    public String getKsCard() {
        return ksCard;
    }

    public void setKsCard(String ksCard) {
        this.ksCard = ksCard;
    }

    public String getZwCard() {
        return zwCard;
    }

    public void setZwCard(String zwCard) {
        this.zwCard = zwCard;
    }
}
