/*
 * Keeps one MQTT client connected to a broker over TLS, authenticated with the device certificate
 * and private key, and subscribed to a per-device topic. connect() reads the broker URL, client id
 * and topic from the account preferences, builds the socket factory, then connects and subscribes.
 * When a connect fails or the link drops, a single pending retry is scheduled with a growing
 * delay. Each incoming message may start a rules refresh or a certificate push action, then forces
 * a heartbeat. After a reconnect, messages that arrive close together are reduced to the first
 * one.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RulesIntentHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttConnectionManager implements MqttCallback {
	private static final String logTag = MqttConnectionManager.class.getSimpleName();
	/**
	 * Created lazily by getInstance. The application passed by the first caller is kept for the
	 * life of the process.
	 */
	private static MqttConnectionManager instance = null;

	/**
	 * Exponent for the reconnect delay in scheduleReconnect. It is reset by a successful subscribe
	 * and by disconnect().
	 */
	private int retryCount = 0;
	/**
	 * Set only by connectionLost. Nothing in this class sets it back to false, so the
	 * post-reconnect message filter stays active from the first drop onward.
	 */
	private boolean reconnecting = false;
	/**
	 * Stamped at the end of connect() only while reconnecting. It is the start of the 30-second
	 * window checked in messageArrived.
	 */
	private long lastConnectTimeMillis = 0L;
	//Only process the first message quickly after reconnect
	private boolean messageGuard = false;

	private MqttClient mqttClient;
	private String brokerUrl;
	private String clientId;
	private String billingId;
	private String deviceIdentifier;
	private String subscriptionTopic;
	private MqttConnectOptions connectOptions;
	private ControlApplication application;

	private MqttConnectionManager(ControlApplication controlApplication){
		application = controlApplication;
	}


	/**
	 * The lock makes the null check and the creation one step, so two threads cannot build two
	 * instances. Later calls ignore their argument.
	 */
	public static MqttConnectionManager getInstance(final ControlApplication controlApplication){
		synchronized(MqttConnectionManager.class){
			if(instance == null){
				instance = new MqttConnectionManager(controlApplication);
			}
		}
		return instance;
	}
	
	/**
	 * Disconnect the MQTT Client and clear all client resources.
	 */
	public void disconnect(){
		// Unsubscribe and disconnect only run when a live client exists. The field reset below
		// runs even if they throw.
		if(mqttClient != null && mqttClient.isConnected()){
			try{
				mqttClient.unsubscribe(subscriptionTopic);
				Logger3.info(logTag, "MaaSMqttClient unsubscribed from ", subscriptionTopic);
				mqttClient.disconnect();
				Logger3.info(logTag, "MaaSMqttClient disconnected");

			} catch(MqttException e){
				Logger3.warn(logTag, e, "Exception while trying to unsubscribe and disconnect");
			}
		}
		// mqttClient and subscriptionTopic keep their values here. connect() reloads the
		// parameters anyway and closes any old client before building a new one.
		this.brokerUrl = null;
		this.deviceIdentifier = null;
		this.billingId = null;
		this.clientId = null;
		retryCount = 0;
		lastConnectTimeMillis = 0L;
		messageGuard = false;
		if(application != null){
			// Clearing the stored retry entry means the next scheduleReconnect is not blocked by a
			// retry from before the disconnect.
			application.getProfileRepository().removePendingIntent("com.zalrenex.maas360.control.pushNotification.mqtt.establishConnection");
		}
	}

	private void loadConnectionParams(){
		PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
		brokerUrl = preferenceStore.getString("pushNotification.mqtt.brokerUrl");
		deviceIdentifier = preferenceStore.getString("CertDeviceIdentifier");
		billingId = preferenceStore.getString("BILLING_ID");
		// The identifier is trimmed before it is put into the topic, so stray whitespace stored
		// with it cannot change the topic string.
		deviceIdentifier = deviceIdentifier.trim();
		String mqttSubscriptionBasePath = preferenceStore.getString("mqttSubscriptionBasePath");
		clientId = preferenceStore.getString("CSN");
		// The slash check avoids a doubled separator. Base "a/b/" or "a/b" with billing "B1" and
		// device "D9" both give "a/b/B1/D9".
		if(mqttSubscriptionBasePath.endsWith("/")){
			subscriptionTopic = mqttSubscriptionBasePath + billingId + "/" + deviceIdentifier;
		} else {
			subscriptionTopic = mqttSubscriptionBasePath + "/" + billingId + "/" + deviceIdentifier;
		}
		Logger3.info(logTag, "MQTT Connection Param: BrokerUrl: " + brokerUrl + ", billingId: " + billingId + ", clientId: " + clientId +
				", deviceIdentifier: " + deviceIdentifier + ", subscriptionTopic: " + subscriptionTopic);
	}
	
	/**
	 * Entry point to connect and subscribe  
	 */
	public void connect(){
		// This runs outside the try below, so anything it throws goes to connect's caller and does
		// not schedule a retry.
		loadConnectionParams();
		// The stored retry entry is dropped before the attempt, so a failure below can schedule a
		// new one.
		application.getProfileRepository().removePendingIntent("com.zalrenex.maas360.control.pushNotification.mqtt.establishConnection");
		if(mqttClient != null && mqttClient.isConnected()) {
			Logger3.debug(logTag, "Already connected. So do not attempt to connect again");
			return;
		}
		try {
			if(mqttClient != null){
				try{
					// An old client that is not connected is closed before it is replaced.
					// Failures here are only logged, and the new client is still built.
					mqttClient.close();
				} catch(MqttException e){
					Logger3.debug(logTag, e, "Exception while closing previous client");
				}
			}
			String tmpDir = application.getFilesDir().getAbsolutePath();
			MqttDefaultFilePersistence persistenceDataStore = new MqttDefaultFilePersistence(tmpDir);
			connectOptions = new MqttConnectOptions();
			// A persistent session plus file persistence in the app files directory lets the
			// broker and client keep subscription and QoS state across reconnects.
			connectOptions.setCleanSession(false);
			connectOptions.setKeepAliveInterval(100);
			// createSocketFactory throws SocketException when the certificate or key is missing.
			// The catch below turns that into a scheduled retry, not a crash.
			connectOptions.setSocketFactory(createSocketFactory());

			mqttClient = new MqttClient(brokerUrl, clientId, persistenceDataStore);
			mqttClient.setCallback(this);

			mqttClient.connect(connectOptions);
			Logger3.info(logTag, "Connection completed. Attempting to subscribe for ", subscriptionTopic);
			// QoS 2 asks the broker for exactly-once delivery on the device topic.
			mqttClient.subscribe(subscriptionTopic, 2);
			Logger3.info(logTag, "Subscription completed");
			retryCount = 0;
			String regStatus = application.getAccountService().getPreferenceStore().getString("pushNotification.mqtt.registrationStatus");
			// The first successful subscribe while registration is PENDING marks it COMPLETE,
			// records MQTT as the notification channel, and tells RegistrationIntentHandler. Later
			// connects skip this block.
			if("PENDING".equalsIgnoreCase(regStatus)){
				PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
				preferenceStore.updateString("pushNotification.mqtt.registrationStatus","COMPLETE");
				preferenceStore.updateString("DeviceNotificationId","MQTT");
				Intent mqttRegistrationCompleteIntent = new Intent(application, RegistrationIntentHandler.class);
				mqttRegistrationCompleteIntent.setAction("com.zalrenex.maas360.pushNotification.mqtt.RegistrationComplete");
				IntentLauncher.startServiceSafely(application,mqttRegistrationCompleteIntent);
			}
		} catch (Exception e) {
			Logger3.debug(logTag, e, "Exception while trying to connect.");
			//Re-attempt after some time
			scheduleReconnect();
			
		}
		
		// This runs whether the attempt succeeded or failed, so the message window in
		// messageArrived starts at the latest attempt.
		if(reconnecting){
			lastConnectTimeMillis = System.currentTimeMillis();
		}

	}

	//****************************************************************
	//Implementation of MqttCallback
	//****************************************************************/
	/**
	 * Callback while MQTT client loses connection. 
	 */
	@Override
	public void connectionLost(Throwable cause) {
		// Clearing the guard lets the first message after the next connect through.
		reconnecting = true;
		messageGuard = false;
		scheduleReconnect();
	}

	/**
	 * Callback once MQTT client sends published msg to gateway server
	 * */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		Logger3.debug(logTag, "This line should never be executed. Agent does not publish any message.");
	}
	
	/**
	 * Callback once MQTT client receives the msg published on gateway server
	 * */
	@Override
	public void messageArrived(String s, MqttMessage mqttMessage) {
		Logger3.info(logTag, "Message Arrived on MQTT handler : " ,  mqttMessage.toString());
		String mqttMessageStr = "";
		if(mqttMessage != null) {
			mqttMessageStr = new String(mqttMessage.getPayload());
			Logger3.info(logTag, "MQTT Message: ", mqttMessageStr);
		}

		//after a reconnect, evaluate only first message in a immediate sequence
		long timeDiff = System.currentTimeMillis() - lastConnectTimeMillis;
		// Example: if the last attempt ended at T, a message at T+5s is handled and sets the
		// guard. One at T+10s is dropped, and one at T+40s is handled again.
		if(reconnecting){
			if(timeDiff < (30 * 1000) && messageGuard){
				Logger3.info(logTag, "Do not process subsequent message in less than 30 seconds after reconnect");
				return;
			} else {
				messageGuard = true;
			}
		}

		//Launch intents based on message contents
		if(mqttMessageStr.contains("rules")){
			Logger3.info(logTag, "MQTT: Rule status of the device has changed");
			Intent ruleRefreshIntent = new Intent(ControlApplication.getInstance().getApplicationContext(), RulesIntentHandler.class);
			ruleRefreshIntent.setAction("GET_RULES_OOC_INFORMATION");
			ControlApplication.getInstance().startService(ruleRefreshIntent);
		} else if(mqttMessageStr.contains("type")){
			try {
				JSONObject rootObj = new JSONObject(mqttMessageStr);
				// getJSONObject throws JSONException when there is no "CERT" object. That is
				// logged, and the heartbeat below still runs.
				String mqttJsonString = rootObj.getJSONObject("CERT").toString();
				if (!TextUtils.isEmpty(mqttJsonString)) {
					Logger3.info(logTag, "MQTT: Type CERT message : ", mqttJsonString);
					Intent pushNotificationIntent = new Intent();
					pushNotificationIntent.setAction("RECEIVED_PUSH_NOTIFICATION_INTENT");
					pushNotificationIntent.setClass(ControlApplication.getInstance().getApplicationContext(),
							ActionIntentHandler.class);
					pushNotificationIntent.putExtra("CERT",mqttJsonString);
					pushNotificationIntent.putExtra("PUSH_NOTIFICATION_TYPE","TYPE_MQTT");
					IntentLauncher.startServiceSafely(ControlApplication.getInstance(),pushNotificationIntent);
				}
			}catch (JSONException e){
				Logger3.error(logTag,"JSON EXCEPTION IN MQTT JSON PARSING");
			}
			catch (Exception e){
				Logger3.error(logTag,"EXCEPTION IN MQTT JSON PARSING");
			}
		}

		// Every message that passes the reconnect filter forces a heartbeat, even one that matched
		// neither branch.
		Intent forceHeartbeatIntent = new Intent(application,HeartbeatIntentHandler.class);
		forceHeartbeatIntent.setAction("FORCE_HEARTBEAT_INTENT");
		IntentLauncher.startServiceSafely(application , forceHeartbeatIntent);

	}


	private SSLSocketFactory createSocketFactory () throws SocketException {
		Logger3.info(logTag, "Creating Secure Socket Factory with device cert in keystore");
		try{
			// The stored certificate is Base64 text. It is decoded and parsed as X.509 with the
			// "BC" provider.
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
			PreferenceStore2 accPreferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
			String devicePublicCert = accPreferenceStore.getString("DevicePublicCert");
			if(TextUtils.isEmpty(devicePublicCert)){
				throw new SocketException("Device Cert not available. Postpone connection.");
			}

			PrivateKey privateKey = application.getBackupService().getPrivateKey();
			if(privateKey == null) {
				throw new SocketException("Private Key not available. Postpone connection.");
			}

			InputStream serverCertInputStream = new ByteArrayInputStream(Base64Codec.decode(devicePublicCert.getBytes()));
			Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(serverCertInputStream);
			X509Certificate[] X509ServerCerts = new X509Certificate[1];
			X509ServerCerts[0] = (X509Certificate)certificate;

			// Create a KeyStore holding the device key and certificate
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, "password".toCharArray());
            keyStore.setKeyEntry("devicecert", privateKey, "password".toCharArray(), X509ServerCerts);

			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
			keyManagerFactory.init(keyStore,"password".toCharArray());
			KeyManager[] keyManagerArray = keyManagerFactory.getKeyManagers();

			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null trust managers make the context use the platform's default trust store to check
			// the broker's certificate.
			sslContext.init(keyManagerArray, null, null);

			// This also replaces the process-wide default SSLContext, not just the socket factory
			// given to this client.
			SSLContext.setDefault(sslContext);
			return sslContext.getSocketFactory();
		}catch (KeyManagementException e){
			Logger3.debug(logTag, e, "KeyManagementException while creating SSLSocketFactory");
			throw new SocketException("KeyManagementException while creating SSLSocketFactory");
		}catch (NoSuchAlgorithmException e){
			Logger3.debug(logTag, e, "NoSuchAlgorithmException while creating SSLSocketFactory");
			throw new SocketException("NoSuchAlgorithmException while creating SSLSocketFactory");
		}catch (CertificateException e){
			Logger3.debug(logTag, e, "CertificateException while creating SSLSocketFactory");
			throw new SocketException("CertificateException while creating SSLSocketFactory");
		}catch (KeyStoreException e){
			Logger3.debug(logTag, e, "KeyStoreException while creating SSLSocketFactory");
			throw new SocketException("KeyStoreException while creating SSLSocketFactory");
		}catch (UnrecoverableKeyException e){
			Logger3.debug(logTag, e, "UnrecoverableKeyException while creating SSLSocketFactory");
			throw new SocketException("UnrecoverableKeyException while creating SSLSocketFactory");
		}catch (NoSuchProviderException e){
			Logger3.debug(logTag, e, "NoSuchProviderException while creating SSLSocketFactory");
			throw new SocketException("NoSuchProviderException while creating SSLSocketFactory");
		}catch (IOException e){
			Logger3.debug(logTag, e, "IOException while creating SSLSocketFactory");
			throw new SocketException("IOException while creating SSLSocketFactory");
		}
	}
	
	private void scheduleReconnect(){
		// At most one retry can be pending. While the repository still holds the entry, further
		// failures and drops add nothing.
		PendingIntent pendingIntent = application.getProfileRepository().getPendingIntent("com.zalrenex.maas360.control.pushNotification.mqtt.establishConnection");
		if(pendingIntent!= null) {
			Logger3.debug(logTag, "Not scheduling as already another request pending");
			return;
		}
		// Backoff doubles per failed attempt: retryCount 0 waits 60,000 ms, 3 waits 8 minutes, and
		// any count above 5 waits a flat 32 minutes. retryCount returns to 0 only after a
		// successful subscribe or disconnect().
		long retryAfterInMillis = (long) Math.pow(2, retryCount)*60*1000;
		// retryCount 5 already gives 2^5 minutes, so the cap equals the last doubled value and the
		// delay stops growing after that.
		if(retryCount>5) {
			// max time is 32 minutes
			retryAfterInMillis = 32 * 60 * 1000;
		}

		//For int behind Integer.MAX_VALUE we reset
		retryCount++;
		if(retryCount == Integer.MAX_VALUE){
			retryCount = 0;
		}
		// The logged number is the count after the increment, so the first scheduled retry logs 1.
		Logger3.info(logTag, "Scheduling retry for " + retryCount);
		pendingIntent = IntentLauncher.scheduleActionWithoutExtras(application, retryAfterInMillis,
				"com.zalrenex.maas360.control.pushNotification.mqtt.establishConnection", ControlAgentIntentHandler.class);
		application.getProfileRepository().putPendingIntent("com.zalrenex.maas360.control.pushNotification.mqtt.establishConnection", pendingIntent);
	}
	
}
