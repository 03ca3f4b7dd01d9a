/*
 * Describes one question entry as a plain bean: a leaf flag, an id, the question text and a
 * relation id.
 */
package com.ctrip.implus.lib.model;

public class QuestionItemModel {
    /***
     * 是否为叶子节点
     */
    private boolean isleaf;
    /**
     * 问题ID
     */
    private String questionId;
    /**
     * 问题描述
     */
    private String questionStr;
    /**
     * Stored as given; nothing here checks its format.
     */
    private String relationGuid;

    /**
     * The name comes from the field being called isleaf, so callers must use isIsleaf and
     * setIsleaf.
     */
    public boolean isIsleaf() {
        return isleaf;
    }

    public void setIsleaf(boolean isleaf) {
        this.isleaf = isleaf;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionStr() {
        return questionStr;
    }

    public void setQuestionStr(String questionStr) {
        this.questionStr = questionStr;
    }

    public String getRelationGuid() {
        return relationGuid;
    }

    public void setRelationGuid(String relationGuid) {
        this.relationGuid = relationGuid;
    }
}
