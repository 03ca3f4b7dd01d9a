package com.ctrip.implus.lib.network.model;

import java.util.HashMap;

/**
 * The "item" of getChatDetailInfo, sent back unchanged as "item" with getRelativeQuestions. Its
 * keys mean nothing to the app, so it is kept as the map of keys and values the server sent;
 * fastjson reads and writes it as a plain JSON object.
 */
public class ChatDetailItemInfo extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
