/*
 * Runs device attestation as a sequence of states saved in preferences, so progress and the last
 * start time persist across instances. startAttestation decides from the stored state and elapsed
 * time whether to begin, and begins by requesting a nonce from the server through a ticketed
 * request. onNonceResult then binds to the attestation service and starts attestation with that
 * nonce, with a receiver registered for the result. handleBlobResult unbinds, then submits the
 * returned blob and nonce for server validation, and onBlobValidated records success or failure.
 * Most failure or finish points send ATTESTATION_DONE with a boolean result to
 * KnoxContainerIntentHandler.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.knox.BlobValidator;
import com.zalrenex.maas360.android.webservices.resources.v10.knox.GetKnoxNonceKey;
import com.sec.enterprise.knox.AttestationConnector;
import com.sec.enterprise.knox.EnterpriseKnoxManager;

public class KnoxAttestationManager extends PendingRetryScheduler implements AttestationListener
{
    private static final String LOG_TAG = KnoxAttestationManager.class.getSimpleName();

    /**
     * Minimum gap, in minutes, between a successful attestation and the next one.
     */
    private final int attestationIntervalMinutes = 15;

    /**
     * Created lazily in bindAndStartAttestation and cleared by unbindAttestationService, so it
     * spans the time between binding and the blob result.
     */
    private AttestationConnector connector;
    private final int bindFlag = Context.BIND_AUTO_CREATE;

    public KnoxAttestationManager()
    {

    }

    @Override
    public void startAttestation()
    {
        AttestationState currentState = getAttestationState();
        Logger3.info(LOG_TAG, "Trying to start attestation process with current state as : "
                + currentState);

        // Boot-relative time including sleep. This value is saved as the attempt's start time and
        // compared later.
        long currentTimeElapse = SystemClock.elapsedRealtime();
        try
        {
            EnterpriseKnoxManager ekm = EnterpriseKnoxManager.getInstance();
            // If no manager instance is returned, the version check is skipped and attestation
            // proceeds.
            if(ekm != null)
            {
                // SDK version 1.0 is treated as unable to attest: a false result is broadcast and
                // the state becomes DEVICE_NOT_SUPPORTED.
                if(ekm.getVersion() == EnterpriseKnoxManager.EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_1_0)
                {
                    broadcastAttestationDone(false);
                    setAttestationState(AttestationState.ATTESTATION_DEVICE_NOT_SUPPORTED,
                            "Device does not support attestation");
                    return;
                }
            }
        }
        catch (Exception e)
        {
            Logger3.error(LOG_TAG,
                    "Error occoured while getting EDK version. Stopping the Attestation with FAIL status");
            broadcastAttestationDone(false);
            setAttestationState(AttestationState.ATTESTATION_FAILED,
                    "Error occoured while getting EDK version");
            return;
        }
        // Conditions to start attestation
        boolean isFreshAttest = currentState.equals(AttestationState.ATTESTATION_GET_NONCE_FAIL)
                || currentState.equals(AttestationState.ATTESTATION_GET_BLOB_FAIL)
                || currentState.equals(AttestationState.ATTESTATION_VALIDATE_BLOB_FAIL)
                || currentState.equals(AttestationState.ATTESTATION_FAILED)
                || currentState.equals(AttestationState.NOT_RELEVANT)
                || currentState.equals(AttestationState.ATTESTATION_DEVICE_NOT_SUPPORTED);
        if(isFreshAttest)
        {
            // The time is saved before the nonce request, so the 15-minute window is measured from
            // the start of the last attempt.
            saveAttestationTime(currentTimeElapse);
            setAttestationState(AttestationState.ATTESTATION_STARTED, "Attestation Started");
            requestNonce();
        }
        else if(currentState.equals(AttestationState.ATTESTATION_SUCCESS))
        {
            long lastUpdatedTime = getLastAttestationTime();
            long elapsedTime = currentTimeElapse - lastUpdatedTime;
            long elapsedMinutes = elapsedTime / (1000 * 60);
            // After a reboot the elapsed clock restarts, so now minus the stored time goes
            // negative and attestation restarts. With stored 3,600,000 ms, now 4,200,000 gives 10
            // minutes, so it does not start. Now 4,560,000 gives 16 minutes, so it starts. Integer
            // division means 14.9 minutes counts as 14.
            boolean isTimeToStart = elapsedTime <= 0 || elapsedMinutes >= attestationIntervalMinutes;
            if(isTimeToStart)
            {
                saveAttestationTime(currentTimeElapse);
                setAttestationState(AttestationState.ATTESTATION_STARTED, "Attestation Started");
                requestNonce();
            }
            else
            {
                // A recent success is reported as true again without contacting the server.
                broadcastAttestationDone(true);
                Logger3.info(LOG_TAG,
                        "Not starting Attestation because last attestation was done less that "
                                + attestationIntervalMinutes + " min ago");
            }
        }
        else
        {
            // No broadcast is sent here; the running attempt will report its own outcome.
            Logger3.info(LOG_TAG,
                    "Not starting Attestation because attestation is in progress :" + currentState);
        }
    }

    public void setAttestationState(AttestationState state, String reason)
    {
        Logger3.info(LOG_TAG, "Changing Attestation state : " + state, "   ", reason);
        // Stored as the enum ordinal, and getAttestationState indexes values() with it, so
        // reordering the enum constants changes what saved values mean.
        DeviceUtils.saveIntPreference("ATTESTATION_STATE", state.ordinal());
        DeviceUtils.saveStringPreference("ATTESTATION_ERROR_TEXT", reason);
    }

    @Override
    public void handleBlobResult(Intent intent)
    {
        Logger3.info(LOG_TAG, "Start BLOB Validation from MDM");
        unbindAttestationService();
        // Result 0 is success, -2 and -3 mean the device is not supported, and every other value
        // is a blob failure. That includes -1, which is the default when the extra is absent.
        int blobResult = intent.getIntExtra("ATTESTATION_GET_BLOB_RESULT", -1);
        if(blobResult == 0)
        {
            // The nonce comes back in the result intent and is sent with the blob to the server
            // validator.
            String nonce = intent.getStringExtra("ATTESTATION_NONCE_KEY");
            final byte[] blob = intent
                    .getByteArrayExtra("ATTESTATION_GET_BLOB_DATA");
            ComponentFactory componentFactory = ContainerContext.getInstance().getReportHandler();
            String billId = ControlApplication.getInstance().getAccountService()
                    .getPreferenceStore().getString("BILLING_ID");

            BlobValidator params = new BlobValidator(blob, nonce);
            params.setBillingId(billId);
            BlobValidator validatorInput = new RequestBuilder<BlobValidator>().build(params);
            setAttestationState(AttestationState.ATTESTATION_VALIDATE_BLOB,
                    "Start Blob Validation");
            // The validation outcome is handled by the BlobValidationTicketHandler subscribed on
            // this ticket.
            final Ticket ticket = componentFactory.getRequestService().submitRequest(validatorInput);
            componentFactory.getTicketManager().subscribe(ticket, new BlobValidationTicketHandler());
        }
        else if(-3 != blobResult
                && -2 != blobResult)
        {
            broadcastAttestationDone(false);
            setAttestationState(AttestationState.ATTESTATION_GET_BLOB_FAIL,
                    "Unable to get BLOB from Attesation Service");
        }
        else
        {
            broadcastAttestationDone(false);
            setAttestationState(AttestationState.ATTESTATION_DEVICE_NOT_SUPPORTED,
                    "Device does not support attestation");
        }
    }

    @Override
    public void onBlobValidated(int result, AttestationFailure failureCode)
    {
        // Only a result of 1 counts as success; any other value marks attestation failed.
        if(result == 1)
        {
            setAttestationState(AttestationState.ATTESTATION_SUCCESS, "Attestation Success");
            broadcastAttestationDone(true);
        }
        else
        {
            setAttestationState(AttestationState.ATTESTATION_FAILED, "Unable to validate BLOB");
            broadcastAttestationDone(false);
        }

    }

    /**
     * Sends the billing id from the account preference store with the request. The server's reply
     * goes to NonceTicketHandler, and any exception while building or submitting the request ends
     * in GET_NONCE_FAIL with a false broadcast.
     */
    private void requestNonce()
    {
        Logger3.info(LOG_TAG, "Start Getting NONCE from MDM");
        try
        {
            ComponentFactory componentFactory = ContainerContext.getInstance().getReportHandler();
            String billId = ControlApplication.getInstance().getAccountService()
                    .getPreferenceStore().getString("BILLING_ID");
            GetKnoxNonceKey object = new GetKnoxNonceKey();
            object.setBillingId(billId);
            GetKnoxNonceKey params = new RequestBuilder<GetKnoxNonceKey>().build(object);
            setAttestationState(AttestationState.ATTESTATION_GET_NONCE, "Getting NONCE from MDM");
            final Ticket ticket = componentFactory.getRequestService().submitRequest(params);
            componentFactory.getTicketManager().subscribe(ticket, new NonceTicketHandler());
        }
        catch (Exception e)
        {
            setAttestationState(AttestationState.ATTESTATION_GET_NONCE_FAIL,
                    "Falied to get nonce from server");
            broadcastAttestationDone(false);
            Logger3.error(LOG_TAG, "Error occured while getting NONCE");
            Logger3.error(LOG_TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * A successful nonce leads straight into binding the attestation service with it.
     */
    @Override
    public void onNonceResult(boolean result, String nonce)
    {
        Logger3.info(LOG_TAG, "Result of get NONCE : " + result);
        if(result)
        {
            setAttestationState(AttestationState.ATTESTATION_GET_NONCE_SUCCESS,
                    "Got Nonce From Server");
            bindAndStartAttestation(nonce);
        }
        else
        {
            setAttestationState(AttestationState.ATTESTATION_GET_NONCE_FAIL,
                    "Falied to get nonce from server");
            broadcastAttestationDone(false);
        }

    }

    @Override
    public AttestationState getAttestationState()
    {
        int primitiveState = DeviceUtils.getIntPreference("ATTESTATION_STATE");
        // A negative stored value maps to NOT_RELEVANT, which startAttestation treats as a fresh
        // start.
        primitiveState = primitiveState < 0 ? AttestationState.NOT_RELEVANT.ordinal()
                : primitiveState;
        AttestationState state = AttestationState.values()[primitiveState];
        return state;
    }

    /**
     * Does nothing when no connector is held. Clearing the field makes the next bind create a new
     * connector.
     */
    private void unbindAttestationService()
    {
        if(connector != null)
        {
            application.unbindService(connector);
            connector = null;
        }
    }

    private void bindAndStartAttestation(String nonce)
    {
        if(this.connector == null)
        {
            this.connector = new AttestationConnector();
        }
        final Intent attestationService = new Intent();
        attestationService
                .setAction("com.sec.enterprise.knox.intent.action.BIND_KNOX_ATTESTATION_SERVICE");
        // The inherited application context is used for the bind. A false return skips straight to
        // GET_BLOB_FAIL.
        boolean isBind = IntentLauncher.bindServiceSafely(application, attestationService,
                connector, bindFlag);

        Logger3.info(LOG_TAG, "Binding to Attestation service result :" + isBind);
        if(isBind)
        {
            KnoxAttestationReceiver registeredReceiver = null;
            try
            {
                // Blocks until the service connects and may throw InterruptedException.
                connector.waitUntilConnected();
                if(connector.getiAttestationService() != null)
                {
                    // The receiver is registered before the service is asked to attest, so its
                    // result broadcast has somewhere to go. registeredReceiver is set only after
                    // registration, so the catch blocks unregister only what was actually
                    // registered.
                    KnoxAttestationReceiver receiver = new KnoxAttestationReceiver(nonce);
                    ControlApplication.getInstance().registerReceiver(receiver,
                            new IntentFilter("com.sec.enterprise.knox.intent.action.KNOX_ATTESTATION_RESULT"));
                    registeredReceiver = receiver;
                    setAttestationState(AttestationState.ATTESTATION_GET_BLOB, "Getting BLOB");
                    // The attestation result arrives as a KNOX_ATTESTATION_RESULT broadcast to the
                    // receiver registered above.
                    connector.getiAttestationService().startAttestation_nonce(nonce);
                }
                else
                {
                    unbindAttestationService();
                    broadcastAttestationDone(false);
                    setAttestationState(AttestationState.ATTESTATION_GET_BLOB_FAIL,
                            "Unable to get the IAttestation Service");
                }
            }
            catch (RemoteException e)
            {
                Logger3.error(LOG_TAG,
                        "Error occured while Connecting/Calling the IAttestation Service");
                Logger3.error(LOG_TAG, Log.getStackTraceString(e));
                if(registeredReceiver != null)
                {
                    ControlApplication.getInstance().unregisterReceiver(registeredReceiver);
                }
                unbindAttestationService();
                broadcastAttestationDone(false);
                setAttestationState(AttestationState.ATTESTATION_GET_BLOB_FAIL,
                        "Error occured while Connecting/Calling the IAttestation Service");
            }
            catch (SecurityException e)
            {
                Logger3.error(LOG_TAG, e, "Attestation SecurityException: ");
                if(registeredReceiver != null)
                {
                    ControlApplication.getInstance().unregisterReceiver(registeredReceiver);
                }
                unbindAttestationService();
                broadcastAttestationDone(false);
                setAttestationState(AttestationState.ATTESTATION_GET_BLOB_FAIL,
                        "Error occured while Connecting/Calling the IAttestation Service");
            }
            catch (InterruptedException e)
            {
                Logger3.error(LOG_TAG, e, "Attestation SecurityException: ");
                broadcastAttestationDone(false);
                setAttestationState(AttestationState.ATTESTATION_GET_BLOB_FAIL,
                        "Error occured while Connecting/Calling the IAttestation Service");
            }

        }
        else
        {
            Logger3.info(LOG_TAG, "Unable to bind to Attestation service.");
            broadcastAttestationDone(false);
            setAttestationState(AttestationState.ATTESTATION_GET_BLOB_FAIL,
                    "Unable to bind to attestation service");
        }
    }

    private void saveAttestationTime(long currentTime)
    {
        Logger3.info(LOG_TAG, "Updating attestation time " + currentTime);
        // Saved as a string. getLastAttestationTime parses it back and returns 0 when it is empty.
        DeviceUtils.saveStringPreference("ATTESTATION_LAST_ELAPSE_TIME",
                String.valueOf(currentTime));
    }

    private long getLastAttestationTime()
    {
        String lastTimeString = DeviceUtils
                .getStringPreference("ATTESTATION_LAST_ELAPSE_TIME");
        // With no saved time, 0 is returned, so the elapsed time equals time since boot. That
        // starts attestation once the device has been up for at least 15 minutes.
        return (!TextUtils.isEmpty(lastTimeString) && lastTimeString.length() > 0) ? Long
                .valueOf(lastTimeString) : 0;
    }

    private void broadcastAttestationDone(boolean result)
    {
        // Sent with an explicit component, so only KnoxContainerIntentHandler receives it, started
        // as a service with the boolean in ATTESTATION_RESULT.
        Intent attestationIntent = new Intent("ATTESTATION_DONE");
        attestationIntent.setComponent(new ComponentName(ControlApplication.getInstance(),
                KnoxContainerIntentHandler.class));
        attestationIntent.putExtra("ATTESTATION_RESULT", result);
        IntentLauncher.startServiceSafely(ControlApplication.getInstance(), attestationIntent);
    }

}
