/*
 * Carries one message record: who commented or sent it, the target user, the related idea's name
 * and picture, and the text, title, status, time, order id and like count. All fields are Strings
 * except praiseNum, and each field has a plain getter and setter. toString gives a one-line
 * bracketed text of a subset of the fields.
 */
package com.atm.idea.bean.news;

/*
*  消息的状态
*
* */
public class NewsDetail {
    private String commenterId;
    private String commenterNickname;
    private String ideaName;//创意名称
    private String picture;//创意图片
    private String description;//内容
    private String attentionUser;//关注名字
    private String status;//消息状态
    /**
     * The time is kept as unparsed text, so sorting or comparing messages by time must be done by
     * the caller on whatever format it stored.
     */
    private String from_time;//时间
    /**
     * to_user and from_user hold user ids as Strings. The bean does not check them against
     * commenterId or against each other.
     */
    private String to_user;//目标用户ID
    private String from_user;//提交者用户ID
    private String commenterNickname2;
    private String username;//提交者用户名
    private String text;
    private String return_status;
    private String orderId;//表单id
    private String title;//标题
    /**
     * c_id and c_user have no label in the code and are only stored and returned.
     */
    private String c_id;
    private String c_user;
    private String commentOfOthers;//怎么回复
    private String headImage;//头像
    /**
     * The only numeric field, defaulting to 0 while every String defaults to null.
     */
    private int praiseNum;

    public String getTitle() {
        return title;
    }

    public String getCommenterNickname2() {
        return commenterNickname2;
    }

    public void setCommenterNickname2(String commenterNickname2) {
        this.commenterNickname2 = commenterNickname2;
    }

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public String getC_user() {
        return c_user;
    }

    public void setC_user(String c_user) {
        this.c_user = c_user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCommentOfOthers() {
        return commentOfOthers;
    }

    public void setCommentOfOthers(String commentOfOthers) {
        this.commentOfOthers = commentOfOthers;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFrom_time() {
        return from_time;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public String getTo_user() {
        return to_user;
    }

    public void setTo_user(String to_user) {
        this.to_user = to_user;
    }

    public String getFrom_user() {
        return from_user;
    }

    public void setFrom_user(String from_user) {
        this.from_user = from_user;
    }

    public String getAttentionUser() {
        return attentionUser;
    }

    public void setAttentionUser(String attentionUser) {
        this.attentionUser = attentionUser;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }



    public String getCommenterNickname() {
        return commenterNickname;
    }

    public void setCommenterNickname(String commenterNickname) {
        this.commenterNickname = commenterNickname;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public void setCommenterId(String commenterId) {
        this.commenterId = commenterId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIdeaName() {
        return ideaName;
    }

    public void setIdeaName(String ideaName) {
        this.ideaName = ideaName;
    }



    /**
     * Builds the text by plain concatenation, so unset fields print as null. It starts with the
     * label Login and leaves out commenterNickname2, description, c_id, c_user, commentOfOthers
     * and praiseNum. For example, with only title set to T, the result begins "Login [title=T,
     * text=null, status=null".
     */
    @Override
    public String toString() {
        return "Login [title=" + title + ", text=" + text + ", status="
                + status + ", from_time=" + from_time + ", orderId=" + orderId
                + ", return_status=" + return_status
                + ", to_user=" + to_user + ","
                + "from_user=" + from_user
                + "attentionUser=" + attentionUser
                + ","
                + "username=" + username
                +","
                +"commenterNickname=" + commenterNickname
                +",headImage=" +headImage
                +",commenterId=" +commenterId
                +",picture=" +picture
                +",ideaName=" +ideaName+"]";
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * return_status is a separate String from status; both appear in toString but nothing here
     * links their values.
     */
    public String getReturn_status() {
        return return_status;
    }

    public void setReturn_status(String return_status) {
        this.return_status = return_status;
    }
}
