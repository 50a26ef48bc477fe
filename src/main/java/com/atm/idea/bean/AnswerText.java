/*
 * Holds a name and an answer text, each with a plain getter and setter.
 */
package com.atm.idea.bean;

public class AnswerText {

    private String ans_name ;
    private String answertext ;
    public String getAns_name() {
        return ans_name;
    }
    public void setAns_name(String ans_name) {
        this.ans_name = ans_name;
    }
    public String getAnswertext() {
        return answertext;
    }
    public void setAnswertext(String answertext) {
        this.answertext = answertext;
    }
}
