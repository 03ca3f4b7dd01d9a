package com.ctrip.implus.kit.view.widget.indexbar;

/**
 * An entry the index bar can sort and group: the field it is indexed by, and its pinyin.
 */
public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
