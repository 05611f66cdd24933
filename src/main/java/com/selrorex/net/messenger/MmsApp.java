/*
 * Application entry point that starts crash reporting and assigns inherited flags and a source id
 * before super.onCreate(). It then connects ObjectManager's network messaging to this app's
 * database, content provider, thread lookup and activity classes, and applies a default theme if
 * none was chosen. attachBaseContext installs MultiDex before any of this runs.
 */
package com.selrorex.net.messenger;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.datamodel.DatabaseHelper;
import com.selrorex.onemms.datamodel.MessagingContentProvider;
import com.selrorex.onemms.sms.MmsUtils;
import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.ui.conversation.ConversationActivity;
import com.selrorex.onemms.ui.conversation.ConversationPopupActivity;
import com.selrorex.onemms.ui.conversationlist.ConversationListActivity;
import com.selrorex.onemms.ui.conversationlist.ShareIntentActivity;
import com.lantavel.common.hev.data.EmojiThemeManager;
import com.lantavel.common.hev.data.Ios9EmojiArrayData;
import com.network.message.ObjectManager;
import com.network.message.database.DatabaseFactory;
import com.network.message.util.NetworkMessageEventUtil;
import com.network.message.util.TextSecurePreferences;

import io.fabric.sdk.android.Fabric;

public class MmsApp extends BugleApplication {

    @Override
    public void onCreate() {
        // Crash reporting starts before the rest of setup, so failures later in onCreate can be
        // captured.
        Fabric.with(this, new Crashlytics());

        NEED_RESET_DB = false;
        SETTING_CONV_LIST_ADS_DEFAULT = true;
        mComposeSlowOptFlag = false;
        mOneMessage7Project = true;
        setSourceId("onemessage7_flat");
        EmojiThemeManager.setmClassEmojiArrayData(Ios9EmojiArrayData.class, BugleApplication.time);

        // Every inherited field above is assigned before the base class's onCreate runs.
        super.onCreate();

        initMessenger();

        // A theme is applied only when none was set, so an existing choice is kept.
        if (!ThemeManager.get().hasSetTheme()) {
            ThemeManager.get().applyTheme("whiteflat_com.selrorex.net.messenger");
        }
    }

    private void initMessenger() {
        // ObjectManager writes to the same writable database that DatabaseHelper gives the rest of
        // the app.
        ObjectManager.getInstance().setSQLiteDatabase(DatabaseHelper.getInstance(this).getWritableDatabase());
        // Network message updates notify observers of both message and part changes for the
        // conversation. Thread ids come from MmsUtils, which may create the thread for the
        // address.
        ObjectManager.getInstance().setNetworkMessageListener(new ObjectManager.NetworkMessageListener() {

            @Override
            public void onUpdateView(String conversationIdStr) {
                MessagingContentProvider.notifyMessagesChanged(conversationIdStr);
                MessagingContentProvider.notifyPartsChanged();
            }

            @Override
            public Long getSmsThreadId(Context context, String address) {
                return MmsUtils.getOrCreateSmsThreadId(context, address);
            }
        });

        // init runs only after the database and listener above are in place.
        ObjectManager.getInstance().init(this);
        ObjectManager.getInstance().setConversationListActivityClass(ConversationListActivity.class);
        ObjectManager.getInstance().setConversationActivityClass(ConversationActivity.class);
        ObjectManager.getInstance().setConversationPopupActivityClass(ConversationPopupActivity.class);
        ObjectManager.getInstance().setShareActivityClass(ShareIntentActivity.class);

        // Registration and friend-count events are sent only once the user is push-registered.
        if (TextSecurePreferences.isPushRegistered(this)) {
            NetworkMessageEventUtil.activeRegisterUserEvent(this);
            haveNetworkMessageFriendEvent();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    private void haveNetworkMessageFriendEvent() {
        try {
            NetworkMessageEventUtil.haveNetworkMessageFriendEvent(this, DatabaseFactory.getRecipientDatabase(this).getRegisteredCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
