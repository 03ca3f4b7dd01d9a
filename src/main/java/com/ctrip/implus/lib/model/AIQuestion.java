/*
 * Holds one suggested-question entry with its answer, keyword, two GUIDs and a flag for showing
 * the switch-to-human option. It is a plain mutable bean with no checks, so every string stays
 * null and the flag stays false until a setter runs.
 */
package com.ctrip.implus.lib.model;

/**
 * 猜你想问——模型定义
 */
public class AIQuestion {
    /**
     * 关键词
     */
    private String keyWord;
    /**
     * 关联关系GUID
     */
    private String relationGuid;
    /**
     * 问题GUID
     */
    private String questionGuid;
    /**
     * 答案
     */
    private String answer;
    /**
     * 问题内容
     */
    private String question;
    /**
     * 是否展示转人工
     */
    private boolean isShowArtificial;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getRelationGuid() {
        return relationGuid;
    }

    public void setRelationGuid(String relationGuid) {
        this.relationGuid = relationGuid;
    }

    public String getQuestionGuid() {
        return questionGuid;
    }

    public void setQuestionGuid(String questionGuid) {
        this.questionGuid = questionGuid;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * The boolean getter drops the field's "is" prefix once, so the bean property name is
     * showArtificial and not isShowArtificial.
     */
    public boolean isShowArtificial() {
        return isShowArtificial;
    }

    /**
     * No local variable shadows the field, so the bare name here writes the field.
     */
    public void setShowArtificial(boolean showArtificial) {
        isShowArtificial = showArtificial;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes and the flag is not, so a null keyword prints as
        // keyWord='null' and an empty one prints as keyWord=''.
        return "AIQuestion{" +
                "keyWord='" + keyWord + '\'' +
                ", relationGuid='" + relationGuid + '\'' +
                ", questionGuid='" + questionGuid + '\'' +
                ", answer='" + answer + '\'' +
                ", question='" + question + '\'' +
                ", isShowArtificial=" + isShowArtificial +
                '}';
    }
}
