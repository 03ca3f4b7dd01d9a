/*
 * Carries one question-and-answer exchange with a robot. It holds the question model, the answer
 * text and a few tokens and flags. Every field is read and written only through its paired getter
 * and setter, and nothing is computed.
 */
package com.ctrip.implus.lib.model;

public class QAMsgModel {
    private String toManualReason;
    private QuestionModel question;
    /**
     * 机器人返回的答案
     */
    private String answer;

    /**
     * Kept as an opaque string; nothing here parses it.
     */
    private String recRequest;

    private String aiToken;
    /**
     * Defaults to false until set. Its getter and setter keep the same spelling, isSwithHumanAgent
     * and setSwithHumanAgent.
     */
    private boolean swithHumanAgent;
    private boolean leisure;
    /**
     * A primitive int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int suggest;
    private String thirdPartytoken;

    public String getAiToken() {
        return aiToken;
    }

    public void setAiToken(String aiToken) {
        this.aiToken = aiToken;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isLeisure() {
        return leisure;
    }

    public void setLeisure(boolean leisure) {
        this.leisure = leisure;
    }

    public QuestionModel getQuestion() {
        return question;
    }

    public void setQuestion(QuestionModel question) {
        this.question = question;
    }

    public String getRecRequest() {
        return recRequest;
    }

    public void setRecRequest(String recRequest) {
        this.recRequest = recRequest;
    }

    public int getSuggest() {
        return suggest;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    public boolean isSwithHumanAgent() {
        return swithHumanAgent;
    }

    public void setSwithHumanAgent(boolean swithHumanAgent) {
        this.swithHumanAgent = swithHumanAgent;
    }

    public String getThirdPartytoken() {
        return thirdPartytoken;
    }

    public void setThirdPartytoken(String thirdPartytoken) {
        this.thirdPartytoken = thirdPartytoken;
    }

    public String getToManualReason() {
        return toManualReason;
    }

    public void setToManualReason(String toManualReason) {
        this.toManualReason = toManualReason;
    }
}
