/*
 * Stand-in for the IM backend, which is not served: the SOA JSON gateway, the upload and file
 * servers and the XMPP server that the IM kit and the IM SDK talk to in their test environment
 * (FAT). It runs on this machine only (HTTP on 127.0.0.1:80, routed by Host; XMPP on
 * 127.0.0.1:5222); the build's hosts file maps the FAT names to 127.0.0.1. Everything it answers
 * comes from what it holds in memory (agents, conversations, members, messages, read state) and
 * from what the clients send. A test adds agents, conversations and messages through the setters
 * below and acts as another user through send/revoke.
 */
package com.ctrip.standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImStandIn {
    /** System property holding the running instance (it may come from another class loader). */
    private static final String RUNNING = "com.ctrip.standin.ImStandIn.running";
    public static final String DOMAIN = "im.fat.example";
    public static final String MUC = "muc.im.fat.example";

    private static ImStandIn instance;

    final ImHttp http = new ImHttp(this);
    final ImXmpp xmpp = new ImXmpp(this);

    /** An agent or user who can log in, or the sender of system notices. */
    static final class User {
        String uid;
        String token;
        String nickname;
        String avatar = "";
        int status = 0;
        /** Work status: 1 at work, 0 off duty. */
        int duty = 1;
        boolean notice;
    }

    /** A group ("groupchat") or single ("chat") conversation. */
    static final class Conv {
        String id;
        String type;
        String conversationType = "B2C";
        int bizType;
        String title;
        final List<String> members = new ArrayList<>();
        final Set<String> starred = new LinkedHashSet<>();
        long worksheetId;
        String sessionId;
        String owner;
        int status = 2;
        long createTime;
        long updateTime;
    }

    static final class Msg {
        long id;
        String conv;
        String from;
        int msgType;
        String body;
        int bizType;
        long createTime;
        int status;
        String localId = "";
        String threadId = "";
        final Set<String> hiddenFor = new LinkedHashSet<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Conv> convs = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    /** "uid|conv" -> id of the newest message the user read. */
    final Map<String, Long> readUpTo = new HashMap<>();
    /** uid -> ids of the delivered messages its client acknowledged (notify_ack). */
    final Map<String, List<String>> acks = new HashMap<>();
    private long nextId = 1000;
    private long clock = 0;

    private ImStandIn() {
    }

    /** Starts the stand-in once per JVM, or returns the running one (after a reset). */
    public static synchronized ImStandIn start() {
        if (instance != null) {
            instance.reset();
            return instance;
        }
        Object running = System.getProperties().get(RUNNING);
        if (running != null) {
            // started from another class loader: free its ports and start one reachable here
            try {
                Method stop = running.getClass().getMethod("stop");
                stop.invoke(running);
            } catch (Exception e) {
                throw new IllegalStateException("cannot stop the IM stand-in of another class loader", e);
            }
        }
        ImStandIn standIn = new ImStandIn();
        try {
            standIn.http.start();
            standIn.xmpp.start();
        } catch (Exception e) {
            standIn.stop();
            throw new IllegalStateException("IM stand-in cannot start", e);
        }
        instance = standIn;
        System.getProperties().put(RUNNING, standIn);
        return standIn;
    }

    public synchronized void stop() {
        http.stop();
        xmpp.stop();
        if (instance == this) {
            instance = null;
        }
        if (System.getProperties().get(RUNNING) == this) {
            System.getProperties().remove(RUNNING);
        }
    }

    /** Forgets every agent, conversation and message (open XMPP sessions stay, as their users go). */
    public synchronized void reset() {
        users.clear();
        convs.clear();
        messages.clear();
        readUpTo.clear();
        acks.clear();
        uploadLog.clear();
        dropsLeft = 0;
        skillGroups.clear();
        skillGroupOf.clear();
        remarks.clear();
        notes.clear();
        clearSettings();
        resetActions();
        resetCdn();
    }

    // ---- setters a test uses ----

    public synchronized ImStandIn addAgent(String uid, String token, String nickname) {
        User u = new User();
        u.uid = uid.toLowerCase();
        u.token = token;
        u.nickname = nickname;
        users.put(u.uid, u);
        return this;
    }

    /** A sender of system notices (its single chats list under the system-notice tab). */
    public synchronized ImStandIn addNoticeSender(String uid, String nickname) {
        addAgent(uid, null, nickname);
        users.get(uid.toLowerCase()).notice = true;
        return this;
    }

    /** A group conversation; the first member owns it. Returns its group id. */
    public synchronized String addGroup(String title, int bizType, String conversationType, String... members) {
        Conv c = newConv("groupchat", bizType, members);
        c.title = title;
        c.conversationType = conversationType;
        return c.id;
    }

    /** The single conversation of two users (made when missing). Returns its id. */
    public synchronized String single(String a, String b, int bizType) {
        String key = singleKey(a, b);
        Conv c = convs.get(key);
        if (c == null) {
            c = newConv("chat", bizType, a, b);
            convs.remove(c.id);
            c.id = key;
            convs.put(key, c);
        }
        return c.id;
    }

    /** A message already in a conversation's history (not pushed). Returns its id. */
    public synchronized long addMessage(String conv, String from, int msgType, String body) {
        return store(conversation(conv), from.toLowerCase(), msgType, body, null, null).id;
    }

    /** Sends as `from` (the other side): stores the message and delivers it to the members online. */
    public long send(String from, String conv, int msgType, String body) {
        Msg m;
        synchronized (this) {
            m = store(conversation(conv), from.toLowerCase(), msgType, body, null, null);
        }
        xmpp.deliver(m);
        return m.id;
    }

    /** Recalls a message as `operator` and tells the other members. */
    public void revoke(String operator, long msgId) {
        Msg m;
        synchronized (this) {
            m = message(msgId);
            m.status = 2;
        }
        xmpp.deliverRevoke(m, operator.toLowerCase());
    }

    /** Shows `from` typing to `to`. */
    public void typing(String from, String to, int status) {
        xmpp.inputState(from.toLowerCase(), to.toLowerCase(), status);
    }

    /** Asks the server-side to drop a user's XMPP session (as a server restart would). */
    public void kick(String uid) {
        xmpp.close(uid.toLowerCase());
    }

    // ---- what a test reads ----

    public synchronized int agentStatus(String uid) {
        return users.get(uid.toLowerCase()).status;
    }

    public boolean online(String uid) {
        return xmpp.online(uid.toLowerCase());
    }

    /** The bodies of a conversation's messages, oldest first ("(revoked)" for recalled ones). */
    public synchronized List<String> bodies(String conv) {
        List<String> out = new ArrayList<>();
        for (Msg m : messages) {
            if (m.conv.equals(conv)) {
                out.add(m.status == 0 ? m.body : "(revoked)");
            }
        }
        return out;
    }

    /** Who sent each message of a conversation, oldest first. */
    public synchronized List<String> senders(String conv) {
        List<String> out = new ArrayList<>();
        for (Msg m : messages) {
            if (m.conv.equals(conv)) {
                out.add(m.from);
            }
        }
        return out;
    }

    public synchronized long readUpTo(String uid, String conv) {
        Long v = readUpTo.get(uid.toLowerCase() + "|" + conv);
        return v == null ? 0 : v;
    }

    public synchronized int unread(String uid, String conv) {
        return unreadCount(conversation(conv), uid.toLowerCase());
    }

    public synchronized List<String> acked(String uid) {
        List<String> a = acks.get(uid.toLowerCase());
        return a == null ? Collections.<String>emptyList() : new ArrayList<>(a);
    }

    public synchronized boolean starred(String uid, String conv) {
        return conversation(conv).starred.contains(uid.toLowerCase());
    }

    public synchronized int status(String conv) {
        return conversation(conv).status;
    }

    // ---- model, shared by the HTTP and XMPP sides ----

    private Conv newConv(String type, int bizType, String... members) {
        Conv c = new Conv();
        c.id = (type.equals("groupchat") ? "g" : "c") + (++nextId);
        c.type = type;
        c.bizType = bizType;
        for (String m : members) {
            c.members.add(m.toLowerCase());
        }
        c.owner = c.members.isEmpty() ? null : c.members.get(0);
        c.worksheetId = nextId;
        c.sessionId = "s" + nextId;
        c.createTime = now();
        c.updateTime = c.createTime;
        convs.put(c.id, c);
        return c;
    }

    static String singleKey(String a, String b) {
        String x = a.toLowerCase();
        String y = b.toLowerCase();
        return x.compareTo(y) < 0 ? "chat:" + x + ":" + y : "chat:" + y + ":" + x;
    }

    /** Strictly increasing milliseconds, so "after time t" queries never miss a message. */
    synchronized long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    Conv conversation(String id) {
        Conv c = convs.get(id);
        if (c == null) {
            throw new IllegalArgumentException("no conversation " + id);
        }
        return c;
    }

    Msg message(long id) {
        for (Msg m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        throw new IllegalArgumentException("no message " + id);
    }

    Msg store(Conv c, String from, int msgType, String body, String localId, String threadId) {
        if (!c.members.contains(from)) {
            throw new IllegalArgumentException(from + " is not in " + c.id);
        }
        Msg m = new Msg();
        m.id = ++nextId;
        m.conv = c.id;
        m.from = from;
        m.msgType = msgType;
        m.body = body;
        m.bizType = c.bizType;
        m.createTime = now();
        m.localId = localId == null ? "" : localId;
        m.threadId = threadId == null ? "" : threadId;
        messages.add(m);
        c.updateTime = m.createTime;
        readUpTo.put(from + "|" + c.id, m.id);
        return m;
    }

    /** The id a user sees for a conversation: the group id, or the other member of a single chat. */
    String partnerOf(Conv c, String uid) {
        if ("groupchat".equals(c.type)) {
            return c.id;
        }
        for (String m : c.members) {
            if (!m.equals(uid)) {
                return m;
            }
        }
        return uid;
    }

    /** The conversation a user means by a partner id (group id or other user's uid). */
    Conv byPartner(String uid, String partner) {
        String p = partner == null ? "" : partner.toLowerCase();
        int at = p.indexOf('@');
        if (at > 0) {
            p = p.substring(0, at);
        }
        Conv c = convs.get(p);
        if (c != null) {
            return c;
        }
        return users.containsKey(p) ? conversation(single(uid, p, 0)) : null;
    }

    List<Conv> convsOf(String uid, String type) {
        List<Conv> out = new ArrayList<>();
        for (Conv c : convs.values()) {
            if (c.members.contains(uid) && (type == null || type.equals(c.type))) {
                out.add(c);
            }
        }
        return out;
    }

    List<Msg> visible(Conv c, String uid) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages) {
            if (m.conv.equals(c.id) && !m.hiddenFor.contains(uid)) {
                out.add(m);
            }
        }
        return out;
    }

    Msg last(Conv c, String uid) {
        List<Msg> all = visible(c, uid);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    int unreadCount(Conv c, String uid) {
        Long mark = readUpTo.get(uid + "|" + c.id);
        int n = 0;
        for (Msg m : visible(c, uid)) {
            if (!m.from.equals(uid) && m.status == 0 && (mark == null || m.id > mark)) {
                n++;
            }
        }
        return n;
    }

    boolean isNoticeChat(Conv c, String uid) {
        User other = users.get(partnerOf(c, uid));
        return "chat".equals(c.type) && other != null && other.notice;
    }

    String fromJid(Msg m) {
        Conv c = conversation(m.conv);
        return "groupchat".equals(c.type) ? m.conv + "@" + MUC + "/" + m.from : m.from + "@" + DOMAIN;
    }

    // ---- uploads and downloads ----

    /** How many of the next uploads drop (answered 206), each after keeping dropAfter bytes. */
    volatile int dropsLeft;
    volatile int dropAfter;
    /** The upload servers' steps as they happen ("upload 206 n", "getoffset n", "upload 200 n"). */
    final List<String> uploadLog = Collections.synchronizedList(new ArrayList<String>());

    /** Makes the next `times` uploads drop after `bytes` more bytes, as a broken connection would. */
    public void dropUploads(int times, int bytes) {
        dropAfter = bytes;
        dropsLeft = times;
    }

    public List<String> uploadLog() {
        return new ArrayList<>(uploadLog);
    }

    /** The bytes an upload server holds for a download URL, or null. */
    public byte[] stored(String url) {
        return http.stored(url);
    }

    // ---- groups, invites, remarks and search ----

    /** Skill group id -> name; agent uid -> its skill group id. */
    final Map<Long, String> skillGroups = new LinkedHashMap<>();
    final Map<String, Long> skillGroupOf = new HashMap<>();
    /** "uid|target" -> the remark name (memoName) and note (memoNote) uid gave target. */
    final Map<String, String> remarks = new HashMap<>();
    final Map<String, String> notes = new HashMap<>();

    /** Puts an agent into a skill group (the invite page lists agents by group). */
    public synchronized ImStandIn inSkillGroup(String uid, long id, String name) {
        skillGroups.put(id, name);
        skillGroupOf.put(uid.toLowerCase(), id);
        return this;
    }

    public synchronized List<String> members(String conv) {
        return new ArrayList<>(conversation(conv).members);
    }

    public synchronized String owner(String conv) {
        return conversation(conv).owner;
    }

    public synchronized String remark(String uid, String target) {
        return remarks.get(uid.toLowerCase() + "|" + target.toLowerCase());
    }

    public synchronized String note(String uid, String target) {
        return notes.get(uid.toLowerCase() + "|" + target.toLowerCase());
    }

    /** The group conversations of a user with the given type (B2C, B2O, B2B, C2O), oldest first. */
    public synchronized List<String> groupsOf(String uid, String conversationType) {
        List<String> out = new ArrayList<>();
        for (Conv c : convsOf(uid.toLowerCase(), "groupchat")) {
            if (c.conversationType.equals(conversationType)) {
                out.add(c.id);
            }

        }
        return out;
    }

    // ---- settings, fast replies and options ----

    /** A fast-reply group (category) of an agent and its items (customer scripts). */
    static final class Category {
        long id;
        String name;
        String code;
        int sortNo;
        String status = "ACTIVE";
        final List<Script> scripts = new ArrayList<>();
    }

    static final class Script {
        long id;
        String content;
        int sortNo;
    }

    /** "ownerType|ownerCode" (VAGENT|uid, SERVICETYPE|bizType) -> option code -> value. */
    final Map<String, Map<String, String>> options = new LinkedHashMap<>();
    /** uid -> its fast-reply groups, in sort order. */
    final Map<String, List<Category>> categories = new HashMap<>();
    /** bizType -> the quick replies offered in its chats (getCustomerScript). */
    final Map<String, List<String>> quickReplies = new HashMap<>();
    /** uid -> {welcome words, offline words}. */
    final Map<String, String[]> words = new HashMap<>();
    /** uid -> its working schedule, as last saved. */
    final Map<String, Map<String, Object>> schedules = new HashMap<>();
    /** The time zones offered: {defaultOffset, location}. */
    final List<String[]> timeZones = new ArrayList<>();

    /** Sets an option of an agent (ownerType VAGENT, code its uid) or a business type (SERVICETYPE). */
    public synchronized ImStandIn option(String ownerType, String ownerCode, String code, String value) {
        String key = ownerType + "|" + ("VAGENT".equals(ownerType) ? ownerCode.toLowerCase() : ownerCode);
        Map<String, String> m = options.get(key);
        if (m == null) {
            options.put(key, m = new LinkedHashMap<>());
        }
        m.put(code, value);
        return this;
    }

    public synchronized ImStandIn addQuickReply(int bizType, String text) {
        List<String> l = quickReplies.get(String.valueOf(bizType));
        if (l == null) {
            quickReplies.put(String.valueOf(bizType), l = new ArrayList<>());
        }
        l.add(text);
        return this;
    }

    public synchronized ImStandIn addTimeZone(String defaultOffset, String location) {
        timeZones.add(new String[]{defaultOffset, location});
        return this;
    }

    /** A fast-reply group of an agent, as createRootCategory makes it. */
    synchronized Category addCategory(String uid, String name) {
        List<Category> l = categoriesOf(uid);
        Category c = new Category();
        c.id = ++nextId;
        c.code = "CS" + c.id;
        c.name = name;
        c.sortNo = l.size();
        l.add(c);
        return c;
    }

    /** An item of a fast-reply group (found by code). */
    synchronized Script addScript(String uid, String categoryCode, String content) {
        Category c = category(uid, categoryCode);
        Script s = new Script();
        s.id = ++nextId;
        s.content = content;
        s.sortNo = c.scripts.size();
        c.scripts.add(s);
        return s;
    }

    public synchronized String addFastReplyGroup(String uid, String name, String... items) {
        Category c = addCategory(uid.toLowerCase(), name);
        for (String item : items) {
            addScript(uid.toLowerCase(), c.code, item);
        }
        return c.code;
    }

    /** An agent's fast-reply groups as "group: item, item", in their order. */
    public synchronized List<String> fastReplies(String uid) {
        List<String> out = new ArrayList<>();
        for (Category c : sorted(categoriesOf(uid.toLowerCase()))) {
            List<String> items = new ArrayList<>();
            for (Script s : scripts(c)) {
                items.add(s.content);
            }
            out.add(c.name + ":" + (items.isEmpty() ? "" : " " + String.join(", ", items)));
        }
        return out;
    }

    public synchronized String title(String conv) {
        return conversation(conv).title;
    }

    /** A file already on the file server of a host (as if uploaded). Returns its URL. */
    public String addFile(String host, byte[] bytes, String type) {
        return http.store(bytes, type, host);
    }

    public synchronized String nickname(String uid) {
        return users.get(uid.toLowerCase()).nickname;
    }

    public synchronized String avatar(String uid) {
        return users.get(uid.toLowerCase()).avatar;
    }

    /** {welcome, offline} words of an agent (nulls when never saved). */
    public synchronized String[] words(String uid) {
        String[] w = words.get(uid.toLowerCase());
        return w == null ? new String[2] : w.clone();
    }

    public synchronized Map<String, Object> schedule(String uid) {
        return schedules.get(uid.toLowerCase());
    }

    void clearSettings() {
        options.clear();
        categories.clear();
        quickReplies.clear();
        words.clear();
        schedules.clear();
        timeZones.clear();
    }

    List<Category> categoriesOf(String uid) {
        List<Category> l = categories.get(uid);
        if (l == null) {
            categories.put(uid, l = new ArrayList<>());
        }
        return l;
    }

    /** Fast-reply groups in their sort order. */
    static List<Category> sorted(List<Category> l) {
        List<Category> out = new ArrayList<>(l);
        out.sort((a, b) -> Integer.compare(a.sortNo, b.sortNo));
        return out;
    }

    /** A fast-reply group's items in their sort order. */
    static List<Script> scripts(Category c) {
        List<Script> out = new ArrayList<>(c.scripts);
        out.sort((a, b) -> Integer.compare(a.sortNo, b.sortNo));
        return out;
    }

    Category category(String uid, String code) {
        for (Category c : categoriesOf(uid)) {
            if (c.code.equals(code) || String.valueOf(c.id).equals(code)) {
                return c;
            }
        }
        throw new IllegalArgumentException("no fast-reply group " + code);
    }

    // ---- message actions, robot and queue, score, links ----

    /** bizType -> option code -> value ("Y"/"N"), the agent's per-service-type options. */
    final Map<String, Map<String, String>> serviceTypeOptions = new LinkedHashMap<>();
    /** "text|target language" -> the translation the translator gives. */
    final Map<String, String> translations = new HashMap<>();
    /** conv id -> where its customer's session is: "ROBOT", "INQUEUE" or "INSERVICE". */
    final Map<String, String> sessionModes = new HashMap<>();
    /** Group ids waiting for an agent, first come first served. */
    final List<String> queue = new ArrayList<>();
    /** Robot FAQ: question -> answer; conv id -> the robot member who answers there. */
    final Map<String, String> faq = new LinkedHashMap<>();
    final Map<String, String> robots = new HashMap<>();
    /** score category -> tags per score 1..5; and the scores submitted, by session id. */
    final Map<String, List<String>> scoreTags = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> scores = new LinkedHashMap<>();
    /** Places a POI search finds: name, address, latitude, longitude. */
    final List<Object[]> places = new ArrayList<>();
    /** URL -> the page's title, description and image, as a page fetch would read them. */
    final Map<String, String[]> pages = new HashMap<>();

    private void resetActions() {
        serviceTypeOptions.clear();
        translations.clear();
        sessionModes.clear();
        queue.clear();
        faq.clear();
        robots.clear();
        scoreTags.clear();
        scores.clear();
        pages.clear();
        places.clear();
    }

    public synchronized ImStandIn place(String name, String address, double lat, double lng) {
        places.add(new Object[]{name, address, lat, lng});
        return this;
    }

    public synchronized ImStandIn option(int bizType, String code, String value) {
        serviceTypeOptions.computeIfAbsent(String.valueOf(bizType), k -> new LinkedHashMap<>()).put(code, value);
        return this;
    }

    public synchronized ImStandIn translation(String text, String target, String translated) {
        translations.put(text + "|" + target, translated);
        return this;
    }

    /** Puts a conversation's customer with the robot member `robot`, who knows a question's answer. */
    public synchronized ImStandIn robot(String conv, String robot, String question, String answer) {
        sessionModes.put(conv, "ROBOT");
        robots.put(conv, robot.toLowerCase());
        faq.put(question, answer);
        return this;
    }

    public synchronized ImStandIn scoreTags(String category, String... tags) {
        scoreTags.put(category, new ArrayList<>(java.util.Arrays.asList(tags)));
        return this;
    }

    public synchronized ImStandIn page(String url, String title, String desc, String image) {
        pages.put(url, new String[]{title, desc, image});
        return this;
    }

    /** Moves a message back in time, as if sent `ms` earlier. */
    public synchronized void backdate(long msgId, long ms) {
        message(msgId).createTime -= ms;
    }

    public synchronized String sessionMode(String conv) {
        return sessionModes.get(conv);
    }

    public synchronized String sessionId(String conv) {
        return conversation(conv).sessionId;
    }

    public synchronized Map<String, Object> score(String conv) {
        return scores.get(conversation(conv).sessionId);
    }

    /** A message's body and who may still see it (false once they deleted it). */
    public synchronized boolean visibleTo(long msgId, String uid) {
        return !message(msgId).hiddenFor.contains(uid.toLowerCase());
    }

    /** The place in the queue (1 = next), 0 when not queued. */
    int queuePlace(String conv) {
        return queue.indexOf(conv) + 1;
    }

    // ---- the work schedule shown on the invite page ----

    /** Keeps an agent's working schedule (modifyAgentWorkingSchedule saves it through here). */
    public synchronized ImStandIn schedule(String uid, Map<String, Object> workingSchedule) {
        Map<String, Object> w = new LinkedHashMap<>(workingSchedule);
        w.put("venAgentUid", uid.toLowerCase());
        schedules.put(uid.toLowerCase(), w);
        return this;
    }

    // ---- the CDN's sticker pack, refused tickets ----
    /** The stickers of the GIF pack the CDN serves (imyoyo.zip), by name. */
    final List<String> stickers = new ArrayList<>();
    /** The paths asked of the CDN host, in order. */
    final List<String> cdnLog = new ArrayList<>();
    /** The gateway operations called with a bticket that no agent holds, in order. */
    final List<String> refused = new ArrayList<>();

    /** Puts a sticker into the CDN's GIF pack (its animation and its cover are made when the pack is fetched). */
    public synchronized ImStandIn addSticker(String name) {
        stickers.add(name);
        return this;
    }

    public synchronized List<String> cdnLog() {
        return new ArrayList<>(cdnLog);
    }

    public synchronized List<String> refused() {
        return new ArrayList<>(refused);
    }

    // ---- client ids (createclientid on the https host m.example) ----
    /** "deviceId|appId" -> the client id issued to it; kept across resets, as a device keeps its id. */
    final Map<String, String> clientIds = new HashMap<>();

    /** The client id of a device and app, issued on its first request. */
    synchronized String clientId(String deviceId, String appId) {
        String key = deviceId + "|" + appId;
        if (!clientIds.containsKey(key)) {
            clientIds.put(key, String.format("3%019d", clientIds.size() + 1)); // 20 digits, as the SDK's own fallback id
        }
        return clientIds.get(key);
    }

    public synchronized List<String> clientIds() {
        return new ArrayList<>(clientIds.values());
    }

    private void resetCdn() {
        stickers.clear();
        cdnLog.clear();
        refused.clear();
    }
}
