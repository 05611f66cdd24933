/*
 * Sends Google Analytics hits through a caller-supplied Tracker: a launch event, screen views, and
 * SMS/MMS send or receive events. The four message methods first ask GaEventLimitUtil, keyed by
 * their action name, whether sending is limited, and return silently when it is. The launch and
 * screen view methods have no such check. Each method wraps building and sending the hit in a try
 * block that prints and swallows any Exception. The message methods share one category and build
 * their label from the SIM count and the success flag.
 */
package com.selrorex.onemms.util.tracker;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.util.GaEventLimitUtil;

/**
 * Class of send app data by Google Analytics
 */
public abstract class TrackerHelper {

    private static final String LAUNCH_CATEGORY = "launch";
	/**
	 * The version number goes in the label and the SIM serial in custom dimension slot 1, so both
	 * must be passed per call.
	 */
	public static void sendLaunch(Tracker tracker, String versionNumber, String simSerialNumber){
        try {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(LAUNCH_CATEGORY)
                    .setAction("launch")
                    .setLabel(versionNumber)
                    .setCustomDimension(1, simSerialNumber)
                    .build());
        }catch (Exception e){
            e.printStackTrace();
        }
	}
	
	
	//layer label consist of the sim count and success status.
//    0 no sim || failed
//    1 sim success
//    1 sim failed
//    2 dualsim success
//    2 dualsim failed
    private static final String SEND_RECV_CATEGORY = "send_recv";
    /**
     * Each name is both the GA event action and the key passed to the send limiter, so renaming
     * one changes both the reported action and the limit bucket it counts against.
     */
    private static final String SEND_SMS_LABEL     = "send_sms";
    private static final String RECV_SMS_LABEL     = "recv_sms";
    private static final String SEND_MMS_LABEL     = "send_mms";
    private static final String RECV_MMS_LABEL     = "recv_mms";

    public static void sendSentSms(Tracker tracker, boolean success, int simNumber){
        // The limit check runs before the try, so a limited event builds no hit at all.
        if( isLimitSend(SEND_SMS_LABEL)){
            return;
        }
        try{
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(SEND_RECV_CATEGORY)
                    .setAction(SEND_SMS_LABEL)
                    .setLabel(getSendRecvLabel(success, simNumber))
                    .build());
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void sendRecvSms(Tracker tracker, boolean success, int simNumber){
        if( isLimitSend(RECV_SMS_LABEL)){
            return;
        }
        try{
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(SEND_RECV_CATEGORY)
                    .setAction(RECV_SMS_LABEL)
                    .setLabel(getSendRecvLabel(success, simNumber))
                    .build());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void sendSentMms(Tracker tracker, boolean success, int simNumber){
        if( isLimitSend(SEND_MMS_LABEL)){
            return;
        }
        try{
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(SEND_RECV_CATEGORY)
                    .setAction(SEND_MMS_LABEL)
                    .setLabel(getSendRecvLabel(success, simNumber))
                    .build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendRecvMms(Tracker tracker, boolean success, int simNumber){
        if( isLimitSend(RECV_MMS_LABEL)){
            return;
        }
        try{
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(SEND_RECV_CATEGORY)
                    .setAction(RECV_MMS_LABEL)
                    .setLabel(getSendRecvLabel(success, simNumber))
                    .build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the SIM count to a label: 0 always gives "nosim failure", even when success is true; 1
     * with success false gives "sim failure"; 2 with success true gives "dualsim success". Any
     * other count, such as 3 or -1, falls to default and returns the empty string.
     */
    private static String getSendRecvLabel(boolean success, int simNumber){
        String label = "";
        switch (simNumber){
            case 0:
                label = "nosim failure";
                break;
            case 1:
                label = success ? "sim success" : "sim failure";
                break;
            case 2:
                label = success ? "dualsim success" : "dualsim failure";
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Control the GA send times
     */
    private static boolean isLimitSend(String action){
        // A true result means the caller skips sending; the limiter is given the application
        // context.
        return GaEventLimitUtil.getInstance().isLimitGaEventSend(BugleApplication.getAppContext(), action);
    }

	public static void sendScreenView(Tracker tracker, String screenName){
        try {
            // The screen view hit built next carries no name of its own, so the name is set on the
            // tracker first and stays set for later hits on that tracker.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            e.printStackTrace();
        }
	}
}
