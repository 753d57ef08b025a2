/*
 * Represents a dialled number or email address together with the contact details found for it, and
 * keeps one shared instance per number in a static cache. After initialize, getContact finds or
 * creates the cached instance; a new instance, or any call flagged as a contact request, posts a
 * lookup that runs on one of two background worker threads. The lookup queries the contacts
 * provider (or the special-number utility), and when the person id or name differ it copies the
 * new values into the shared instance and notifies every registered listener. Contact requests
 * block for a short, adaptive time so that the lookup can finish before the instance is returned.
 */
package app.location;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.OplusSpecialNumberUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.utils.SosSettingsUtils;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public class SosContact {
    /**
     * Guarded by synchronizing on the set itself; notifyListeners iterates over a copy, so
     * callbacks can add or remove listeners.
     */
    private static final HashSet<ContactListener> listeners = new HashSet();
    /**
     * Stays null until initialize runs; until then getContact returns null, resolveContact returns
     * its argument and removeFromCache throws.
     */
    private static ContactsCache cache = null;
    /**
     * Set through assignSpecial when getSpecialNumberInfo recognises the number as special; read
     * back through isSpecialOf.
     */
    public boolean active;
    private String displayName;
    public boolean present = true;
    private String label;
    private String number;
    public String name;
    /**
     * 0 means not linked to a contacts-provider entry; exists requires a value above 0.
     */
    public long personId = 0;
    /**
     * Every constructor sets this to true; the cache uses it to schedule exactly one refresh for a
     * new instance and then clears it.
     */
    private boolean created;
    private long timestamp = 0;

    public static abstract interface ContactListener {
        public abstract void onContactChanged(SosContact sosContact);
    }

    private static class ContactsCache {
        private static final Uri DATA_CONTENT_URI = ContactsContract.Data.CONTENT_URI;
        /**
         * The column order is relied on by fillPhoneContact, which reads index 1 as name, 2 as
         * contact id and 3 as display name; index 0 is only the matched number.
         */
        private static final String[] PHONE_PROJECTION = new String[]{"data1", "display_name", "contact_id", "data6"};
        private static final Uri EMAIL_URI = DATA_CONTENT_URI;
        /**
         * getEmailContact reads index 0 as the preferred name, falls back to index 2 when that is
         * empty, and reads index 1 as the contact id.
         */
        private static final String[] EMAIL_PROJECTION = new String[]{"data4", "contact_id", "display_name"};
        /**
         * Capacity 20 matches normalizeNumber's digit cap; the buffer is shared, and the callers
         * in this class use it only while holding the cache lock.
         */
        static CharBuffer mMatchBuffer = CharBuffer.allocate(20);
        private final Context mContext;
        /**
         * Maps a lookup key to every cached instance sharing it; numbers that produce the same key
         * are told apart by comparing the full numbers inside the bucket.
         */
        private final HashMap<String, ArrayList<SosContact>> mContactsHash = new HashMap();
        private final TaskStack mEmailTaskStack = new TaskStack();
        private final TaskStack mPhoneTaskStack = new TaskStack();
        /**
         * Milliseconds a contact request waits for its lookup; it moves between
         * mQueryTimeoutDefault and mMaxQueryTimeout as described in the three-argument
         * internalGet.
         */
        private int mTimeToWait = 55;
        /**
         * Flipped by every post call, so consecutive refreshes alternate between the two worker
         * threads whatever kind of address they hold.
         */
        private boolean mUseEmailStack = true;
        private int mQueryTimeoutDefault = 55;
        private int mMaxQueryTimeout = 200;

        private void removeCachedNumber(String number) {
            synchronized (this) {
                // Email, alias and invalid-address entries use the raw string as the key; all others
                // use the normalized digits. Only the first matching entry in the bucket is removed.
                boolean isEmail = SOSUtils.isEmailAddress(number) || SOSUtils.isAlias(number)
                        || !SOSUtils.isValidAddress(number, false);
                String numberKey;
                if (isEmail) {
                    numberKey = number;
                } else {
                    numberKey = normalizeNumber(number, mMatchBuffer);
                }
                // A missing bucket means nothing is cached under this key, so the call does
                // nothing; an emptied bucket is dropped so that internalGet later starts a fresh
                // one.
                ArrayList<SosContact> list = mContactsHash.get(numberKey);
                if (list != null) {
                    int lsize = list.size();
                    int i = 0;
                    while (i < lsize) {
                        SosContact item = list.get(i);
                        if (isEmail) {
                            if (number.equals(SosContact.getNumberOf(item))) {
                                list.remove(i);
                                break;
                            }
                        } else if (SOSUtils.mmsNumberCompare(number, SosContact.getNumberOf(item))) {
                            list.remove(i);
                            break;
                        }
                        i++;
                    }
                    if (list.size() == 0) {
                        mContactsHash.remove(numberKey);
                    }
                }
            }
        }

        /**
         * Runs on a worker thread; the provider query inside lookupContact happens before taking
         * the contact's lock, and the copy happens under the lock, so readers never see
         * half-updated fields. Listeners are notified only when the resulting number is non-empty.
         */
        private void updateContact(final SosContact id) {
            if (id != null) {
                final SosContact updatedContact = lookupContact(id);
                synchronized (id) {
                    if (hasChanged(id, updatedContact)) {
                        SosContact.logDebug("updateContact: contact changed");
                        SosContact.assignNumber(id, SosContact.getNumberOf(updatedContact));
                        id.personId = updatedContact.personId;
                        id.name = updatedContact.name;
                        SosContact.assignDisplayName(id, SosContact.displayNameOf(updatedContact));
                        SosContact.assignSpecial(id, SosContact.isSpecialOf(updatedContact));
                        if (!TextUtils.isEmpty(SosContact.getNumberOf(id))) {
                            SosContact.dispatchUpdate(id);
                        }
                    }
                }
            }
        }

        private boolean hasChanged(SosContact orig, SosContact updated) {
            LogUtil.logDebugLazy("SOSHelperAppContact",
                    () -> "old personId=" + orig.personId + ",new personId=" + updated.personId);
            boolean changed = false;
            // Two zero ids also count as a change, so an instance that is still unlinked is
            // re-copied and reported on every refresh.
            if (orig.personId != updated.personId || (orig.personId == 0 && updated.personId == 0)) {
                LogUtil.logDebugTagged("SOSHelperAppContact", "person id changed");
                changed = true;
            }
            // toSafeString treats null as "", so a null name and an empty name are not a change.
            if (!SosContact.toSafeString(orig.name).equals(SosContact.toSafeString(updated.name))) {
                LogUtil.logDebugTagged("SOSHelperAppContact", "name changed");
                changed = true;
            }
            return changed;
        }

        /**
         * Reads whichever row the cursor is on; the caller must have moved it to a valid row
         * first.
         */
        private void fillPhoneContact(SosContact c, Cursor cursorWithNumbers) {
            LogUtil.logDebugTagged("SOSHelperAppContact", "fillPhoneTypeContact.");
            synchronized (c) {
                c.name = cursorWithNumbers.getString(1);
                c.personId = cursorWithNumbers.getLong(2);
                SosContact.assignDisplayName(c, cursorWithNumbers.getString(3));
            }
        }

        private SosContact internalGet(final String numberOrEmail, boolean bCountryApproved) {
            LogUtil.logDebugLazy("SOSHelperAppContact",
                    () -> "internalGet number=" + SOSUtils.changePhoneNumber(numberOrEmail));
            synchronized (this) {
                boolean isNotRegularPhoneNumber;
                // bCountryApproved, an email or an alias forces the raw string as the key and
                // exact string matching; other input is also treated that way when SOSUtils
                // rejects it as a valid address.
                if (bCountryApproved || SOSUtils.isEmailAddress(numberOrEmail) || SOSUtils.isAlias(numberOrEmail)) {
                    isNotRegularPhoneNumber = true;
                } else {
                    isNotRegularPhoneNumber = !SOSUtils.isValidAddress(numberOrEmail, false);
                }
                String numberKey;
                if (isNotRegularPhoneNumber) {
                    numberKey = numberOrEmail;
                } else {
                    numberKey = normalizeNumber(numberOrEmail, mMatchBuffer);
                }
                ArrayList<SosContact> cachedContactsForNumber = this.mContactsHash.get(numberKey);
                if (cachedContactsForNumber != null) {
                    int lsize = cachedContactsForNumber.size();
                    int i = 0;
                    while (i < lsize) {
                        SosContact ci = cachedContactsForNumber.get(i);
                        if (isNotRegularPhoneNumber) {
                            if (numberOrEmail.equals(SosContact.getNumberOf(ci))) {
                                LogUtil.logDebugTagged("SOSHelperAppContact", "internalGet isNotRegularPhoneNumber.");
                                return ci;
                            }
                        } else if (PhoneNumberUtils.compare(SOSHelperApp.getInstance(), numberOrEmail, SosContact.getNumberOf(ci))) {
                            LogUtil.logDebugTagged("SOSHelperAppContact", "internalGet get contact from cache.");
                            return ci;
                        }
                        i++;
                    }
                } else {
                    // A key seen for the first time gets its bucket here before the new instance
                    // is added below.
                    cachedContactsForNumber = new ArrayList();
                    this.mContactsHash.put(numberKey, cachedContactsForNumber);
                }
                LogUtil.logDebugLazy("SOSHelperAppContact",
                        () -> "internalGet new contact, number=" + SOSUtils.changePhoneNumber(numberOrEmail));
                // New instances come from a constructor that sets created, which makes the caller
                // post a lookup for them.
                SosContact ci = new SosContact(numberOrEmail);
                cachedContactsForNumber.add(ci);
                return ci;
            }
        }

        // Builds the cache key from up to 20 trailing digits, read from the end of the zero-padded number.
        private String normalizeNumber(String numberOrEmail, CharBuffer matchBuffer) {
            matchBuffer.clear();
            matchBuffer.mark();
            int size = 0;
            // Inputs shorter than 20 characters are left-padded with '0' characters, which
            // guarantees at least one digit; for example "555-0100" (8 chars) gets 12 zeros.
            if (numberOrEmail.length() < 20) {
                StringBuilder oneHundredZeroes = new StringBuilder();
                for (int len = 20 - numberOrEmail.length(); len > 0; len--) {
                    oneHundredZeroes.append('0');
                }
                numberOrEmail = new String(oneHundredZeroes.toString() + numberOrEmail);
            }
            int index = numberOrEmail.length() - 1;
            // Digits are collected from the end, so the key is reversed and non-digits are
            // skipped; "555-0100" yields "0010555" followed by twelve zeros, 19 digits in all.
            while (index >= 0) {
                char c = numberOrEmail.charAt(index);
                if (Character.isDigit(c)) {
                    matchBuffer.put(c);
                    if (++size == 20) {
                        break;
                    }
                }
                index--;
            }
            // Flipping limits the buffer to the characters just written, so toString returns only
            // the key.
            matchBuffer.flip();
            if (size > 0) {
                return matchBuffer.toString();
            }
            // Reached only for input of 20 or more characters containing no digits, which then
            // serves as its own key.
            return numberOrEmail;
        }

        /**
         * Ordinary lookups never force raw-string keys; digitsOnly is always false on this path.
         */
        public SosContact get(String number, boolean isContactRequest) {
            return internalGet(number, false, isContactRequest);
        }

        private SosContact internalGet(final String number, boolean digitsOnly, final boolean isContactRequest) {
            final Object dummy = new Object();
            // A null or empty number is cached under "", so every such call shares one instance.
            final SosContact contact = internalGet(TextUtils.isEmpty(number) ? "" : number, digitsOnly);
            Runnable refreCache = null;
            synchronized (contact) {
                // A contact request marks the instance as created, which forces a refresh even
                // when the instance was already cached.
                if (isContactRequest) {
                    SosContact.assignCreated(contact, true);
                }
                if (SosContact.isCreatedOf(contact)) {
                    SosContact.assignCreated(contact, false);
                    refreCache = new Runnable() {
                        @Override
                        public void run() {
                            updateContact(contact);
                            synchronized (dummy) {
                                dummy.notifyAll();
                            }
                        }
                    };
                }
            }
            // The wait time grows while lookups are pending and shrinks back towards the default otherwise.
            if (refreCache != null) {
                // Only contact requests block; the worker calls notifyAll on dummy after
                // updateContact, and the wait also ends after mTimeToWait ms, with interruption
                // ignored.
                if (isContactRequest) {
                    post(refreCache);
                    try {
                        synchronized (dummy) {
                            dummy.wait((long) this.mTimeToWait);
                        }
                    } catch (InterruptedException e) {
                    }
                    // Each waiting request adds 5 ms until the wait reaches mMaxQueryTimeout;
                    // starting from 55, that takes 29 steps to reach 200.
                    if (this.mTimeToWait < this.mMaxQueryTimeout) {
                        this.mTimeToWait += 5;
                    }
                } else {
                    post(refreCache);
                }
            } else {
                // A call that posts nothing subtracts the default with a floor at the default: 200
                // goes to 145, then 90, then 55, and 70 goes straight to 55.
                this.mTimeToWait -= this.mQueryTimeoutDefault;
                if (this.mTimeToWait < this.mQueryTimeoutDefault) {
                    this.mTimeToWait = this.mQueryTimeoutDefault;
                }
            }
            return contact;
        }

        /**
         * Without READ_CONTACTS this returns refContact itself; otherwise it returns a new
         * instance built from the provider. An email goes to the email query. An alphanumeric
         * number tries the email query first and uses the phone query only when no contact id was
         * found. Every other number goes to the phone query.
         */
        public SosContact lookupContact(SosContact refContact) {
            if (PermissionUtils2.hasPermission(this.mContext, "android.permission.READ_CONTACTS")) {
                if (TextUtils.isEmpty(SosContact.getNumberOf(refContact))) {
                    SosContact.assignNumber(refContact, "");
                }
                if (SOSUtils.isEmailAddress(SosContact.getNumberOf(refContact))) {
                    return getEmailContact(SosContact.getNumberOf(refContact));
                }
                if (SOSUtils.isAlphaNumber(SosContact.getNumberOf(refContact))) {
                    SosContact emailContact = getEmailContact(SosContact.getNumberOf(refContact));
                    if (emailContact.exists()) {
                        return emailContact;
                    }
                    return getPhoneNumberContact(SosContact.getNumberOf(refContact));
                }
                return getPhoneNumberContact(SosContact.getNumberOf(refContact));
            }
            return refContact;
        }

        private SosContact getEmailContact(String address) {
            SosContact target = new SosContact(address);
            // Matches the address case-insensitively against email rows only.
            Cursor c = this.mContext.getContentResolver().query(EMAIL_URI, EMAIL_PROJECTION, "UPPER(data1)=UPPER(?) AND mimetype='vnd.android.cursor.item/email_v2'", new String[]{address}, null);
            if (c != null) {
                try {
                    // All rows are visited, so the last row's contact id wins, and the name comes
                    // from the last row that has a non-empty name.
                    while (c.moveToNext()) {
                        synchronized (target) {
                            target.personId = c.getLong(1);
                            String name = c.getString(0);
                            if (TextUtils.isEmpty(name)) {
                                name = c.getString(2);
                            }
                            if (!TextUtils.isEmpty(name)) {
                                target.name = name;
                            }
                        }
                    }
                } finally {
                    c.close();
                }
            }
            return target;
        }

        private SosContact getPhoneNumberContact(String number) {
            Cursor phonesCursor = null;
            String refinedNumber = number;
            // Numbers containing letters are passed on unchanged; all others lose their separator
            // characters before the query.
            if (SOSUtils.isAlphaNumber(number) || SOSUtils.isNumberWithAlphabet(number)) {
                Log.d("SOSHelperAppContact", "do not strip this number = " + SOSUtils.changePhoneNumber(number));
            } else {
                refinedNumber = PhoneNumberUtils.stripSeparators(number);
            }
            SosContact target = new SosContact(refinedNumber);
            try {
                Uri phonesUri = SOSUtils.getWapperUriForQueryContact(DATA_CONTENT_URI, refinedNumber);
                phonesCursor = this.mContext.getContentResolver().query(phonesUri, PHONE_PROJECTION, "PHONE_NUMBERS_EQUAL(data1, ?) AND mimetype = 'vnd.android.cursor.item/phone_v2'", new String[]{refinedNumber}, null);
            } catch (Exception e) {
                Log.e("SOSHelperAppContact", "getContactInfoForPhoneNumber " + e);
            }
            if (phonesCursor != null) {
                int cursorCount = phonesCursor.getCount();
                LogUtil.logDebugLazy("SOSHelperAppContact",
                        () -> "getContactInfoForPhoneNumber cursor.getCount() = " + cursorCount);
            }
            if (phonesCursor == null) {
                return getSpecialNumberInfo(target);
            }
            // With no matching row the cursor is closed and the number is checked as a special
            // number instead.
            if (!phonesCursor.moveToFirst()) {
                phonesCursor.close();
                return getSpecialNumberInfo(target);
            }
            try {
                if (phonesCursor.moveToFirst()) {
                    fillPhoneContact(target, phonesCursor);
                }
                return target;
            } finally {
                phonesCursor.close();
            }
        }

        /**
         * An empty number is returned untouched; otherwise a recognised special number is marked
         * and given the name supplied by the utility.
         */
        private SosContact getSpecialNumberInfo(SosContact contact) {
            String number = SosContact.getNumberOf(contact);
            if (TextUtils.isEmpty(number)) {
                return contact;
            }
            OplusSpecialNumberUtils mOplusSpecialNumberUtils = new OplusSpecialNumberUtils(this.mContext);
            final boolean isSpecialNumber = mOplusSpecialNumberUtils.isSpecialNumber(number);
            LogUtil.logDebugLazy("SOSHelperAppContact",
                    () -> "getSpecialNumberInfo isSpecialNumber = " + isSpecialNumber);
            if (isSpecialNumber) {
                SosContact.assignSpecial(contact, true);
                contact.name = mOplusSpecialNumberUtils.getSpecialName();
            }
            return contact;
        }

        public void post(Runnable runnable) {
            if (this.mUseEmailStack) {
                this.mEmailTaskStack.enqueue(runnable);
            } else {
                this.mPhoneTaskStack.enqueue(runnable);
            }
            this.mUseEmailStack = !this.mUseEmailStack;
        }

        private ContactsCache(Context updatingContext) {
            this.mContext = updatingContext;
        }
    }

    /**
     * Runs queued tasks in arrival order on its own thread, which is started by the constructor
     * and lives until stop is called.
     */
    private static class TaskStack {
        Thread mWorkerThread;
        private final ArrayList<Runnable> mTasks = new ArrayList();
        boolean mWorkerThreadShouldStop = false;

        public TaskStack() {
            this.mWorkerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (mWorkerThreadShouldStop) {
                            return;
                        } else {
                            Runnable r = null;
                            synchronized (mTasks) {
                                // The worker waits only when the queue is empty and checks the
                                // queue again after waking, because a wake-up can come from stop,
                                // or be spurious, with nothing queued.
                                if (mTasks.size() == 0) {
                                    try {
                                        mTasks.wait();
                                    } catch (InterruptedException ex) {
                                    }
                                }
                                if (mTasks.size() > 0) {
                                    r = mTasks.remove(0);
                                }
                            }
                            if (r != null) {
                                r.run();
                            }
                        }
                    }
                }
            }, "Contact.ContactsCache.TaskStack worker thread");
            // Priority 1 is Thread.MIN_PRIORITY, so lookups yield to other work.
            this.mWorkerThread.setPriority(1);
            this.mWorkerThread.start();
        }

        /**
         * Pending tasks are dropped; a task that is already running finishes, and then the worker
         * sees the flag and exits.
         */
        public void stop() {
            synchronized (mTasks) {
                this.mWorkerThreadShouldStop = true;
                mTasks.clear();
                mTasks.notify();
            }
        }

        public void enqueue(Runnable r) {
            synchronized (mTasks) {
                mTasks.add(r);
                mTasks.notify();
            }
        }
    }

    /**
     * Any previous cache is shut down first so that its worker threads stop; instances handed out
     * before this call are no longer tracked.
     */
    public static void initialize(Context context) {
        shutdown();
        cache = new ContactsCache(context);
    }

    /**
     * The cache field keeps pointing at the stopped cache, so getContact keeps answering from it
     * until initialize runs again.
     */
    public static void shutdown() {
        if (cache != null) {
            cache.mContactsHash.clear();
            cache.mEmailTaskStack.stop();
            cache.mPhoneTaskStack.stop();
        }
    }

    private static void logMessage(String message) {
        LogUtil.logDebugTagged("SOSHelperAppContact", message);
    }

    /**
     * Returns the shared cached instance, so later refreshes change the object that the caller
     * holds.
     */
    public static SosContact getContact(String number, boolean isContactRequest) {
        if (cache == null) {
            return null;
        }
        return cache.get(number, isContactRequest);
    }

    public static SosContact resolveContact(SosContact contact) {
        if (cache != null) {
            return cache.lookupContact(contact);
        }
        return contact;
    }

    public static void addListener(ContactListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ContactListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void clearListeners() {
        synchronized (listeners) {
            int size = listeners.size();
            LogUtil.logDebugLazy("SOSHelperAppContact", () -> "removeListener all size= " + size);
            listeners.clear();
        }
    }

    /**
     * Requires a prior initialize, since the cache is dereferenced without a null check.
     */
    public static void removeFromCache(String number) {
        cache.removeCachedNumber(number);
    }

    private static void notifyListeners(final SosContact sosContact) {
        HashSet<ContactListener> localListeners;
        synchronized (listeners) {
            // The snapshot lets callbacks run outside the lock.
            localListeners = (HashSet<ContactListener>) listeners.clone();
        }
        for (ContactListener listener : localListeners) {
            listener.onContactChanged(sosContact);
        }
    }

    /**
     * These package-level helpers give ContactsCache access to private fields without going
     * through the synchronized public accessors.
     */
    static String displayNameOf(SosContact sosContact) {
        return sosContact.displayName;
    }

    static boolean isSpecialOf(SosContact sosContact) {
        return sosContact.active;
    }

    static boolean isCreatedOf(SosContact sosContact) {
        return sosContact.created;
    }

    static String getNumberOf(SosContact sosContact) {
        return sosContact.number;
    }

    static void assignDisplayName(SosContact sosContact, String name) {
        sosContact.displayName = name;
    }

    static void assignSpecial(SosContact sosContact, boolean isSpecial) {
        sosContact.active = isSpecial;
    }

    static void assignCreated(SosContact sosContact, boolean created) {
        sosContact.created = created;
    }

    static void assignNumber(SosContact sosContact, String val) {
        sosContact.number = val;
    }

    /**
     * Maps null to "" so that names can be compared with equals.
     */
    static String toSafeString(String val) {
        return val == null ? "" : val;
    }

    static void logDebug(String message) {
        logMessage(message);
    }

    static void dispatchUpdate(SosContact contact) {
        notifyListeners(contact);
    }

    public SosContact(String number, String name) {
        this(number, name, null);
    }

    /**
     * created is set so that the first getContact for this instance schedules a provider lookup.
     */
    public SosContact(String number, String name, String label) {
        this.active = false;
        this.name = name;
        setNumber(number);
        this.personId = 0;
        this.created = true;
        this.label = label;
    }

    private SosContact(String number) {
        this(number, "");
    }

    public SosContact() {
        this("");
    }

    public synchronized boolean isNameEmpty() {
        return TextUtils.isEmpty(this.name);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    public synchronized void setNumber(String number) {
        this.number = number;
    }

    /**
     * All fields take part, including mutable ones, so an instance must not be changed while it is
     * stored in a hashed collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SosContact sosContact = (SosContact) o;
        if (this.personId != sosContact.personId) {
            return false;
        }
        if (this.created != sosContact.created) {
            return false;
        }
        if (this.active != sosContact.active) {
            return false;
        }
        if (this.present != sosContact.present) {
            return false;
        }
        if (this.timestamp != sosContact.timestamp) {
            return false;
        }
        if (!Objects.equals(this.number, sosContact.number)) {
            return false;
        }
        if (!Objects.equals(this.name, sosContact.name)) {
            return false;
        }
        if (!Objects.equals(this.displayName, sosContact.displayName)) {
            return false;
        }
        return Objects.equals(this.label, sosContact.label);
    }

    /**
     * Combines the same fields as equals with a factor of 31 per step, so equal instances hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = (this.number != null ? this.number.hashCode() : 0) * 31;
        result = (result + (this.name != null ? this.name.hashCode() : 0)) * 31;
        result = (((result + (int) (this.personId ^ (this.personId >>> 32))) * 31 + (this.created ? 1 : 0)) * 31 + (this.active ? 1 : 0)) * 31;
        result = (result + (this.displayName != null ? this.displayName.hashCode() : 0)) * 31;
        result = ((result + (this.label != null ? this.label.hashCode() : 0)) * 31 + (this.present ? 1 : 0)) * 31;
        return result + (int) (this.timestamp ^ (this.timestamp >>> 32));
    }

    /**
     * True only after a lookup stored a positive contact id.
     */
    public synchronized boolean exists() {
        return this.personId > 0;
    }

    public String getLabel() {
        return this.label;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public synchronized String getDisplayName() {
        return this.displayName;
    }

    @Override
    public String toString() {
        return "mPersonId=" + this.personId + ",number=" + SOSUtils.changePhoneNumber(this.number) + ",isExist=" + exists();
    }

    /**
     * The name is first passed through SOSUtils.getContactData with 1; when the
     * phone-number-hidden setting is on and that result is non-empty, SosSettingsUtils builds the
     * result from the name and the number.
     */
    public synchronized String resolveDisplayName(Context context) {
        String name = SOSUtils.getContactData(this.name, 1);
        if (SosSettingsUtils.isPhoneNumberHidden(context) && !TextUtils.isEmpty(name)) {
            return SosSettingsUtils.getContactDisplayName(context, name, this.number);
        }
        return name;
    }

    /**
     * With the setting on, an empty name is passed, so the result depends only on the number.
     */
    public synchronized String resolveNumber(Context context) {
        if (SosSettingsUtils.isPhoneNumberHidden(context)) {
            return SosSettingsUtils.getContactDisplayName(context, "", this.number);
        }
        return this.number;
    }

    public synchronized String getName() {
        return this.name;
    }

    public synchronized String getNameOrEmpty() {
        return this.name == null ? "" : this.name;
    }

    public synchronized String getNumber() {
        return this.number;
    }
}
