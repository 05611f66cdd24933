/*
 * Keeps one process-wide instance that starts the messaging stack and holds settings the host app
 * sets. init(Context) runs the startup steps only when push registration is recorded, then
 * resolves the placeholder image URI. The steps run in a fixed order: the dependency graph is
 * built before the job manager, which injects its jobs through injectDependencies here, and the
 * job manager exists before the steps that enqueue jobs on it. Static helpers build attachment
 * slides from content URIs and read message status columns from the database the host supplies;
 * view updates and thread lookups go to the host's listener.
 */
package com.network.message;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.security.ProviderInstaller;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.network.message.crypto.PRNGFixes;
import com.network.message.dependencies.AxolotlStorageModule;
import com.network.message.dependencies.InjectableType;
import com.network.message.dependencies.SignalCommunicationModule;
import com.network.message.jobs.CreateSignedPreKeyJob;
import com.network.message.jobs.GcmRefreshJob;
import com.network.message.jobs.requirements.MasterSecretRequirementProvider;
import com.network.message.jobs.requirements.ServiceRequirementProvider;
import com.network.message.jobs.requirements.SqlCipherMigrationRequirementProvider;
import com.network.message.mms.AttachmentManager;
import com.network.message.mms.Slide;
import com.network.message.notifications.NotificationChannels;
import com.network.message.push.SignalServiceNetworkAccess;
import com.network.message.service.DirectoryRefreshListener;
import com.network.message.service.ExpiringMessageManager;
import com.network.message.service.LocalBackupListener;
import com.network.message.service.RotateSignedPreKeyListener;
import com.network.message.util.AndroidSignalProtocolLogger;
import com.network.message.util.MediaUtil;
import com.network.message.util.TextSecurePreferences;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;
import org.whispersystems.jobqueue.JobManager;
import org.whispersystems.jobqueue.dependencies.DependencyInjector;
import org.whispersystems.jobqueue.persistence.JavaJobSerializer;
import org.whispersystems.jobqueue.requirements.NetworkRequirementProvider;
import org.whispersystems.libsignal.logging.SignalProtocolLoggerProvider;

/**
 * Acts as the DependencyInjector passed to the JobManager in initializeJobManager, so objects the
 * queue hands back arrive in injectDependencies.
 */
public class ObjectManager implements DependencyInjector {
    /**
     * Created once in the constructor and reused by getCountryCode for parsing and region lookup.
     */
    private final PhoneNumberUtil mPhoneNumberUtil;
    private Class<?> mConversationActivityClass;
    private Class<?> mConversationListActivityClass;
    private Class<?> mConversationPopupActivityClass;
    private Class<?> mShareActivityClass;
    /**
     * Null until initializeDependencyInjection runs, so injectDependencies throws
     * NullPointerException for an InjectableType before init(context, true).
     */
    private ObjectGraph mObjectGraph;
    /**
     * Assigned on a separate thread started during init, so getExpiringMessageManager can return
     * null until that thread has built the manager.
     */
    private ExpiringMessageManager mExpiringMessageManager;
    private JobManager mJobManager;
    /**
     * Supplied only through setSQLiteDatabase; the static message query dereferences it and throws
     * NullPointerException if it was never set.
     */
    private SQLiteDatabase mSQLiteDatabase;
    private static ObjectManager sObjectManager;
    private int mAppThemeColor;
    private int mAppThemeTextColor;
    private boolean mIsSecureText = false;
    private boolean mSendSecureText = false;
    /**
     * Region code cached by getCountryCode; it stays empty, and is recomputed on the next call,
     * when neither the parsed number nor the stored preference yields one.
     */
    private String mCountryCode;
    /**
     * Implemented by the host app; onUpdateView and getSmsThreadId below forward to it unchanged.
     */
    public interface NetworkMessageListener {
        void onUpdateView(String address);
        Long getSmsThreadId(Context context, String number);
    }
    private NetworkMessageListener mNetworkMessageListener;
    /**
     * Static and set by init(Context) to an android.resource URI for the loading placeholder;
     * getImageLoadingUri returns null before that.
     */
    private static String sImageLoadingUri;

    private ObjectManager() {
        mPhoneNumberUtil = PhoneNumberUtil.getInstance();
    }

    public void setNetworkMessageListener(NetworkMessageListener mNetworkMessageListener) {
        this.mNetworkMessageListener = mNetworkMessageListener;
    }

    public boolean getIsSecureText() {return mIsSecureText;}
    public void setIsSecureText(boolean mIsSecureText) {this.mIsSecureText = mIsSecureText;}

    public boolean getSendSecureText() {return mSendSecureText;}
    public void setSendSecureText(boolean mSendSecureText) { this.mSendSecureText = mSendSecureText;}

    public String getImageLoadingUri() {return sImageLoadingUri;}

    public int getAppThemeColor() {return mAppThemeColor;}
    public void setAppThemeColor(int mAppThemeColor) {this.mAppThemeColor = mAppThemeColor;}

    public int getAppThemeTextColor() {return mAppThemeTextColor;}
    public void setAppThemeTextColor(int mAppThemeTextColor) {this.mAppThemeTextColor = mAppThemeTextColor;}

    /**
     * The outer check skips the lock once the instance exists; the inner check stops a thread that
     * waited on the lock from creating a second instance.
     */
    public static ObjectManager getInstance() {
        if(null == sObjectManager) {
            synchronized (ObjectManager.class) {
                if(null == sObjectManager) {
                    sObjectManager = new ObjectManager();
                }
            }
        }
        return sObjectManager;
    }

    public void init(Context context) {
        // The placeholder URI is computed even when push is not registered and the stack was
        // skipped.
        init(context, TextSecurePreferences.isPushRegistered(context));
        sImageLoadingUri = getUriFromDrawableRes(context, R.drawable.image_loading_background);
    }

    /*
    * 初始化
    * */
    public void init(Context context, boolean isInit) {
        // With false nothing is set up, so the job manager, graph and expiring manager stay null;
        // a second call with true repeats every step and replaces the graph and job manager.
        if (isInit) {
            initializeRandomNumberFix();
            initializeLogging();
            // Must run before initializeJobManager, since jobs are injected through this graph.
            initializeDependencyInjection(context);
            initializeJobManager(context);
            initializeExpiringMessageManager(context);
            // The GCM and signed pre-key checks call getJobManager().add, so they depend on the
            // job manager built two steps earlier.
            initializeGcmCheck(context);
            initializeSignedPreKeyCheck(context);
            initializePeriodicTasks(context);
            initializeCircumvention(context);
            initializeWebRtc(context);
            NotificationChannels.create(context);
        }
    }

    public JobManager getJobManager() {
        return mJobManager;
    }

    public ExpiringMessageManager getExpiringMessageManager() {
        return mExpiringMessageManager;
    }

    public void setConversationPopupActivityClass(Class<?> mConversationPopupActivityClass) {
        this.mConversationPopupActivityClass = mConversationPopupActivityClass;
    }

    public Class<?> getConversationActivityClass() {
        return mConversationActivityClass;
    }

    public void setConversationActivityClass(Class<?> mConversationActivityClass) {
        this.mConversationActivityClass = mConversationActivityClass;
    }

    public Class<?> getConversationListActivityClass() {
        return mConversationListActivityClass;
    }

    public void setConversationListActivityClass(Class<?> mConversationListActivityClass) {
        this.mConversationListActivityClass = mConversationListActivityClass;
    }

    public Class<?> getShareActivityClass() {
        return mShareActivityClass;
    }

    public void setShareActivityClass(Class<?> mShareActivityClass) {
        this.mShareActivityClass = mShareActivityClass;
    }


    public SQLiteDatabase getSQLiteDatabase() {
        return mSQLiteDatabase;
    }

    public void setSQLiteDatabase(SQLiteDatabase mSQLiteDatabase) {
        this.mSQLiteDatabase = mSQLiteDatabase;
    }

    @Override
    public void injectDependencies(Object o) {
        // Objects that are not InjectableType are ignored rather than injected.
        if (o instanceof InjectableType) {
            mObjectGraph.inject(o);
        }
    }

    /*
    * 初始化Random
    * */
    private void initializeRandomNumberFix() {
        PRNGFixes.apply();
    }

    /*
    * 初始化Logging
    * */
    private void initializeLogging() {
        SignalProtocolLoggerProvider.setProvider(new AndroidSignalProtocolLogger());
    }

    /*
    * 初始化依赖注入
    * */
    private void initializeDependencyInjection(Context context) {
        this.mObjectGraph = ObjectGraph.create(new SignalCommunicationModule(context, new SignalServiceNetworkAccess(context)), new AxolotlStorageModule(context));
    }

    /*
    * 初始化任务队列
    * */
    private void initializeJobManager(Context context) {
        // Jobs are run by five consumer threads and gated by the four requirement providers; the
        // queue name identifies its persisted job store.
        this.mJobManager = JobManager.newBuilder(context)
                .withName("TextSecureJobs")
                .withDependencyInjector(this)
                .withJobSerializer(new JavaJobSerializer())
                .withRequirementProviders(new MasterSecretRequirementProvider(context),
                        new ServiceRequirementProvider(context),
                        new NetworkRequirementProvider(context),
                        new SqlCipherMigrationRequirementProvider())
                .withConsumerThreads(5)
                .build();
    }

    /*
    * 初始GCM检查
    * */
    private void initializeGcmCheck(Context context) {
        if (TextSecurePreferences.isPushRegistered(context)) {
            // Refresh is due six hours after the last registration ID was set; for a last-set time
            // T the threshold is T + 21,600,000 ms.
            long nextSetTime = TextSecurePreferences.getGcmRegistrationIdLastSetTime(context) + TimeUnit.HOURS.toMillis(6);

            // A refresh job is queued when no registration ID is stored or the threshold has
            // passed; nothing happens when push is not registered.
            if (TextSecurePreferences.getGcmRegistrationId(context) == null || nextSetTime <= System.currentTimeMillis()) {
                getInstance().getJobManager().add(new GcmRefreshJob(context));
            }
        }
    }

    /*
    * 初始SignedPreKey检查
    * */
    private void initializeSignedPreKeyCheck(Context context) {
        // Queues creation of a signed pre-key only while the preference says none is registered;
        // otherwise nothing is queued.
        if (!TextSecurePreferences.isSignedPreKeyRegistered(context)) {
            getInstance().getJobManager().add(new CreateSignedPreKeyJob(context));
        }
    }

    /*
    * 初始ExpiringMessageManager
    * */
    private void initializeExpiringMessageManager(final Context context) {
        // Builds the manager off the calling thread so init does not wait for it.
        new Thread (new Runnable() {
            @Override
            public void run() {
                ObjectManager.this.mExpiringMessageManager = new ExpiringMessageManager(context);
            }
        }).start();
    }

    /*
    * 初始化任务调度
    * */
    private void initializePeriodicTasks(Context context) {
        // Each listener schedules its own recurring work from the given context.
        RotateSignedPreKeyListener.schedule(context);
        DirectoryRefreshListener.schedule(context);
        LocalBackupListener.schedule(context);
    }

    /*
    * 初始WebRtc
    * */
    private void initializeWebRtc(Context context) {
        try {
            // Both sets are compared by exact string equality with Build.MODEL, so model names
            // must match character for character.
            Set<String> HARDWARE_AEC_BLACKLIST = new HashSet<String>() {{
                add("Pixel");
                add("Pixel XL");
                add("Moto G5");
                add("Moto G (5S) Plus");
            }};

            Set<String> OPEN_SL_ES_WHITELIST = new HashSet<String>() {{
                add("Pixel");
                add("Pixel XL");
            }};

            if (HARDWARE_AEC_BLACKLIST.contains(Build.MODEL)) {
                // Models in the first set switch to the WebRTC software echo canceler.
                WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
            }

            // Every model not in the second set is excluded from OpenSL ES audio, so only the two
            // listed models may use it.
            if (!OPEN_SL_ES_WHITELIST.contains(Build.MODEL)) {
                WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
            }

            // If the WebRTC native library fails to load, the UnsatisfiedLinkError is caught and
            // startup continues without WebRTC initialized.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
        } catch (UnsatisfiedLinkError e) {
            // Ignore.
        }
    }

    /**
     * The lint check is suppressed because the anonymous AsyncTask holds the context for as long
     * as it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private void initializeCircumvention(final Context context) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The security provider is installed through Play services only when network
                // access reports censorship; any Throwable from the install is swallowed.
                if (new SignalServiceNetworkAccess(context).isCensored(context)) {
                    try {
                        ProviderInstaller.installIfNeeded(context);
                    } catch (Throwable t) {
                        // Do nothing
                    }
                }
                return null;
            }
        };

        // The thread pool executor lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static Slide getContentResolverSlideInfo(Context context, Uri uri, String mimeType, int width, int height, int fileSize) {
        return getSlideInfo(context, uri, mimeType, width, height, fileSize);
    }
    /**
     * Passes 0 as fileSize, which only reaches the slide when the provider query returns no row.
     */
    public static Slide getContentResolverSlideInfo(Context context, Uri uri, String mimeType, int width, int height) {
        return getSlideInfo(context, uri, mimeType, width, height, 0);
    }

    /*
    * 获取附件信息
    * */
    private static Slide getSlideInfo(Context context, Uri uri, String mimeType, int width, int height, int fileSize) {
        AttachmentManager.MediaType mediaType;

        // mimeType must be non-null; for example "image/gif" gives GIF, "video/mp4" gives VIDEO,
        // any "audio/" type gives AUDIO, and everything else, such as "image/jpeg", gives IMAGE.
        if (mimeType.equals("image/gif")) {
            mediaType = AttachmentManager.MediaType.GIF;
        } else if (mimeType.contains("video/")) {
            mediaType = AttachmentManager.MediaType.VIDEO;
        } else if (mimeType.contains("audio/aac")) {
            mediaType = AttachmentManager.MediaType.AUDIO;
        } else if (mimeType.contains("audio/")) {
            mediaType = AttachmentManager.MediaType.AUDIO;
        } else if (mimeType.equals("image/png")) {
            mediaType = AttachmentManager.MediaType.IMAGE;
        } else {
            mediaType = AttachmentManager.MediaType.IMAGE;
        }

        Cursor cursor = null;

        try {
            // Queries all columns; only the display name and size are read from the first row.
            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks
                // either column; it propagates to the caller after the finally block closes the
                // cursor.
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                long providerFileSize = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                // The provider's MIME type is used only for measuring dimensions; the slide still
                // receives the caller's mimeType.
                String providerMimeType = context.getContentResolver().getType(uri);

                // A zero in either dimension replaces both, so width 640 with height 0 yields the
                // measured width and height.
                if (0 == width || 0 == height) {
                    Pair<Integer, Integer> dimens = MediaUtil.getDimensions(context, providerMimeType, uri);

                    width = dimens.first;
                    height = dimens.second;
                }

                // The provider's size is used here, and the fileSize argument is ignored.
                return mediaType.createSlide(context, uri, fileName, mimeType, providerFileSize, width, height);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // Reached when the cursor is null or empty: the slide has no file name and uses the
        // caller's fileSize and dimensions unmeasured.
        return mediaType.createSlide(context, uri, null, mimeType, fileSize, width, height);
    }

    public static boolean isNetworkMessageAttachmentUri(String uri) {
        // A substring match anywhere in the string; uri must not be null.
        return uri.contains("content://com.selrorex.net.messenger/part");
    }

    /*
    * 查询消息类型、已读数量、发送状态、投递数量
    * */
     public static long[] getMessageType_ReadCount_Status_DeliveryReceiptCount(String messageId) {
        Cursor cursor = null;
        long[] result = null;
        try {
            // The projection order fixes the column indices 0 to 3 read below.
            cursor = ObjectManager.getInstance().getSQLiteDatabase().query("messages", new String[]
                            {"type",
                                    "read_receipt_count",
                                    "attachment_status",
                                    "delivery_receipt_count"},
                    "_id=?",
                    new String[]{messageId}, null, null, null);

            // A missing row, a null cursor or more than one row all leave the result null, so
            // callers must check for null.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                long messageType = cursor.getLong(0);
                long readCount = cursor.getLong(1);
                long attachmentStatus = cursor.getLong(2);
                long deliveryCount = cursor.getLong(3);
                // The array order is type, read receipt count, attachment status, delivery receipt
                // count.
                result = new long[] {messageType, readCount, attachmentStatus, deliveryCount};
            }
        }
        finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    public void onUpdateView(String address) {
        // Throws NullPointerException if setNetworkMessageListener was never called; the same
        // holds for getSmsThreadId.
        mNetworkMessageListener.onUpdateView(address);
    }

    public Long getSmsThreadId(Context context, String number) {
        return mNetworkMessageListener.getSmsThreadId(context, number);
    }

    public String getUriFromDrawableRes(Context context, int id) {
        Resources resources = context.getResources();
        String uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(id) + '/' +
                resources.getResourceTypeName(id) + '/' +
                resources.getResourceEntryName(id);

        return uriPath;
    }

    public String getCountryCode(Context context) {
        // Only a null or empty cache triggers a lookup, so a found region code is computed once
        // per instance.
        if (TextUtils.isEmpty(mCountryCode)) {
            String number = TextSecurePreferences.getLocalNumber(context);

            try {
                // With a null default region, the stored number parses only in international "+"
                // form; otherwise the exception branch returns the stored country code without
                // caching it.
                Phonenumber.PhoneNumber phoneNumber = mPhoneNumberUtil.parse(number, null);

                mCountryCode = mPhoneNumberUtil.getRegionCodeForNumber(phoneNumber);

                if (TextUtils.isEmpty(mCountryCode)) {
                    // Falls back to the stored country code when the number parses but maps to no
                    // region.
                    mCountryCode = TextSecurePreferences.getLocalCountryCode(context);
                }
            } catch (Exception e) {
                return TextSecurePreferences.getLocalCountryCode(context);
            }
        }

        return mCountryCode;
    }
}
