/*
 * Fits the account preferences, the request service and a system notification to the PrefsStore
 * contract used for container authentication. Preference methods forward to the account preference
 * store. Ticket methods build MixedAuth or ResetPassword requests and return the service's Ticket
 * for the submitted request. init posts an ongoing notification whose tap launches the intent from
 * buildIntent, and several getters map to the billing id, the username, the stored email address
 * and the domain.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.device.ResetPassword;

public class ContainerAuthService implements PrefsStore {
    /**
     * Used only as the log tag.
     */
    private final String serviceName = "ContainerAuthService";

    @Override
    public void putString(String key, String value) {
        ControlApplication.getInstance().getAccountService().getPreferences().updateString(key, value);
    }

    @Override
    public String getString(String key) {
        return ControlApplication.getInstance().getAccountService()
                .getPreferences().getString(key);
    }

    @Override
    public int getInt(String key) {
        return ControlApplication.getInstance().getAccountService()
                .getPreferences().getInt(key);
    }

    /**
     * Returns the stored boolean for key, defaulting to false, rather than testing whether the key
     * exists, so a key holding false reports false.
     */
    @Override
    public boolean contains(String key) {
        return ControlApplication.getInstance().getAccountService()
                .getPreferences().getBoolean(key, false);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        ControlApplication.getInstance().getAccountService().getPreferences().updateBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        ControlApplication.getInstance().getAccountService().getPreferences().putInt(key, value);
    }

    @Override
    public void remove(String key) {
        ControlApplication.getInstance().getAccountService().getPreferences().removeKey(key);
    }

    @Override
    public Ticket fetchTicket(String ws_name) {

        RequestBuilder<MixedAuth> requestBuilder = new RequestBuilder<MixedAuth>();
        MixedAuth abstractMixedAuth = requestBuilder.createDefaultMixedAuth(ws_name);
        return ContainerContext.getInstance().getReportHandler().getRequestService()
                .submitRequest(abstractMixedAuth);

    }

    @Override
    public Ticket createTicket(String authToken, String host, String orgKey) {
        RequestBuilder<MixedAuth> requestBuilder = new RequestBuilder<MixedAuth>();
        MixedAuth mixedAuth = requestBuilder.createMixedAuth(authToken, host, orgKey);
        return ContainerContext.getInstance().getReportHandler().getRequestService()
                .submitRequest(mixedAuth);

    }

    @Override
    public boolean isSet() {
        // True only when the stored AuthType equals AD, ignoring case.
        String authType = ControlApplication.getInstance().getAccountService().getPreferences().getString("AuthType");
        return authType.equalsIgnoreCase("AD");
    }

    @Override
    public Ticket createTicket() {
        String billingId = ControlApplication.getInstance().getAccountService().getPreferences()
                .getString("BILLING_ID");
        String userName = DeviceUtils.getUsername();
        // Filling command object
        ResetPassword resetPassword = new ResetPassword();
        resetPassword.setBillingId(billingId);
        resetPassword.setUserName(userName);

        ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
        ResetPassword requestObject = (ResetPassword) reportHandler.createConverter().build(resetPassword);
        return reportHandler.getRequestService().submitRequest(requestObject);
    }

    @Override
    public String getSessionId() {

        return DeviceUtils.getUsername();
    }

    @Override
    public String getToken() {
        return getString("BILLING_ID");
    }

    @Override
    public String getDeviceId() {
        return ControlApplication.getInstance().getAccountService()
                .getPreferences().getString("EmailAddress");
    }

    @Override
    public String getUserId() {
        return DeviceUtils.getDomain();
    }

    @Override
    public boolean isReady() {
        return ControlApplication.getInstance().getStatusService().isReady();
    }

    @Override
    public void putLong(String key, long value) {
        ControlApplication.getInstance().getAccountService().getPreferences().putLong(key, value);
    }

    @Override
    public long getLong(String key) {
        // Mapping the not-found sentinel to 0 means a missing key and a stored 0 read the same.
        long longValue = ControlApplication.getInstance().getAccountService()
                .getPreferences().getLong(key);
        // -1111111111 is returned when no value is stored
        return (longValue == -1111111111L) ? 0L : longValue;
    }

    @Override
    public void init(Context context) {
        Logger3.info(serviceName, "Show notification to enter PIN for unlocking container.");

        // Building the pending intent calls buildIntent, so the session is cleared now, when the
        // notification is posted, not when it is tapped. FLAG_CANCEL_CURRENT is requested so a tap
        // uses the extras just built.
        PendingIntent pendingIntent = PendingIntentFactory2.create(context,
                36, buildIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);

        String tickerText = context.getString(StringResources4.authenticate_to_continue);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        BitmapDrawable maas_notify = (BitmapDrawable) context.getResources().getDrawable(
                DrawableResources2.maas_notify);
        Bitmap largeIconImage = maas_notify.getBitmap();

        // Constructing BigTextStyle with the builder attaches the style to it. The chained setters
        // make a high-priority, ongoing notification that the user cannot swipe away.
        NotificationCompat.BigTextStyle notificationBuilderWrapper = new NotificationCompat.BigTextStyle(notificationBuilder
                .setContentTitle(context.getString(StringResources4.notification_title_on_pin_cache_expiry))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(DrawableResources2.maas_notify_small)
                        .setLargeIcon(largeIconImage).setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(tickerText).setOngoing(true));
        Notification notification = notificationBuilder.setTicker(tickerText).build();

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.notify(mNotificationManager, "MDM",
                36, notification);
    }    

    @Override
    public Intent buildIntent(Context context) {
        ContainerAuthManager.clearSession(1000L);

        Intent intent = ContainerAuthManager.createAuthIntent(context);

        // The auth intent carries a follow-up intent for ControlAgentIntentHandler with action
        // INITIALIZE_APP_AFTER_PIN_SET, plus a launch mode of SERVICE, for the receiver of the
        // auth intent to act on.
        Intent afterAuthIntent = new Intent(context, ControlAgentIntentHandler.class);
        afterAuthIntent.setAction("INITIALIZE_APP_AFTER_PIN_SET");
        intent.putExtra("targetIntent", afterAuthIntent);
        intent.putExtra("targetLaunchMode",
                LaunchMode.SERVICE.toString());
        // setFlags replaces any flags already on the intent. FLAG_ACTIVITY_NEW_TASK allows
        // launching from a non-activity context, and the second flag keeps the screen out of
        // recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        return intent;
    }

}
