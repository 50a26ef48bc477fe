/*
 * Holds the full detail of one creative-idea result as a plain mutable bean. Its data covers
 * participation counts, stage deadlines, author data, step texts, a picture, and the current
 * viewer's collect and questionnaire flags. Every one of its 21 fields has a getter and a setter
 * that only store or return the value, with no checks or derived values, so calls may come in any
 * order. A field that is never set keeps its Java default: 0 for the ints, false for collectOrNot
 * and null for the Strings.
 */
package com.atm.idea.bean.cyjg;

/**
 * 此处是创意结果详情
 *
 *
 */
public class CyjgDEtail {
    /**
     * Counts are unchecked ints, so a zero or negative value is stored exactly as given.
     */
    private int proDesignPersonNum;//产品设计数量
    private int questionPersonNum;//问卷调查数量
    private boolean collectOrNot;//是否收藏
    private String productTitle;//创意名称
    private String autherNickname;//作者昵称
    private String autherImage;//作者头像
    private String autherId;//作者ID
    /**
     * description, step5 and step6 carry no label in the code; they are free Strings that only
     * callers fill and read.
     */
    private String description;
    private String userGrade;//作者等级
    private String step1;//创意产品属性信息
    private String step3;//产品外观方案
    private String step5;
    private String step6;
    /**
     * The deadline fields are bare ints, and nothing here fixes their unit or reference point. Any
     * comparison with the current time must use the same convention as whoever set them.
     */
    private int questionEndTime;//问卷调查截止
    private int proDesignEndTime;//产品设计截止
    private int proNamingEndTime;//产品命名截止
    private int productNamingNum;//产品命名人数
    private int  productEndTime;//进入生产流程
    /**
     * Unlike the other counts, the collect count is a String, so a caller needing arithmetic must
     * parse it and handle null or non-numeric text itself.
     */
    private String collectNum;//收藏人数
    private String picture;
    /**
     * Held as a String rather than a boolean like collectOrNot, so it can also be null when never
     * set. Callers must agree on which text means submitted.
     */
    private String submitQuestionOrNot;//是否提交问卷

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getAutherNickname() {
        return autherNickname;
    }

    public void setAutherNickname(String autherNickname) {
        this.autherNickname = autherNickname;
    }

    public String getAutherImage() {
        return autherImage;
    }

    public void setAutherImage(String autherImage) {
        this.autherImage = autherImage;
    }

    public String getAutherId() {
        return autherId;
    }

    public void setAutherId(String autherId) {
        this.autherId = autherId;
    }

    public String getUserGrade() {
        return userGrade;
    }

    public void setUserGrade(String userGrade) {
        this.userGrade = userGrade;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This setter sits apart from getCollectNum further down, but both act on the same field.
     */
    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    /**
     * The boolean getter uses the is prefix, so by JavaBeans naming the property is collectOrNot,
     * matching setCollectOrNot.
     */
    public boolean isCollectOrNot() {
        return collectOrNot;
    }

    public void setCollectOrNot(boolean collectOrNot) {
        this.collectOrNot = collectOrNot;
    }



    public String getSubmitQuestionOrNot() {
        return submitQuestionOrNot;
    }

    public void setSubmitQuestionOrNot(String submitQuestionOrNot) {
        this.submitQuestionOrNot = submitQuestionOrNot;
    }

    public String getStep1() {
        return step1;
    }

    public void setStep1(String step1) {
        this.step1 = step1;
    }

    public String getStep3() {
        return step3;
    }

    public void setStep3(String step3) {
        this.step3 = step3;
    }

    public String getStep5() {
        return step5;
    }

    public void setStep5(String step5) {
        this.step5 = step5;
    }

    public String getStep6() {
        return step6;
    }




    public int getQuestionPersonNum() {
        return questionPersonNum;
    }

    public void setQuestionPersonNum(int questionPersonNum) {
        this.questionPersonNum = questionPersonNum;
    }

    public int getProDesignPersonNum() {
        return proDesignPersonNum;
    }

    public void setProDesignPersonNum(int proDesignPersonNum) {
        this.proDesignPersonNum = proDesignPersonNum;
    }


    public int getQuestionEndTime() {
        return questionEndTime;
    }

    public void setQuestionEndTime(int questionEndTime) {
        this.questionEndTime = questionEndTime;
    }

    public int getProDesignEndTime() {
        return proDesignEndTime;
    }

    public void setProDesignEndTime(int proDesignEndTime) {
        this.proDesignEndTime = proDesignEndTime;
    }

    public int getProNamingEndTime() {
        return proNamingEndTime;
    }

    public void setProNamingEndTime(int proNamingEndTime) {
        this.proNamingEndTime = proNamingEndTime;
    }

    public int getProductNamingNum() {
        return productNamingNum;
    }

    public void setProductNamingNum(int productNamingNum) {
        this.productNamingNum = productNamingNum;
    }

    public int getProductEndTime() {
        return productEndTime;
    }

    public void setProductEndTime(int productEndTime) {
        this.productEndTime = productEndTime;
    }

    public String getCollectNum() {
        return collectNum;
    }

    /**
     * Paired with getStep6 higher up; these two are the only accessors of step6.
     */
    public void setStep6(String step6) {
        this.step6 = step6;
    }
}
