/*
 * Reads and upserts ContactInfo rows keyed by contact id through greenDAO, using one lazily
 * created shared instance. Contact ids are matched exactly, with no lowercasing. Errors are logged
 * through CTChatLogger instead of being thrown.
 */
package ctrip.android.imlib.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.db.dao.ContactInfoDao;
import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.db.util.CTChatLogger;

public class IMContactInfoDbStore extends CTChatDbStoreTool {
    private static IMContactInfoDbStore contactInfoDbStore = null;
    private CTChatLogger logger = CTChatLogger.getLogger(IMContactInfoDbStore.class);

    public static IMContactInfoDbStore instance() {
        if (contactInfoDbStore == null) {
            synchronized (IMContactInfoDbStore.class) {
                if (contactInfoDbStore == null) {
                    contactInfoDbStore = new IMContactInfoDbStore();
                }
            }
        }
        return contactInfoDbStore;
    }


    /**
     * Returns false for a null contact, an empty id or a database error. Because contactInfoForId
     * returns null on its own errors, a failed lookup leads to an insert and not an update.
     */
    public boolean insertContactInfo(ContactInfo contactInfo) {
        boolean isSuccess = true;
        if (contactInfo == null || TextUtils.isEmpty(contactInfo.getContactId())) {
            isSuccess = false;
        } else {
            try {
                ContactInfoDao contactInfoDao = getOpenWritableDb().getContactInfoDao();

                ContactInfo dbData = contactInfoForId(contactInfo.getContactId());
                if (dbData != null) {
                    contactInfo.setId(dbData.getId());
                    contactInfoDao.update(contactInfo);
                } else {
                    contactInfoDao.insert(contactInfo);
                }
            } catch (Exception ex) {
                isSuccess = false;
                logger.d(ex.getMessage());
            }
        }
        return isSuccess;
    }

    public ContactInfo contactInfoForId(String contactId) {
        ContactInfo contactInfo = null;
        if (!TextUtils.isEmpty(contactId)) {
            try {
                ContactInfoDao contactInfoDao = getOpenReadableDb().getContactInfoDao();
                // unique() throws when more than one row has this id; the catch then logs the
                // error and the method returns null.
                contactInfo = contactInfoDao.queryBuilder().where(ContactInfoDao.Properties.ContactId.eq(contactId)).unique();
            } catch (Exception ex) {
                logger.d(ex.getMessage());
            }

        }
        return contactInfo;
    }

}
