/*
 * Carries one product design scheme: a description, a picture and four view-text strings, each
 * stored and returned unchanged by a getter and setter pair with no checks.
 */
package com.atm.idea.bean.cyjg;

/**
 * 产品方案
 */
public class DesinDetail {
    private String description;
    private String picture;
    /**
     * The four view_text fields are separate slots with identical accessors. The code sets no
     * order or required content between them, and any slot left unset reads back as null.
     */
    private String view_text1;
    private String view_text2;
    private String view_text3;
    private String view_text4;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getView_text1() {
        return view_text1;
    }

    public void setView_text1(String view_text1) {
        this.view_text1 = view_text1;
    }

    public String getView_text2() {
        return view_text2;
    }

    public void setView_text2(String view_text2) {
        this.view_text2 = view_text2;
    }

    public String getView_text3() {
        return view_text3;
    }

    public void setView_text3(String view_text3) {
        this.view_text3 = view_text3;
    }

    public String getView_text4() {
        return view_text4;
    }

    public void setView_text4(String view_text4) {
        this.view_text4 = view_text4;
    }
}
