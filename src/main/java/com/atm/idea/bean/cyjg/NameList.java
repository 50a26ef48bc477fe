/*
 * Holds one submitted product name in a naming list, along with its submitter's id, display name,
 * avatar and grade. It also carries the entry's like count, like marker and the nameId that
 * identifies it. Each field is only stored and returned by its own getter and setter.
 */
package com.atm.idea.bean.cyjg;

public class NameList {

    private String submitterId;//昵称ID
    private String submitterNaming;//昵称
    private String nameId;//编码，通过nameId提交
    /**
     * Starts at 0 and has no bounds; nothing here increments it, so the caller always sets the
     * full count.
     */
    private int praiseNum;//点赞数
    private String praiseId;//是否点赞
    private String submitterName;
    private String submitterImage;//用户头像
    /**
     * This field and its accessors keep the underscore, so its bean property is user_grade, unlike
     * the userGrade used in DesinList and CyjgDEtail.
     */
    private String user_grade;//用户等级

    public String getUser_grade() {
        return user_grade;
    }

    public void setUser_grade(String user_grade) {
        this.user_grade = user_grade;
    }

    public String getSubmitterImage() {
        return submitterImage;
    }

    public void setSubmitterImage(String submitterImage) {
        this.submitterImage = submitterImage;
    }

    public String getSubmitterName() {
        return submitterName;
    }

    public void setSubmitterName(String submitterName) {
        this.submitterName = submitterName;
    }

    public String getSubmitterId() {
        return submitterId;
    }

    public void setSubmitterId(String submitterId) {
        this.submitterId = submitterId;
    }

    public String getSubmitterNaming() {
        return submitterNaming;
    }

    public void setSubmitterNaming(String submitterNaming) {
        this.submitterNaming = submitterNaming;
    }

    public String getNameId() {
        return nameId;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }
    public String getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(String praiseId) {
        this.praiseId = praiseId;
    }

}
