/*
 * Part of the IM backend stand-in (see ImStandIn): its HTTP side on 127.0.0.1:80 (and 443 for the
 * SDK's client id, createclientid on m.example), routed by Host.
 * gateway.fat.example serves the SOA JSON operations under /restapi/soa2/<code>/json/<op> with
 * the ResponseStatus envelope; the image/voice/file/video upload hosts serve gettoken, upload,
 * getoffset and proc, and plain GETs of what was uploaded. The caller is the user whose token
 * the "bticket" cookie carries.
 */
package com.ctrip.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.lanvonix.standin.KitApiServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.ctrip.standin.ImStandIn.Conv;
import com.ctrip.standin.ImStandIn.Msg;
import com.ctrip.standin.ImStandIn.User;

final class ImHttp {
    private final ImStandIn im;
    private HttpServer server;
    /** https (443, the kit API stand-in's key): the SDK's client id host m.example. */
    private HttpServer secure;
    /** upload token -> bytes received so far; stored name -> bytes and media type. */
    private final Map<String, ByteArrayOutputStream> partial = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();
    private int nextFile = 0;

    ImHttp(ImStandIn im) {
        this.im = im;
    }

    void start() throws Exception {
        server = listen(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(KitApiServer.tls()));
        secure = listen(tls);
    }

    private HttpServer listen(HttpServer s) {
        s.createContext("/", this::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "im-standin-http");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    void stop() {
        for (HttpServer s : new HttpServer[] {server, secure}) {
            if (s != null) {
                s.stop(0);
            }
        }
        server = null;
        secure = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            if (host.startsWith("gateway.") && path.startsWith("/restapi/soa2/")) {
                String[] parts = path.split("/");
                String op = parts[parts.length - 1];
                String uid = caller(ex.getRequestHeaders().getFirst("Cookie"));
                Map<String, Object> out;
                synchronized (im) {
                    if (uid == null) {
                        im.refused.add(op);
                    }
                    out = uid == null ? failure("not logged in") : soa(uid, op, Json.object(Json.parse(new String(body, StandardCharsets.UTF_8))));
                }
                if (out.containsKey("__deliver")) {
                    Object d = out.remove("__deliver");
                    if (d instanceof Msg) {
                        im.xmpp.deliver((Msg) d);
                    } else {
                        Object[] revoke = (Object[]) d;
                        im.xmpp.deliverRevoke((Msg) revoke[0], (String) revoke[1]);
                    }
                }
                reply(ex, 200, "application/json", Json.write(out).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/json/createclientid")) {
                Map<String, Object> q = Json.object(Json.parse(new String(body, StandardCharsets.UTF_8)));
                Map<String, Object> out = ok();
                out.put("clientId", im.clientId(Json.str(q.get("deviceId")), Json.str(q.get("appId"))));
                reply(ex, 200, "application/json", Json.write(out).getBytes(StandardCharsets.UTF_8));
            } else if (host.startsWith("cdn.")) {
                cdn(ex, path);
            } else if (path.contains("/v1/api/")) {
                upload(ex, host, path.substring(path.lastIndexOf('/') + 1), body);
            } else if (path.startsWith("/d/") && "GET".equals(ex.getRequestMethod())) {
                download(ex, path.substring(3));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 200, "application/json", Json.write(failure(String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String caller(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("bticket")) {
                synchronized (im) {
                    for (User u : im.users.values()) {
                        if (kv[1].equals(u.token)) {
                            return u.uid;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("Ack", "Success");
        status.put("Timestamp", System.currentTimeMillis());
        m.put("ResponseStatus", status);
        return m;
    }

    private static Map<String, Object> failure(String why) {
        Map<String, Object> m = new LinkedHashMap<>();
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("Ack", "Failure");
        List<Object> errors = new ArrayList<>();
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("Message", why);
        errors.add(e);
        status.put("Errors", errors);
        m.put("ResponseStatus", status);
        return m;
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }

    // ---- SOA operations ----

    private Map<String, Object> soa(String uid, String op, Map<String, Object> q) {
        Map<String, Object> r = ok();
        User me = im.users.get(uid);
        switch (op) {
            case "getVenAgentByUid":
                r.put("venAgent", venAgent(me));
                r.put("venAgentOption", option(uid));
                return r;
            case "getVendorAgentOption":
                r.putAll(option(uid));
                return r;
            case "setVenAgentStatus":
                me.status = (int) Json.num(q.get("agentStatus"));
                return r;
            case "updateVenAgent":
                if (q.get("nickName") != null) {
                    me.nickname = Json.str(q.get("nickName"));
                }
                if (q.get("avatarUrl") != null) {
                    me.avatar = Json.str(q.get("avatarUrl"));
                }
                return r;
            case "getAgentStatus": {
                List<Object> out = new ArrayList<>();
                for (Object a : Json.array(q.get("agentUids"))) {
                    User u = im.users.get(Json.str(a).toLowerCase());
                    if (u != null) {
                        Map<String, Object> s = new LinkedHashMap<>();
                        s.put("agentUid", u.uid);
                        s.put("status", u.status);
                        out.add(s);
                    }
                }
                r.put("agentStatusList", out);
                return r;
            }
            case "getConversationList":
                return pageGroups(r, uid, Json.num(q.get("startTime")), (int) Math.max(1, Json.num(q.get("pageSize"))));
            case "getConversationInfoByGidList": {
                List<Object> out = new ArrayList<>();
                for (Object g : Json.array(q.get("gidList"))) {
                    Conv c = im.convs.get(Json.str(g));
                    if (c != null && c.members.contains(uid)) {
                        Map<String, Object> d = new LinkedHashMap<>();
                        d.put("gid", c.id);
                        d.put("unreadCount", im.unreadCount(c, uid));
                        Msg last = im.last(c, uid);
                        if (last != null) {
                            d.put("message", kitMessage(last, c, uid));
                        }
                        out.add(d);
                    }
                }
                r.put("conversationInfoList", out);
                return r;
            }
            case "getLatestConversationByGid":
                r.put("conversation", kitConversation(member(uid, Json.str(q.get("gid"))), uid));
                return r;
            case "getLatestSingleChat":
            case "getSystemNotice": {
                boolean notices = op.equals("getSystemNotice");
                List<Object> out = new ArrayList<>();
                long latest = 0;
                for (Conv c : im.convsOf(uid, "chat")) {
                    if (im.isNoticeChat(c, uid) == notices && im.last(c, uid) != null) {
                        out.add(convInfo(c, uid));
                        latest = Math.max(latest, c.updateTime);
                    }
                }
                r.put("messages", out);
                r.put("haveRest", false);
                r.put("lastMessageTime", latest);
                return r;
            }
            case "getLatestConversation": {
                long since = Json.num(q.get("lastMessageTime"));
                String type = q.get("type") == null ? null : Json.str(q.get("type"));
                List<Object> out = new ArrayList<>();
                long latest = since;
                for (Conv c : im.convsOf(uid, type)) {
                    if (c.updateTime > since) {
                        out.add(convInfo(c, uid));
                        latest = Math.max(latest, c.updateTime);
                    }
                }
                r.put("conversations", out);
                r.put("haveRest", false);
                r.put("lastMessageTime", latest);
                return r;
            }
            case "getLatestMessageInBulk":
                return bulk(r, uid, q);
            case "getMessageList":
                return messageList(r, uid, q);
            case "getHistorySingleChat": {
                Conv c = im.byPartner(uid, Json.str(q.get("targetUid")));
                long before = Json.num(q.get("beginTime"));
                List<Msg> page = before(im.visible(c, uid), before <= 0 ? Long.MAX_VALUE : before, 100);
                List<Object> out = new ArrayList<>();
                for (Msg m : page) {
                    Map<String, Object> s = kitMessage(m, c, uid);
                    s.put("msgType", m.msgType);
                    s.put("partner", im.partnerOf(c, uid));
                    out.add(s);
                }
                r.put("messages", out);
                r.put("lastMessageTime", page.isEmpty() ? before : page.get(0).createTime);
                return r;
            }
            case "PutAdviceOfReadByMsgId":
            case "putAdviceOfReadByMsgId": {
                Conv c = im.byPartner(uid, Json.str(q.get("partnerJid")));
                long id = Json.num(q.get("msgId"));
                if (c == null) {
                    return failure("no conversation");
                }
                if (id == 0) {
                    Msg last = im.last(c, uid);
                    id = last == null ? 0 : last.id;
                }
                String key = uid + "|" + c.id;
                im.readUpTo.put(key, Math.max(id, im.readUpTo.containsKey(key) ? im.readUpTo.get(key) : 0));
                return r;
            }
            case "sendMessage": {
                Conv c = im.byPartner(uid, Json.str(q.get("partnerJid")));
                if (c == null) {
                    return failure("no conversation");
                }
                Msg m = im.store(c, uid, (int) Json.num(q.get("msgType")), Json.str(q.get("messageBody")),
                        Json.str(q.get("localId")), Json.str(q.get("threadId")));
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("code", 0);
                r.put("status", status);
                r.put("msgId", String.valueOf(m.id));
                r.put("msgCreateTime", m.createTime);
                r.put("__deliver", m);
                return r;
            }
            case "recallMessage": {
                Msg m = im.message(Json.num(q.get("messageId")));
                if (!m.from.equals(uid)) {
                    return failure("only the sender can recall");
                }
                m.status = 2;
                r.put("__deliver", new Object[]{m, uid});
                return r;
            }
            case "removeMessage":
                im.message(Json.num(q.get("msgId"))).hiddenFor.add(uid);
                return r;
            case "getPartnerDetail":
                return partnerDetail(r, uid, Json.str(q.get("partnerId")));
            case "getPartnerInfo": {
                User u = im.users.get(Json.str(q.get("partnerJid")).toLowerCase().replaceFirst("@.*", ""));
                if (u == null) {
                    return failure("no such user");
                }
                r.put("name", u.nickname);
                r.put("avatar", u.avatar);
                r.put("isBlock", false);
                return r;
            }
            case "getGroupMembersEn": {
                Conv c = member(uid, Json.str(q.get("groupJid")).replaceFirst("@.*", ""));
                r.put("members", members(c));
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("pageCount", 1);
                page.put("totalCount", c.members.size());
                r.put("pageResult", page);
                return r;
            }
            case "getRemarkList": {
                List<Object> out = new ArrayList<>();
                List<Object> uids = Json.array(q.get("uidList"));
                if (q.get("gid") != null && im.convs.containsKey(Json.str(q.get("gid")))) {
                    uids.addAll(im.conversation(Json.str(q.get("gid"))).members);
                }
                for (Object o : uids) {
                    User u = im.users.get(Json.str(o).toLowerCase());
                    if (u != null) {
                        Map<String, Object> mi = new LinkedHashMap<>();
                        mi.put("userJid", u.uid);
                        mi.put("nickName", u.nickname);
                        mi.put("avatar", u.avatar);
                        mi.put("ctripName", u.uid);
                        mi.put("memoName", remarkOf(uid, u.uid));
                        if (q.get("gid") != null && im.convs.containsKey(Json.str(q.get("gid")))) {
                            Conv g = im.conversation(Json.str(q.get("gid")));
                            Map<String, Object> role = new LinkedHashMap<>();
                            role.put("type", "ROLETYPE_AGENT");
                            role.put("right", u.uid.equals(g.owner) ? "RIGHT_MASTER" : "RIGHT_BASIC");
                            role.put("identity", "IDENTITY_B");
                            mi.put("gid", g.id);
                            mi.put("rolesV2", role);
                            mi.put("createAt", g.createTime + g.members.indexOf(u.uid));
                        }
                        out.add(mi);
                    }
                }
                r.put("remarkList", out);
                return r;
            }
            case "setWorkSheetStar": {
                Conv c = member(uid, Json.str(q.get("groupId")));
                if (Json.num(q.get("action")) == 1) {
                    c.starred.add(uid);
                } else {
                    c.starred.remove(uid);
                }
                c.updateTime = im.now();
                return r;
            }
            case "finishConversation": {
                for (Conv c : im.convsOf(uid, "groupchat")) {
                    if (q.get("venAgentUids") != null && c.id.equals(Json.str(q.get("conversationKey")))) {
                        for (Object a : Json.array(q.get("venAgentUids"))) {
                            c.members.remove(Json.str(a).toLowerCase());
                        }
                        c.updateTime = im.now();
                    } else if (c.sessionId.equals(Json.str(q.get("sessionId"))) || c.id.equals(Json.str(q.get("conversationKey")))) {
                        c.status = 4;
                        c.updateTime = im.now();
                    }
                }
                return r;
            }
            // groups: members, invites, owner transfer, remarks, contacts, search, starting chats
            case "transferVenMaster": {
                Conv c = member(uid, Json.str(q.get("groupId")));
                String target = Json.str(q.get("targetVenAgentUid")).toLowerCase();
                if (!uid.equals(c.owner) || !c.members.contains(target)) {
                    return failure("only the owner can hand the group to a member");
                }
                c.owner = target;
                c.updateTime = im.now();
                return r;
            }
            case "getInviteMemberList":
                r.put("agentInfos", inviteAgents(uid, null, null, q));
                r.put("serverType", list());
                return r;
            case "getInviteMemberListBySkillGroup": {
                List<Object> parents = Json.array(q.get("parentSkillGroupIds"));
                Map<String, Object> result = new LinkedHashMap<>();
                List<Object> groups = new ArrayList<>();
                if (parents.isEmpty()) {
                    for (Map.Entry<Long, String> g : im.skillGroups.entrySet()) {
                        Map<String, Object> sg = new LinkedHashMap<>();
                        sg.put("skillGroupId", g.getKey());
                        sg.put("skillGroupName", g.getValue());
                        groups.add(sg);
                    }
                    result.put("agentInfoList", inviteAgents(uid, -1L, null, q));
                } else {
                    long parent = Json.num(parents.get(0));
                    result.put("agentInfoList", inviteAgents(uid, parent, null, q));
                }
                result.put("skillGroupList", groups);
                r.put("results", list(result));
                return r;
            }
            case "searchInviteMemberListBySkillGroup": {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("skillGroupList", list());
                result.put("agentInfoList", inviteAgents(uid, null, Json.str(q.get("keywords")), q));
                r.put("results", result);
                return r;
            }
            case "inviteVenAgent": {
                Conv c = byWorksheet(uid, Json.num(q.get("workSheetId")));
                for (Object a : Json.array(q.get("venAgentUidList"))) {
                    String agent = Json.str(a).toLowerCase();
                    if (im.users.containsKey(agent) && !c.members.contains(agent)) {
                        c.members.add(agent);
                    }
                }
                c.updateTime = im.now();
                r.put("sessionId", c.sessionId);
                r.put("workSheetId", String.valueOf(c.worksheetId));
                return r;
            }
            case "modifyRemark":
                im.remarks.put(uid + "|" + Json.str(q.get("targetUid")).toLowerCase(), Json.str(q.get("remark")));
                return r;
            case "viewContacts": {
                User u = im.users.get(Json.str(q.get("uid")).toLowerCase());
                if (u == null) {
                    return failure("no such user");
                }
                Map<String, Object> contact = new LinkedHashMap<>();
                contact.put("uid", u.uid);
                contact.put("nickName", u.nickname);
                contact.put("avatar", u.avatar);
                contact.put("memoName", remarkOf(uid, u.uid));
                contact.put("memoNote", im.notes.containsKey(uid + "|" + u.uid) ? im.notes.get(uid + "|" + u.uid) : "");
                contact.put("gender", "");
                r.put("contacts", contact);
                return r;
            }
            case "updateContacts": {
                String target = Json.str(q.get("uid")).toLowerCase();
                im.remarks.put(uid + "|" + target, Json.str(q.get("memoName")));
                im.notes.put(uid + "|" + target, Json.str(q.get("memoNote")));
                return r;
            }
            case "searchConversation":
                return search(r, uid, (int) Json.num(q.get("searchType")), Json.str(q.get("searchValue")),
                        (int) Math.max(1, Json.num(q.get("pageNo"))), (int) Math.max(1, Json.num(q.get("pageSize"))));
            case "startChatB2C": {
                String customer = Json.str(q.get("customerUid")).toLowerCase();
                Conv c = q.get("groupId") != null ? im.convs.get(Json.str(q.get("groupId"))) : null;
                if (c == null) {
                    c = im.conversation(im.addGroup(im.users.containsKey(customer) ? im.users.get(customer).nickname : customer,
                            (int) Json.num(q.get("serviceType")), "B2C", uid, customer));
                    if (q.get("sessionId") != null) {
                        c.sessionId = Json.str(q.get("sessionId"));
                    }
                }
                return started(r, c);
            }
            case "createChatB2O":
            case "createChatB2B": {
                String type = op.equals("createChatB2O") ? "B2O" : "B2B";
                String title = q.get("groupTitle") != null ? Json.str(q.get("groupTitle")) : type + " " + Json.str(q.get("threadId"));
                return started(r, im.conversation(im.addGroup(title, (int) Json.num(q.get("serviceType")), type, uid)));
            }
            case "startChatC2O": {
                for (Conv c : im.convsOf(uid, "groupchat")) {
                    if (c.sessionId.equals(Json.str(q.get("sessionId")))) {
                        c.conversationType = "C2O";
                        c.updateTime = im.now();
                        return r;
                    }
                }
                return failure("no session " + q.get("sessionId"));
            }
            // settings (fast replies, personal settings, schedule, options)
            case "getCustomerScript": {
                List<String> l = im.quickReplies.get(Json.str(q.get("bizType")));
                r.put("scriptList", l == null ? list() : new ArrayList<Object>(l));
                return r;
            }
            case "getCategories": {
                List<Object> out = new ArrayList<>();
                for (ImStandIn.Category c : ImStandIn.sorted(im.categoriesOf(uid))) {
                    out.add(category(c));
                }
                r.put("categories", out);
                return r;
            }
            case "createRootCategory":
                r.put("category", category(im.addCategory(uid, Json.str(q.get("name")))));
                return r;
            case "updateCategory": {
                ImStandIn.Category c = im.category(uid, Json.str(q.get("id")));
                c.name = Json.str(q.get("name"));
                c.status = Json.str(q.get("status"));
                return r;
            }
            case "deleteCategory":
                im.categoriesOf(uid).remove(im.category(uid, Json.str(q.get("id"))));
                return r;
            case "updateCategorySortNo":
                for (Object o : Json.array(q.get("categorySortList"))) {
                    Map<String, Object> e = Json.object(o);
                    im.category(uid, Json.str(e.get("id"))).sortNo = (int) Json.num(e.get("sortNo"));
                }
                return r;
            case "getCustomerScripts": {
                List<Object> out = new ArrayList<>();
                String text = Json.str(q.get("content"));
                for (ImStandIn.Category c : ImStandIn.sorted(im.categoriesOf(uid))) {
                    if (Json.str(q.get("categoryCode")).isEmpty() || c.code.equals(Json.str(q.get("categoryCode")))) {
                        for (ImStandIn.Script sc : ImStandIn.scripts(c)) {
                            if (sc.content.contains(text)) {
                                out.add(script(sc, c));
                            }
                        }
                    }
                }
                r.put("customerScripts", out);
                return r;
            }
            case "addCustomerScript":
                im.addScript(uid, Json.str(q.get("categoryCode")), Json.str(q.get("content")));
                return r;
            case "updateCustomerScript": {
                ImStandIn.Category from = scriptOwner(uid, Json.num(q.get("id")));
                ImStandIn.Script sc = scriptById(from, Json.num(q.get("id")));
                sc.content = Json.str(q.get("content"));
                String to = Json.str(q.get("categoryCode"));
                if (!to.isEmpty() && !to.equals(from.code)) {
                    from.scripts.remove(sc);
                    ImStandIn.Category target = im.category(uid, to);
                    sc.sortNo = target.scripts.size();
                    target.scripts.add(sc);
                }
                return r;
            }
            case "updateCustomerScriptSort":
                for (Object o : Json.array(q.get("sortInfos"))) {
                    Map<String, Object> e = Json.object(o);
                    scriptById(scriptOwner(uid, Json.num(e.get("id"))), Json.num(e.get("id"))).sortNo = (int) Json.num(e.get("sortNo"));
                }
                return r;
            case "deleteCustomerScript": {
                ImStandIn.Category c = scriptOwner(uid, Json.num(q.get("id")));
                c.scripts.remove(scriptById(c, Json.num(q.get("id"))));
                return r;
            }
            case "getWordsAboves": {
                String[] w = im.words(uid);
                r.put("welContent", w[0]);
                r.put("leaveContent", w[1]);
                return r;
            }
            case "saveWordsAboves": {
                String[] w = im.words(uid);
                if (q.containsKey("welContent")) {
                    w[0] = Json.str(q.get("welContent"));
                }
                if (q.containsKey("leaveContent")) {
                    w[1] = Json.str(q.get("leaveContent"));
                }
                im.words.put(uid, w);
                return r;
            }
            case "getTimeZoneList": {
                List<Object> out = new ArrayList<>();
                for (String[] z : im.timeZones) {
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("defaultOffset", z[0]);
                    e.put("location", z[1]);
                    out.add(e);
                }
                r.put("timeZoneList", out);
                return r;
            }
            case "getAgentWorkingSchedule": {
                Map<String, Object> w = im.schedules.get(Json.str(q.get("venAgentUid")).toLowerCase());
                if (w != null) {
                    r.put("workingSchedule", w);
                }
                return r;
            }
            case "modifyAgentWorkingSchedule": {
                im.schedule(uid, Json.object(q.get("workingSchedule")));
                return r;
            }
            case "ImUploadImage":
                r.put("Url", store(java.util.Base64.getMimeDecoder().decode(Json.str(q.get("FileBytes"))), "image/jpeg", "image.fat.example"));
                return r;
            // message actions: translate, robot and queue, score, URL cards
            case "getMessageTranslate": {
                String text = Json.str(q.get("messageTxt"));
                String translated = im.translations.get(text + "|" + Json.str(q.get("target")));
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("translateText", translated == null ? "" : translated);
                t.put("status", translated == null ? -1 : 0);
                t.put("supplier", "standin");
                t.put("source", "standin");
                r.put("translate", t);
                return r;
            }
            case "SendAIChatMessage":
                return robot(r, uid, robotSession(uid, String.valueOf(Json.num(q.get("groupId")))), Json.str(q.get("body")), Json.str(q.get("localId")));
            case "checkSessionStatus": {
                Conv c = member(uid, Json.str(q.get("gid")));
                String mode = im.sessionModes.get(c.id);
                r.put("mode", mode == null ? "INSERVICE" : mode);
                r.put("queueNum", im.queuePlace(c.id));
                r.put("sessionId", c.sessionId);
                return r;
            }
            case "dropOutManual": {
                Conv c = member(uid, Json.str(q.get("groupId")));
                boolean queued = im.queue.remove(c.id);
                if (queued) {
                    im.sessionModes.put(c.id, "ROBOT");
                }
                r.put("success", queued);
                return r;
            }
            case "checkScoreStatus": {
                Conv c = bySession(uid, Json.str(q.get("sessionId")));
                r.put("isAssessed", im.scores.containsKey(c.sessionId));
                r.put("workSheetId", c.worksheetId);
                r.put("sessionId", c.sessionId);
                return r;
            }
            case "getCategoryList": {
                List<Object> nodes = new ArrayList<>();
                long id = 0;
                for (Map.Entry<String, List<String>> e : im.scoreTags.entrySet()) {
                    List<Object> byScore = new ArrayList<>();
                    for (int score = 1; score <= 5; score++) {
                        List<Object> tags = new ArrayList<>();
                        for (String tag : e.getValue()) {
                            tags.add(scoreNode(++id, tag, null));
                        }
                        byScore.add(scoreNode(++id, String.valueOf(score), tags));
                    }
                    nodes.add(scoreNode(++id, e.getKey(), byScore));
                }
                r.put("nodeList", nodes);
                return r;
            }
            case "submitScore": {
                Conv c = bySession(uid, Json.str(q.get("sessionId")));
                if (im.scores.containsKey(c.sessionId)) {
                    return failure("already scored");
                }
                im.scores.put(c.sessionId, q);
                r.put("isAssessed", true);
                return r;
            }
            case "getCardMessageFromURL": {
                String[] page = im.pages.get(Json.str(q.get("url")));
                if (page == null) {
                    return failure("no page at " + q.get("url"));
                }
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("title", page[0]);
                card.put("content", page[1]);
                card.put("imageUrl", page[2]);
                card.put("url", Json.str(q.get("url")));
                r.put("cardMessageInfo", card);
                return r;
            }
            case "searchNearbyPOI":
                return nearby(r, Json.num(q.get("radius")), Json.str(q.get("keyword")), Double.parseDouble(Json.str(q.get("latitude"))),
                        Double.parseDouble(Json.str(q.get("longitude"))));
            // the abroad location thumbnail
            case "getSignatureUrl":
                r.put("statusCode", 200);
                r.put("signatureUrl", "https://maps.google.com" + signMapPath(Json.str(q.get("staticUrl"))));
                return r;
            case "logoutFromClient":
            case "RemoveConversation":
            case "updateMsgBlockConfig":
                return r;
            default:
                return failure("unknown operation " + op);
        }
    }

    private Conv member(String uid, String gid) {
        Conv c = im.conversation(gid);
        if (!c.members.contains(uid)) {
            throw new IllegalArgumentException(uid + " is not in " + gid);
        }
        return c;
    }

    private Map<String, Object> venAgent(User me) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", Math.abs((long) me.uid.hashCode()));
        a.put("loginName", me.uid);
        a.put("agentRefId", me.uid);
        a.put("ctripUid", me.uid);
        a.put("nickname", me.nickname);
        a.put("avatar", me.avatar);
        a.put("buId", 1);
        a.put("serviceLimit", 50);
        a.put("skillGroups", list());
        a.put("disableSetting", false);
        a.put("showSingleChatTab", true);
        a.put("showSystemNoticeTab", true);
        List<Object> noticeTypes = new ArrayList<>();
        for (Conv c : im.convsOf(me.uid, "chat")) {
            if (im.isNoticeChat(c, me.uid) && !noticeTypes.contains(String.valueOf(c.bizType))) {
                noticeTypes.add(String.valueOf(c.bizType));
            }
        }
        a.put("systemNoticeBizTypes", noticeTypes);
        a.put("departments", list());
        a.put("c2BCloseTransferMasterAgentBizTypes", list());
        a.put("o2BNotAllowCloseBizTypes", list());
        a.put("bizTypesAllowActiveWhenClose", list());
        if (!im.pages.isEmpty()) {
            List<Object> domains = new ArrayList<>();
            for (String url : im.pages.keySet()) {
                domains.add(java.net.URI.create(url).getHost());
            }
            a.put("url2CardDomains", domains);
        }
        return a;
    }

    private Map<String, Object> option(String uid) {
        Map<String, Object> agentOption = new LinkedHashMap<>();
        agentOption.put("ownerType", "VAGENT");
        agentOption.put("ownerCode", uid);
        agentOption.put("venOptionList", list());
        for (Object a : options("VAGENT")) {
            if (uid.equals(Json.object(a).get("ownerCode"))) {
                agentOption = Json.object(a);
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("agentOption", agentOption);
        List<Object> byServiceType = new ArrayList<>(options("SERVICETYPE"));
        for (Map.Entry<String, Map<String, String>> e : im.serviceTypeOptions.entrySet()) {
            List<Object> options = new ArrayList<>();
            for (Map.Entry<String, String> v : e.getValue().entrySet()) {
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("optionCode", v.getKey());
                one.put("optionValue", v.getValue());
                options.add(one);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("ownerType", "SERVICETYPE");
            item.put("ownerCode", e.getKey());
            item.put("venOptionList", options);
            byServiceType.add(item);
        }
        o.put("serviceTypeOptionList", byServiceType);
        o.put("skillGroupOptionList", list());
        return o;
    }

    private Map<String, Object> kitConversation(Conv c, String uid) {
        Map<String, Object> k = new LinkedHashMap<>();
        k.put("uid", uid);
        k.put("gid", c.id);
        k.put("venAgentId", uid);
        k.put("serviceType", String.valueOf(c.bizType));
        k.put("id", c.worksheetId);
        k.put("isOwner", uid.equals(c.owner));
        k.put("conversationKey", c.id);
        k.put("sessionId", c.sessionId);
        k.put("status", c.status);
        k.put("originStatus", c.status);
        k.put("conversationType", c.conversationType);
        k.put("groupTitle", c.title);
        k.put("customerInGroup", 1);
        k.put("inGroup", 1);
        k.put("star", c.starred.contains(uid) ? 1 : 0);
        List<Msg> all = im.visible(c, uid);
        k.put("firstMessageTime", all.isEmpty() ? c.createTime : all.get(0).createTime);
        k.put("lastMessageTime", all.isEmpty() ? c.createTime : all.get(all.size() - 1).createTime);
        k.put("lastUpdateTime", c.updateTime);
        if (c.status == 4 && !all.isEmpty()) {
            k.put("lastMessageJsonString", Json.write(kitMessage(all.get(all.size() - 1), c, uid)));
        }
        return k;
    }

    private Map<String, Object> kitMessage(Msg m, Conv c, String uid) {
        Map<String, Object> k = new LinkedHashMap<>();
        k.put("msgId", String.valueOf(m.id));
        k.put("messageBody", m.body);
        k.put("fromJid", im.fromJid(m));
        k.put("toJid", "groupchat".equals(c.type) ? c.id + "@" + ImStandIn.MUC : im.partnerOf(c, m.from) + "@" + ImStandIn.DOMAIN);
        k.put("threadId", m.threadId);
        k.put("createTime", m.createTime);
        k.put("bizType", String.valueOf(m.bizType));
        k.put("status", m.status);
        k.put("msgtype", m.msgType);
        k.put("isread", m.from.equals(uid) || readBy(uid, m));
        k.put("isTargetRead", readByOthers(m));
        return k;
    }

    private boolean readBy(String uid, Msg m) {
        Long mark = im.readUpTo.get(uid + "|" + m.conv);
        return mark != null && mark >= m.id;
    }

    private boolean readByOthers(Msg m) {
        for (String member : im.conversation(m.conv).members) {
            if (!member.equals(m.from) && readBy(member, m)) {
                return true;
            }
        }
        return false;
    }

    /** A conversation as the IM SDK's sync and the kit's single/notice lists read it. */
    private Map<String, Object> convInfo(Conv c, String uid) {
        Map<String, Object> k = new LinkedHashMap<>();
        String partner = im.partnerOf(c, uid);
        User p = im.users.get(partner);
        k.put("partnerJid", partner);
        k.put("type", c.type);
        k.put("avatar", p != null ? p.avatar : "");
        k.put("name", p != null ? p.nickname : c.title);
        k.put("isBlock", false);
        k.put("createAt", c.createTime);
        k.put("bizType", c.bizType);
        k.put("unreadCount", im.unreadCount(c, uid));
        k.put("lastTimestamp", c.updateTime);
        Msg last = im.last(c, uid);
        k.put("lastMsgId", last == null ? 0 : last.id);
        k.put("lastMessageId", last == null ? "" : String.valueOf(last.id));
        k.put("lastMsgSender", last == null ? "" : last.from);
        k.put("lastMessage", last == null ? "" : last.body);
        k.put("msgType", last == null ? 0 : last.msgType);
        return k;
    }

    private Map<String, Object> pageGroups(Map<String, Object> r, String uid, long since, int size) {
        List<Conv> changed = new ArrayList<>();
        for (Conv c : im.convsOf(uid, "groupchat")) {
            if (c.updateTime > since) {
                changed.add(c);
            }
        }
        changed.sort((a, b) -> Long.compare(a.updateTime, b.updateTime));
        List<Object> out = new ArrayList<>();
        long latest = since;
        for (Conv c : changed.subList(0, Math.min(size, changed.size()))) {
            out.add(kitConversation(c, uid));
            latest = c.updateTime;
        }
        r.put("conversationList", out);
        r.put("haveRest", changed.size() > size);
        r.put("lastUpdateTime", latest);
        r.put("currentStatus", im.users.get(uid).status);
        return r;
    }

    /** The messages of `all` older than `before`, the newest `size` of them. */
    private static List<Msg> before(List<Msg> all, long before, int size) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : all) {
            if (m.createTime < before) {
                out.add(m);
            }
        }
        return out.size() > size ? out.subList(out.size() - size, out.size()) : out;
    }

    private Map<String, Object> messageList(Map<String, Object> r, String uid, Map<String, Object> q) {
        Conv c = member(uid, Json.str(q.get("groupId")));
        int size = (int) Math.max(1, Json.num(q.get("pageSize")));
        long begin = Json.num(q.get("beginTime"));
        long end = Json.num(q.get("endTime"));
        List<Msg> all = im.visible(c, uid);
        List<Msg> page;
        boolean next = "next".equals(Json.str(q.get("direction")));
        if (next) {
            page = new ArrayList<>();
            for (Msg m : all) {
                if (m.createTime > begin && (end <= 0 || m.createTime < end) && page.size() < size) {
                    page.add(m);
                }
            }
        } else {
            // "prev": the newest page of the messages older than endTime (0: from the newest)
            page = before(all, end <= 0 ? Long.MAX_VALUE : end, size);
        }
        List<Object> out = new ArrayList<>();
        for (Msg m : page) {
            out.add(kitMessage(m, c, uid));
        }
        Map<String, Object> range = new LinkedHashMap<>();
        range.put("isDone", page.size() < size);
        range.put("lastMessageTime", page.isEmpty() ? begin : (next ? page.get(page.size() - 1) : page.get(0)).createTime);
        range.put("messages", out);
        r.put("rangeMessage", range);
        return r;
    }

    private Map<String, Object> bulk(Map<String, Object> r, String uid, Map<String, Object> q) {
        List<Object> convMsgs = new ArrayList<>();
        List<Object> advice = new ArrayList<>();
        List<Object> localIds = new ArrayList<>();
        for (Object o : Json.array(q.get("latestMsgCriteria"))) {
            Map<String, Object> crit = Json.object(o);
            Conv c = im.byPartner(uid, Json.str(crit.get("partnerJid")));
            if (c == null || !c.members.contains(uid)) {
                continue;
            }
            long start = Json.num(crit.get("startMsgId"));
            long end = Json.num(crit.get("endMsgId"));
            int size = (int) Math.max(1, Json.num(crit.get("pageSize")));
            List<Object> msgs = new ArrayList<>();
            List<Object> read = new ArrayList<>();
            List<Object> ids = new ArrayList<>();
            for (Msg m : im.visible(c, uid)) {
                if (m.id > start && (end <= 0 || m.id < end) && msgs.size() < size) {
                    Map<String, Object> k = kitMessage(m, c, uid);
                    k.put("createTime", String.valueOf(m.createTime));
                    msgs.add(k);
                    if (m.from.equals(uid) && !m.localId.isEmpty()) {
                        Map<String, Object> id = new LinkedHashMap<>();
                        id.put("tid", String.valueOf(m.id));
                        id.put("localid", m.localId);
                        ids.add(id);
                    }
                }
                if (m.from.equals(uid) && readByOthers(m)) {
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("msgId", String.valueOf(m.id));
                    a.put("createTime", m.createTime);
                    read.add(a);
                }
            }
            String partner = im.partnerOf(c, uid);
            Map<String, Object> cm = new LinkedHashMap<>();
            cm.put("partnerJid", partner);
            cm.put("messages", msgs);
            List<Object> infos = new ArrayList<>();
            for (String member : c.members) {
                User u = im.users.get(member);
                Map<String, Object> ui = new LinkedHashMap<>();
                ui.put("jid", member);
                ui.put("nickName", u == null ? member : u.nickname);
                ui.put("avatar", u == null ? "" : u.avatar);
                infos.add(ui);
            }
            cm.put("userInfos", infos);
            convMsgs.add(cm);
            Map<String, Object> am = new LinkedHashMap<>();
            am.put("partnerJid", partner);
            am.put("messages", read);
            advice.add(am);
            Map<String, Object> lm = new LinkedHashMap<>();
            lm.put("partnerJid", partner);
            lm.put("idInfos", ids);
            localIds.add(lm);
        }
        r.put("convMsgs", convMsgs);
        r.put("adviceMsgs", advice);
        r.put("localIds", localIds);
        return r;
    }

    private List<Object> members(Conv c) {
        List<Object> out = new ArrayList<>();
        int sort = 0;
        for (String member : c.members) {
            User u = im.users.get(member);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userJid", member);
            m.put("username", member);
            m.put("ctripName", member);
            m.put("nickName", u == null ? member : u.nickname);
            m.put("avatar", u == null ? "" : u.avatar);
            m.put("role", member.equals(c.owner) ? 1 : 0);
            m.put("sortNo", sort++);
            m.put("createAt", c.createTime);
            m.put("isBlock", false);
            m.put("status", 1);
            m.put("extPropertys", new LinkedHashMap<String, Object>());
            m.put("memoName", "");
            m.put("memoNote", "");
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> partnerDetail(Map<String, Object> r, String uid, String partnerId) {
        Conv c = im.byPartner(uid, partnerId);
        if (c == null) {
            return failure("no partner " + partnerId);
        }
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("isBlock", false);
        if ("groupchat".equals(c.type)) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("name", c.title);
            g.put("gType", 0);
            g.put("memberNum", c.members.size());
            g.put("avatar", "");
            g.put("summary", "");
            g.put("bulletinText", "");
            g.put("bulletinTitle", "");
            g.put("extPropertys", new LinkedHashMap<String, Object>());
            g.put("buType", String.valueOf(c.bizType));
            g.put("isPush", true);
            r.put("groupInfo", g);
            User me = im.users.get(uid);
            setting.put("nickName", me.nickname);
            r.put("groupMembers", members(c));
        } else {
            User p = im.users.get(im.partnerOf(c, uid));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("name", p.nickname);
            info.put("avatar", p.avatar);
            info.put("memoName", "");
            info.put("gender", "");
            r.put("partnerInfo", info);
            setting.put("nickName", p.nickname);
        }
        r.put("partnerSetting", setting);
        return r;
    }

    // ---- upload and file servers ----

    private void upload(HttpExchange ex, String host, String step, byte[] body) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        switch (step) {
            case "gettoken": {
                String token;
                synchronized (this) {
                    token = "tok" + (++nextFile);
                    partial.put(token, new ByteArrayOutputStream());
                }
                reply(ex, 200, "text/plain", token.getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "getoffset": {
                ByteArrayOutputStream got;
                synchronized (this) {
                    got = partial.get(q.get("token"));
                }
                reply(ex, got == null ? 404 : 200, "text/plain", String.valueOf(got == null ? 0 : got.size()).getBytes(StandardCharsets.UTF_8));
                im.uploadLog.add("getoffset " + (got == null ? 0 : got.size()));
                return;
            }
            case "upload": {
                Map<String, Object> out = new LinkedHashMap<>();
                synchronized (this) {
                    ByteArrayOutputStream got = partial.get(q.get("token"));
                    if (got == null) {
                        reply(ex, 403, "text/plain", "bad token".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    if (im.dropsLeft > 0 && im.dropAfter < body.length) {
                        // the connection "drops": the bytes so far are kept, the client asks getoffset and resumes
                        got.write(body, 0, im.dropAfter);
                        im.dropsLeft--;
                        im.uploadLog.add("upload 206 " + got.size());
                        reply(ex, 206, "text/plain", new byte[0]);
                        return;
                    }
                    partial.remove(q.get("token"));
                    got.write(body);
                    im.uploadLog.add("upload 200 " + got.size());
                    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    String name = "f" + (++nextFile) + extension(type);
                    files.put(stem(name), got.toByteArray());
                    types.put(stem(name), type);
                    out.put("url", "http://" + host + "/d/" + name);
                    out.put("file_name", name);
                }
                reply(ex, 200, "application/json", Json.write(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "proc": {
                Map<String, Object> cover = new LinkedHashMap<>();
                cover.put("conver", "http://" + host + "/d/" + q.get("video") + "_cover");
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("image", Json.write(cover));
                reply(ex, 200, "application/json", Json.write(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            default:
                reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** Serves an uploaded file under any suffix or extension variant of its name (thumbs, .aac/.amr). */
    private void download(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        String type;
        synchronized (this) {
            bytes = files.get(stem(name));
            type = types.get(stem(name));
        }
        if (bytes == null) {
            reply(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 200, type == null ? "application/octet-stream" : type, bytes);
        }
    }

    private static String stem(String name) {
        return name.replaceFirst("[._].*$", "");
    }

    private static String extension(String type) {
        if (type.contains("png")) {
            return ".png";
        }
        if (type.contains("jpeg") || type.contains("jpg")) {
            return ".jpg";
        }
        if (type.contains("amr")) {
            return ".amr";
        }
        if (type.contains("mp4")) {
            return ".mp4";
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] kv = part.split("=", 2);
                q.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1]) : "");
            }
        }
        return q;
    }

    // ---- uploads and downloads ----

    /** What the file servers hold under a download URL's name (any suffix variant), or null. */
    synchronized byte[] stored(String url) {
        return files.get(stem(url.substring(url.lastIndexOf('/') + 1)));
    }

    // ---- groups: helpers of the member, invite, search and start operations ----

    private String remarkOf(String uid, String target) {
        String remark = im.remarks.get(uid + "|" + target);
        return remark == null ? "" : remark;
    }

    private Conv byWorksheet(String uid, long worksheetId) {
        for (Conv c : im.convsOf(uid, "groupchat")) {
            if (c.worksheetId == worksheetId) {
                return c;
            }
        }
        throw new IllegalArgumentException("no worksheet " + worksheetId);
    }

    /**
     * Agents one may invite: in skill group `group` (-1: in none; null: any), matching `keyword`,
     * in one of the agent states the "status" filter lists (if any).
     */
    private List<Object> inviteAgents(String uid, Long group, String keyword, Map<String, Object> q) {
        List<Object> out = new ArrayList<>();
        List<Long> states = new ArrayList<>();
        for (Object s : Json.array(q.get("status"))) {
            states.add(Json.num(s));
        }
        List<Long> duties = new ArrayList<>();
        for (Object s : Json.array(q.get("dutyStatus"))) {
            duties.add(Json.num(s));
        }
        for (User u : im.users.values()) {
            Long in = im.skillGroupOf.get(u.uid);
            boolean inGroup = group == null || (group == -1 ? in == null : group.equals(in));
            boolean matches = keyword == null || u.nickname.contains(keyword) || u.uid.contains(keyword.toLowerCase());
            boolean inState = (states.isEmpty() || states.contains((long) u.status)) && (duties.isEmpty() || duties.contains((long) u.duty));
            if (!u.notice && !u.uid.equals(uid) && inGroup && matches && inState) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("agentUid", u.uid);
                a.put("avatar", u.avatar);
                a.put("nickname", u.nickname);
                a.put("status", u.status);
                a.put("dutyStatus", u.duty);
                a.put("skillGroupFullName", in == null ? "" : im.skillGroups.get(in));
                out.add(a);
            }
        }
        return out;
    }

    /** searchConversation: 1 members' names, 2 message text, 3 group titles (order numbers) and the other two. */
    private Map<String, Object> search(Map<String, Object> r, String uid, int type, String value, int pageNo, int pageSize) {
        List<Object> contents = new ArrayList<>();
        List<Object> customers = new ArrayList<>();
        List<Object> orders = new ArrayList<>();
        int total = 0;
        for (Conv c : im.convsOf(uid, "groupchat")) {
            Msg last = im.last(c, uid);
            if (type != 1) {
                for (Msg m : im.visible(c, uid)) {
                    if (m.status == 0 && m.msgType == 0 && m.body.contains(value)) {
                        contents.add(hit(c, m, uid));
                    }
                }
            }
            if (type != 2 && last != null) {
                for (String member : c.members) {
                    User u = im.users.get(member);
                    if (!member.equals(uid) && u != null && (u.nickname.contains(value) || remarkOf(uid, member).contains(value))) {
                        customers.add(hit(c, last, uid));
                        break;
                    }
                }
            }
            if (type == 3 && last != null && c.title != null && c.title.contains(value)) {
                orders.add(hit(c, last, uid));
            }
        }
        for (List<Object> l : java.util.Arrays.asList(contents, customers, orders)) {
            total = Math.max(total, l.size());
            int from = Math.min(l.size(), (pageNo - 1) * pageSize);
            List<Object> page = new ArrayList<>(l.subList(from, Math.min(l.size(), from + pageSize)));
            l.clear();
            l.addAll(page);
        }
        r.put("contentSearchList", contents);
        r.put("customerSearchList", customers);
        r.put("orderSearchList", orders);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        page.put("totalCount", total);
        r.put("pageInfo", page);
        return r;
    }

    private Map<String, Object> hit(Conv c, Msg m, String uid) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("conversation", kitConversation(c, uid));
        h.put("message", kitMessage(m, c, uid));
        return h;
    }

    /** The answer of startChatB2C/createChatB2O/createChatB2B for the conversation started. */
    private Map<String, Object> started(Map<String, Object> r, Conv c) {
        r.put("groupId", c.id);
        r.put("sessionId", c.sessionId);
        r.put("workSheetId", c.worksheetId);
        r.put("conversationKey", c.id);
        r.put("sidMod", "");
        return r;
    }

    // ---- settings, fast replies and options ----

    private static Map<String, Object> script(ImStandIn.Script sc, ImStandIn.Category c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", sc.id);
        m.put("content", sc.content);
        m.put("categoryCode", c.code);
        m.put("sortNo", sc.sortNo);
        return m;
    }

    private static Map<String, Object> category(ImStandIn.Category c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("name", c.name);
        m.put("code", c.code);
        m.put("sortNo", c.sortNo);
        List<Object> items = new ArrayList<>();
        for (ImStandIn.Script sc : ImStandIn.scripts(c)) {
            items.add(script(sc, c));
        }
        m.put("customerScripts", items);
        return m;
    }

    private ImStandIn.Category scriptOwner(String uid, long id) {
        for (ImStandIn.Category c : im.categoriesOf(uid)) {
            for (ImStandIn.Script sc : c.scripts) {
                if (sc.id == id) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException("no fast reply " + id);
    }

    private static ImStandIn.Script scriptById(ImStandIn.Category c, long id) {
        for (ImStandIn.Script sc : c.scripts) {
            if (sc.id == id) {
                return sc;
            }
        }
        throw new IllegalArgumentException("no fast reply " + id);
    }

    /** Keeps bytes as an uploaded file of the given host and returns its URL. */
    synchronized String store(byte[] bytes, String type, String host) {
        String name = "f" + (++nextFile) + extension(type);
        files.put(stem(name), bytes);
        types.put(stem(name), type);
        return "http://" + host + "/d/" + name;
    }

    /** The options of an agent and of each business type (ConfigOption shapes). */
    private List<Object> options(String ownerType) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : im.options.entrySet()) {
            if (e.getKey().startsWith(ownerType + "|")) {
                List<Object> venOptions = new ArrayList<>();
                for (Map.Entry<String, String> o : e.getValue().entrySet()) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("optionCode", o.getKey());
                    d.put("optionValue", o.getValue());
                    venOptions.add(d);
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("ownerType", ownerType);
                item.put("ownerCode", e.getKey().substring(ownerType.length() + 1));
                item.put("venOptionList", venOptions);
                out.add(item);
            }
        }
        return out;
    }

    // ---- message actions: the robot, the queue and scores ----

    /**
     * A command sent to the robot (a CBZ06 custom body, its ext.key naming it): stored in the
     * conversation; "DirectAgent" queues the customer for an agent; a question the robot knows
     * (FAQ list, picked question or typed text) gets the robot's CBZ04 answer from the robot member.
     */
    private Map<String, Object> robot(Map<String, Object> r, String uid, Conv c, String body, String localId) {
        Map<String, Object> command = Json.object(Json.parse(body));
        Map<String, Object> ext = Json.object(command.get("ext"));
        String key = ext.get("key") == null ? "" : Json.str(ext.get("key"));
        String title = command.get("title") == null ? "" : Json.str(command.get("title"));
        Msg m = im.store(c, uid, 7, body, localId, null);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", 0);
        r.put("status", status);
        r.put("msgId", String.valueOf(m.id));
        r.put("sessionId", c.sessionId);
        r.put("localId", localId);
        r.put("msgCreateTime", m.createTime);
        r.put("hasAgent", false);
        if (key.equals("DirectAgent")) {
            if (!im.queue.contains(c.id)) {
                im.queue.add(c.id);
            }
            im.sessionModes.put(c.id, "INQUEUE");
            return r;
        }
        String robot = im.robots.get(c.id);
        List<Object> questions = new ArrayList<>();
        String answer = null;
        for (Map.Entry<String, String> e : im.faq.entrySet()) {
            questions.add(e.getKey());
            if (!title.isEmpty() && (e.getKey().equalsIgnoreCase(title) || title.toLowerCase().contains(e.getKey().toLowerCase()))) {
                answer = e.getValue();
            }
        }
        if (robot != null && (answer != null || key.equals("FAQ"))) {
            Map<String, Object> question = new LinkedHashMap<>();
            question.put("title", answer != null ? answer : "FAQ");
            question.put("questions", answer != null ? list() : questions);
            Map<String, Object> qa = new LinkedHashMap<>();
            qa.put("answer", answer == null ? "" : answer);
            qa.put("question", question);
            qa.put("suggest", 2);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("title", answer == null ? "" : answer);
            reply.put("action", "CBZ04");
            reply.put("ext", qa);
            r.put("__deliver", im.store(c, robot, 7, Json.write(reply), null, null));
        }
        return r;
    }

    /**
     * The group a robot command is for. The kit sends the group id as a number, which the ids here
     * ("g..." ) are not; then it is the caller's group that has a robot session.
     */
    private Conv robotSession(String uid, String groupId) {
        if (im.convs.containsKey(groupId)) {
            return member(uid, groupId);
        }
        for (Conv c : im.convsOf(uid, "groupchat")) {
            if (im.robots.containsKey(c.id)) {
                return c;
            }
        }
        throw new IllegalArgumentException("no robot session for " + uid);
    }

    private Conv bySession(String uid, String sessionId) {
        for (Conv c : im.convsOf(uid, "groupchat")) {
            if (c.sessionId.equals(sessionId)) {
                return c;
            }
        }
        throw new IllegalArgumentException("no session " + sessionId);
    }

    private static Map<String, Object> scoreNode(long id, String name, List<Object> nodes) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", id);
        n.put("categoryName", name);
        n.put("categoryDesc", name);
        n.put("nodes", nodes == null ? list() : nodes);
        return n;
    }

    /** The known places within `radius` metres (matching the keyword), nearest first; the nearest is where one is. */
    private Map<String, Object> nearby(Map<String, Object> r, long radius, String keyword, double lat, double lng) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] p : im.places) {
            double d = metres(lat, lng, (Double) p[2], (Double) p[3]);
            if (d <= radius && (keyword.isEmpty() || String.valueOf(p[0]).contains(keyword))) {
                found.add(new Object[]{p[0], p[1], p[2], p[3], d});
            }
        }
        found.sort((a, b) -> Double.compare((Double) a[4], (Double) b[4]));
        List<Object> pois = new ArrayList<>();
        for (Object[] p : found) {
            Map<String, Object> poi = new LinkedHashMap<>();
            poi.put("lat", p[2]);
            poi.put("lon", p[3]);
            poi.put("placeId", "p" + Math.abs(String.valueOf(p[0]).hashCode()));
            poi.put("name", p[0]);
            poi.put("formattedAddress", p[1]);
            poi.put("vicinity", p[1]);
            pois.add(poi);
        }
        if (!found.isEmpty() && keyword.isEmpty()) {
            Map<String, Object> here = new LinkedHashMap<>();
            here.put("lat", lat);
            here.put("lon", lng);
            here.put("placeId", "");
            here.put("formattedAddress", found.get(0)[1]);
            here.put("vicinity", found.get(0)[1]);
            r.put("currentAddress", here);
        }
        r.put("poiList", pois);
        r.put("haveNextPage", false);
        r.put("baiduPageNo", 0);
        r.put("googleNextPageToken", "");
        return r;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    // ---- the map URL signer of getSignatureUrl ----

    /** The key this stand-in signs static-map URLs with (a map provider's URL-signing secret). */
    private static final byte[] MAP_SIGNING_KEY = "standin-map-signing-key".getBytes(StandardCharsets.UTF_8);

    /** The path and query with "&signature=" the URL-safe Base64 of their HMAC-SHA1 under the key. */
    private static String signMapPath(String pathAndQuery) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(MAP_SIGNING_KEY, "HmacSHA1"));
            byte[] sig = mac.doFinal(pathAndQuery.getBytes(StandardCharsets.UTF_8));
            return pathAndQuery + "&signature=" + java.util.Base64.getUrlEncoder().encodeToString(sig);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the CDN host and its GIF sticker pack ----
    /** The CDN: the GIF pack the emoji panel downloads, a zip of <name>.gif and <name>_cover.png at its root. */
    private void cdn(HttpExchange ex, String path) throws IOException {
        List<String> names;
        synchronized (im) {
            im.cdnLog.add(path);
            names = new ArrayList<>(im.stickers);
        }
        if (!path.equals("/platform/h5/im/imyoyo.zip") || !"GET".equals(ex.getRequestMethod())) {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            for (String name : names) {
                // one solid colour per sticker, from its name
                int rgb = name.hashCode() & 0xffffff;
                out.putNextEntry(new java.util.zip.ZipEntry(name + ".gif"));
                out.write(image(rgb, "gif"));
                out.putNextEntry(new java.util.zip.ZipEntry(name + "_cover.png"));
                out.write(image(rgb, "png"));
            }
        }
        reply(ex, 200, "application/zip", zip.toByteArray());
    }

    private static byte[] image(int rgb, String format) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, format, bytes);
        return bytes.toByteArray();
    }
}
