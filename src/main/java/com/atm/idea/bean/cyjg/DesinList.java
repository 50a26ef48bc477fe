/*
 * Describes one design entry in a list: the idea name, status, design id, picture, like count and
 * like marker. It also holds the submitter's name, avatar, grade and id. All values pass through
 * getters and setters unchanged, except that designId can be written through two different
 * setters.
 */
package com.atm.idea.bean.cyjg;

public class DesinList {
    private String ideaName;//创意名称
    private String status;//状态
    private String designId;//方案ID
    private String picture;//创意图片
    /**
     * The only int field, so it starts at 0 while every String here starts at null.
     */
    private int praiseNum;//点赞数
    private String submitterName;//提交者昵称
    private String submitterImage;//头像
    /**
     * The like marker is a String, not a boolean, so the caller decides which values mean liked;
     * it is null until set.
     */
    private String praiseId;//是否点赞
    private String userGrade;//用户等级
    private String submitterId;//用户ID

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

    public String getDesignId() {
        return designId;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setDesignId(String designId) {
        this.designId = designId;
    }

    /**
     * Writes the same designId field as setDesignId, so whichever of the two is called last wins.
     * There is no separate designed field and no matching getter.
     */
    public void setDesigned(String designed) {
        this.designId = designed;
    }

    public String getIdeaName() {
        return ideaName;
    }

    public void setIdeaName(String ideaName) {
        this.ideaName = ideaName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(String praiseId) {
        this.praiseId = praiseId;
    }
}
