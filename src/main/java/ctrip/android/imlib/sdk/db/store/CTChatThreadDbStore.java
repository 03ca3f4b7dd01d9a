/*
 * Keeps chat thread records in a local greenDAO table, keyed by thread id. Writes turn an
 * IMThreadInfo into a Thread entity and look for a row with the same ThreadID. If one exists, the
 * entity takes that row's primary key and is updated; otherwise it is inserted. Reads turn
 * entities back into IMThreadInfo objects. One lazily created instance is shared, and it reaches
 * the database through getOpenReadableDb and getOpenWritableDb from CTChatDbStoreTool. Database
 * exceptions are caught and printed, so a failure shows up as a null result or a write that
 * silently does nothing.
 */
package ctrip.android.imlib.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.db.dao.ThreadDao;
import ctrip.android.imlib.sdk.db.entity.Thread;
import ctrip.android.imlib.sdk.model.IMThreadInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatThreadDbStore extends CTChatDbStoreTool {
    private static CTChatThreadDbStore threadDbStore = null;

    /**
     * Creates the shared instance on first call, using a check, a lock on the class, then a second
     * check so that two threads racing here do not both construct one.
     */
    public static CTChatThreadDbStore instance() {
        if (threadDbStore == null) {
            synchronized (CTChatThreadDbStore.class) {
                if (threadDbStore == null) {
                    threadDbStore = new CTChatThreadDbStore();
                }
            }
        }
        return threadDbStore;
    }

    /**
     * Returns null when the thread id is null or empty, and insertThreadWithEntity then writes
     * nothing; otherwise it copies the id, subject, the three links and extend onto a new entity.
     */
    private Thread insertionRecordForThread(IMThreadInfo thread) {
        Thread threadEntity = null;
        if (!TextUtils.isEmpty(thread.getThreadId())) {
            threadEntity = new Thread();
            threadEntity.setThreadID(thread.getThreadId());
            threadEntity.setSubject(thread.getSubject());
            threadEntity.setNativeLink(thread.getNativeLink());
            threadEntity.setHybirdLink(thread.getHybridLink());
            threadEntity.setH5Link(thread.getH5Link());
            threadEntity.setExtend(thread.getExtend());
        }
        return threadEntity;
    }

    private void insertThreadWithEntity(Thread entity) {
        if (null != entity) {
            try {
                // greenDAO's unique() returns null for no match and throws when more than one row
                // matches; that exception lands in the catch below and the write is skipped.
                Thread thread = getOpenReadableDb().getThreadDao().queryBuilder().where(ThreadDao.Properties.ThreadID.eq(entity.getThreadID())).unique();
                ThreadDao threadDao = getOpenWritableDb().getThreadDao();
                if (thread != null) {
                    // Copying the existing row's primary key makes update overwrite that row, so a
                    // thread id is never stored twice through this path.
                    entity.setId(thread.getId());
                    threadDao.update(entity);
                } else {
                    threadDao.insert(entity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Each thread is converted and written on its own, so an element with an empty id is skipped
     * and a failed write does not stop the ones after it.
     */
    public void insertThreads(List<IMThreadInfo> threads) {
        if (threads == null || threads.size() == 0) return;
        int len = threads.size();
        for (int i = 0; i < len; i++) {
            IMThreadInfo thread = threads.get(i);
            Thread threadEntity = insertionRecordForThread(thread);
            insertThreadWithEntity(threadEntity);

        }
    }

    public void insertThread(IMThreadInfo thread) {

        if (!TextUtils.isEmpty(thread.getThreadId())) {
            Thread entity = insertionRecordForThread(thread);
            insertThreadWithEntity(entity);
        }
    }


    /**
     * Returns true only when a row with the thread's id is found; an empty id or a lookup error
     * also gives false, because threadForId returns null in both cases.
     */
    public boolean containThread(IMThreadInfo thread) {
        boolean success = true;
        if (thread == null) {
            success = false;
        } else {
            IMThreadInfo found = threadForId(thread.getThreadId());
            if (found == null) success = false;
        }
        return success;
    }

    private IMThreadInfo threadWithEntity(Thread thread) {
        if (thread == null) return null;

        IMThreadInfo threadRecord = new IMThreadInfo();
        threadRecord.setThreadId(thread.getThreadID());
        threadRecord.setSubject(thread.getSubject());
        threadRecord.setNativeLink(thread.getNativeLink());
        threadRecord.setHybridLink(thread.getHybirdLink());
        threadRecord.setH5Link(thread.getH5Link());
        threadRecord.setExtend(thread.getExtend());
        return threadRecord;
    }

    /**
     * Returns null for an empty id, a missing row or a database error, so callers cannot tell
     * these apart.
     */
    public IMThreadInfo threadForId(String threadId) {
        IMThreadInfo threadInfo = null;
        if (!TextUtils.isEmpty(threadId)) {
            try {
                Thread entity = getOpenReadableDb().getThreadDao().queryBuilder().where(ThreadDao.Properties.ThreadID.eq(threadId)).unique();
                if (entity != null) {
                    threadInfo = threadWithEntity(entity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return threadInfo;
    }

    /**
     * Returns null only when threadIds is null; otherwise the result has one entry per id, in
     * order, holding null for each id not found, e.g. ["a", "missing"] gives [info for a, null].
     */
    public List<IMThreadInfo> threadForIds(List<String> threadIds) {
        List<IMThreadInfo> threadInfos = null;
        boolean success = true;
        if (threadIds != null) {
            threadInfos = new ArrayList<IMThreadInfo>();
            int len = threadIds.size();
            for (int i = 0; i < len; i++) {
                String threadId = threadIds.get(i);
                IMThreadInfo info = threadForId(threadId);
                if (threadInfos != null) {
                    threadInfos.add(info);
                } else {
                    success = false;
                    break;
                }
            }
        } else {
            success = false;
        }

        if (!success) threadInfos = null;
        return threadInfos;
    }

    /**
     * Returns null when the query throws and an empty list when the table has no rows; no sort
     * order is set on the query.
     */
    public List<IMThreadInfo> allThreads() {
        List<IMThreadInfo> threadInfos = null;
        try {
            List<Thread> threads = getOpenReadableDb().getThreadDao().queryBuilder().list();
            if (threads != null) {
                threadInfos = new ArrayList<IMThreadInfo>();
                int len = threads.size();
                for (int i = 0; i < len; i++) {
                    Thread thread = threads.get(i);
                    IMThreadInfo IMThreadInfo = threadWithEntity(thread);
                    if (IMThreadInfo != null) {
                        threadInfos.add(IMThreadInfo);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return threadInfos;
    }

    public void deleteThreadForId(String threadId) {
        if (!TextUtils.isEmpty(threadId)) {

            try {
                DeleteQuery<Thread> bd = getOpenWritableDb().getThreadDao().queryBuilder().where(
                        ThreadDao.Properties.ThreadID.eq(threadId)).buildDelete();
                // greenDAO's executeDeleteWithoutDetachingEntities removes the matching rows
                // without detaching those entities from the DAO's identity scope.
                bd.executeDeleteWithoutDetachingEntities();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void deleteAllThreads() {
        try {
            // Removes every thread row; an error is only printed.
            getOpenWritableDb().getThreadDao().deleteAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
