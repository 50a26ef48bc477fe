/*
 * Holds one entry of a creative-idea list (its name, picture and id) as Strings that stay null
 * until set and are returned unchanged.
 */
package com.atm.idea.bean.cyjg;

public class CyjgList {
    private String ideaName;//创意名称
    private String picture;//创意图片
    private String ideaId;//创意ID

    public String getIdeaName() {
        return ideaName;
    }

    public void setIdeaName(String ideaName) {
        this.ideaName = ideaName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIdeaId() {
        return ideaId;
    }

    public void setIdeaId(String ideaId) {
        this.ideaId = ideaId;
    }
}
