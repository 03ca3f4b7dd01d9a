package com.ctrip.implus.lib.model;

import java.util.List;

/**
 * The question part of a robot Q&A message: a title and the suggested questions, either as items
 * (questionList) or as the older parallel lists questions and qGuids.
 */
public class QuestionModel {
    private String title;
    private List<QuestionItemModel> questionList;
    private List<String> questions;
    private List<String> qGuids;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QuestionItemModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionItemModel> questionList) {
        this.questionList = questionList;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    public List<String> getqGuids() {
        return qGuids;
    }

    public void setqGuids(List<String> qGuids) {
        this.qGuids = qGuids;
    }
}
