/*
 * Represents one conversation in message search results, pairing its latest matching message with
 * the search query. Session id, type, display text, time, title and avatar are derived on demand
 * from that message; title and avatar are looked up through IMUserManager or IMGroupManager. Match
 * positions are computed on first request and cached, and compareTo orders records newest first.
 */
package ctrip.android.imlib.sdk.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.manager.IMGroupManager;
import ctrip.android.imlib.sdk.manager.IMUserManager;
import ctrip.android.imlib.sdk.model.IMGroupInfo;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMUserInfo;
import ctrip.android.imlib.sdk.utils.IMLibUtil;
import ctrip.android.imlib.sdk.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

public class IMMsgIndexRecord implements Comparable<IMMsgIndexRecord> {

    private String query;
    /**
     * Set from outside through setCount; nothing in this class computes it.
     */
    private long count; //会话中符合条件的数量

    private IMMessage lastMessage;
    private String sessionId;

    private ConversationType sessionType;
    private String displayTitle;

    private String displayText;
    private String displayAvatar;
    private long displayTime;

    /**
     * Cache filled by getRecordHitInfo; it stays null until the first request.
     */
    private List<IMRecordHitInfo> recordHitInfo;


    public IMMsgIndexRecord(IMMessage lastMessage, String mQuery) {
        this.lastMessage = lastMessage;
        this.query = mQuery;
    }

    public void setCount(long count) {
        this.count = count;
    }

    /**
     * Scans the display text for non-overlapping occurrences of query, each search resuming at the
     * end of the previous hit: "abab ab" with query "ab" gives [0,2), [2,4) and [5,7). An empty
     * list, meaning no match, is rebuilt on the next call, while a non-empty one is returned from
     * the cache.
     */
    public List<IMRecordHitInfo> getRecordHitInfo() {
          /*首次获取匹配信息*/
        String sourceString = getDisplayText();

        // Returns null, not an empty list, when there is no display text to search.
        if (TextUtils.isEmpty(getDisplayText())) return null;
        if (recordHitInfo == null || recordHitInfo.size() == 0) {
            recordHitInfo = new ArrayList<>();
            // 空查询词无法推进搜索位置，不做匹配
            int start = TextUtils.isEmpty(query) ? -1 : sourceString.indexOf(query);
            while (start != -1) {
                System.out.print(start + "\t");
                // end is exclusive, computed as start plus the query length.
                IMRecordHitInfo info = new IMRecordHitInfo(start, start + query.length());
                recordHitInfo.add(info);
                start = sourceString.indexOf(query, start + query.length());
            }
        }
        return recordHitInfo;
    }

    /**
     * Builds new IMRecordHitInfo copies so callers can change them without touching the cache;
     * returns an empty list where getRecordHitInfo returns null.
     */
    public List<IMRecordHitInfo> cloneHitInfo() {
        List<IMRecordHitInfo> hitInfos =  getRecordHitInfo();
        if (hitInfos == null) return new ArrayList<>();
        List<IMRecordHitInfo> cloneInfo = new ArrayList<>(hitInfos.size());
        for (IMRecordHitInfo info : getRecordHitInfo()) {
            cloneInfo.add(new IMRecordHitInfo(info.start, info.end));
        }
        return cloneInfo;
    }


    public long getCount() {
        return count;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public String getSessionId() {
        // With no message, the id is "" and getSessionType below falls back to CHAT.
        return lastMessage == null ? "" : lastMessage.getPartnerJId();
    }

    public ConversationType getSessionType() {
        return lastMessage == null ? ConversationType.CHAT : lastMessage.getConversationType();
    }


    public String getDisplayText() {
        if (lastMessage != null && lastMessage.getContent() != null) {
            boolean isSender = lastMessage.getMessageDirection() == MessageDirection.SEND;
            return MessageUtil.getXmppMessageBody(lastMessage, isSender);
        }
        return "";


    }

    /**
     * CHAT titles use the user's display name and GROUP_CHAT titles the group name; other types,
     * or an id the managers don't know, give "".
     */
    public String getDisplayTitle() {
        if (getSessionType() == ConversationType.CHAT) {
            IMUserInfo userInfo = IMUserManager.instance().userInfo(getSessionId());
            if (userInfo != null) {
                return userInfo.getDisPlayPersonName();
            }
        } else if (getSessionType() == ConversationType.GROUP_CHAT) {

            IMGroupInfo imGroupInfo = IMGroupManager.instance().groupInfoById(getSessionId());
            if (imGroupInfo != null) {
                return imGroupInfo.getGroupName();
            }
        }
        return "";
    }

    public String getDisplayAvatar() {
        if (getSessionType() == ConversationType.CHAT) {

            IMUserInfo userInfo = IMUserManager.instance().userInfo(getSessionId());
            if (userInfo != null) {
                return userInfo.getPortraitUrl();
            }
        } else if (getSessionType() == ConversationType.GROUP_CHAT) {

            IMGroupInfo imGroupInfo = IMGroupManager.instance().groupInfoById(getSessionId());
            if (imGroupInfo != null) {
                return imGroupInfo.getPortraitUri();
            }
        }


        return "";
    }

    public long getDisplayTime() {
        if (lastMessage != null) {
            return IMLibUtil.messageTimeStamp(lastMessage);
        }
        return 0;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Arguments are swapped so later timestamps sort first: with this message at 200 and another
     * at 100, Long.compare(100, 200) returns -1, putting this record first.
     */
    @Override
    public int compareTo(@NonNull IMMsgIndexRecord another) {
        return Long.compare(IMLibUtil.messageTimeStamp(another.lastMessage), IMLibUtil.messageTimeStamp(lastMessage));
    }


}
