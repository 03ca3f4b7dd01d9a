package com.ctrip.implus.lib.model;

import java.util.List;

/**
 * One node of the score tag tree (getCategoryList nodeList): a top node per category
 * ("agent"/"robot"), below it one node per score 1..5 whose description is shown and whose
 * children are the selectable tags.
 */
public class ScoreTagNode {
    private long id;
    private String categoryName;
    private String categoryDesc;
    private List<ScoreTagNode> nodes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public void setCategoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    public List<ScoreTagNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<ScoreTagNode> nodes) {
        this.nodes = nodes;
    }
}
