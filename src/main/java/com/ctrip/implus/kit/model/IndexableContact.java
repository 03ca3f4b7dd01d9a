/*
 * Adapts a Contact to the index bar by using its nick field as the index text, both when read and
 * when written.
 */
package com.ctrip.implus.kit.model;

import com.ctrip.implus.kit.view.widget.indexbar.IndexableEntity;
import com.ctrip.implus.lib.model.Contact;

public class IndexableContact extends Contact implements IndexableEntity {

    @Override
    public String getFieldIndexBy() {
        return nick;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.nick = indexField;
    }

    /**
     * The pinyin value is ignored, so nothing is stored for it and indexing relies only on the
     * nick.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

    }

}
