package com.cisco.anyconnect.vpn.android.service.helpers.uri;

import android.content.Context;
import android.content.DialogInterface;

import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import com.cisco.anyconnect.vpn.android.R;

public class CustomTrustManager implements X509TrustManager
{
   private static final String ENTITY_NAME = "TrustManager";

   // Members needed to ask the user to trust or not trust the server certificate.
   private Context mContext;
   private IImportOperationCB mCallback;
   final Object mTrustPromptLock = new Object();
   boolean mCertTrusted = false;
   boolean mTrustDecided = false;
   X509Certificate mPromptServerCert;
   X509Certificate mLastTrustedServerCert;
   private DialogInterface.OnClickListener positiveResponseHandler =
         new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               dialog.cancel();
               synchronized(mTrustPromptLock)
               {
                  mLastTrustedServerCert = mPromptServerCert;
                  mCertTrusted = true;
                  mTrustDecided = true;
                  mTrustPromptLock.notifyAll();;
               }
            }
         };
   private DialogInterface.OnClickListener negativeResponseHandler =
         new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               dialog.cancel();
               synchronized(mTrustPromptLock)
               {
                  mCertTrusted = false;
                  mTrustDecided = true;
                  mTrustPromptLock.notifyAll();
               }
            }
         };

   public CustomTrustManager(Context context, IImportOperationCB callback)
   {
      if(context == null || callback == null)
      {
         throw new IllegalArgumentException("Unexpected null args passed to CustomTrustManager");
      }
      mContext = context;
      mCallback = callback;
   }

   /**
    * Checks the client certificate chain against the system trust managers.
    */
   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType)
         throws CertificateException
   {
      AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
            "unexpected CustomTrustManager.checkClientTrusted call.");

      TrustManager[] systemTrustManagers = getSystemTrustManagers();
      if(systemTrustManagers == null)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "null systemtrustmanagers");
         throw new CertificateException("could not get the trustmanagers required to validate cert");
      }
      else
      {
         if(!isCertTrusted(systemTrustManagers, chain, authType, false))
         {
            throw new CertificateException();
         }
      }
   }

   /**
    * Checks the server certificate chain against the system trust managers, and asks the user
    * whether to trust it if the system does not.
    */
   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType)
         throws CertificateException
   {
      if(chain == null || chain.length == 0)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null/empty chain");
         throw new CertificateException("Server certificate chain is null or empty.");
      }

      if(chain[0].equals(mLastTrustedServerCert))
         return;

      // Check with system trust managers if the certificate is considered trusted on the device
      TrustManager[] systemTrustManagers = getSystemTrustManagers();
      if(systemTrustManagers != null)
      {
         if(isCertTrusted(systemTrustManagers, chain, authType, true))
            return;
      }

      AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
            "Server certificate not trusted by system trust manager.");

      mPromptServerCert = chain[0];
      mTrustDecided = false;
      // Ask user whether to trust the certificate
      mCallback.ImportAlertCB(mContext.getString(R.string.ssl_cert_verify_fail_prompt),
         positiveResponseHandler, negativeResponseHandler);
      while(true)
      {
         // Wait for users decision
         try
         {
            synchronized(mTrustPromptLock)
            {
               while(!mTrustDecided)
                  mTrustPromptLock.wait();
            }
         }
         catch (InterruptedException e)
         {
            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
                  "Wait for on user to trust cert has been interrupted", e);
            continue;
         }
         if(!mCertTrusted)
         {
            throw new CertificateException("Certificate trust prompt not accepted.");
         }
         else
         {
            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
               "User trusted the server certificate.");
            break;
         }
      }
   }

   /**
    * Lists all issuers accepted by the system trust managers.
    */
   @Override
   public X509Certificate[] getAcceptedIssuers()
   {
      List<X509Certificate> systemIssuers = new ArrayList<X509Certificate>();
      TrustManager[] systemTrustManagers = getSystemTrustManagers();
      if (systemTrustManagers == null)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "no trust managers returned,"
               + " returning empty list");
         return systemIssuers.toArray(new X509Certificate[0]);
      }

      for (TrustManager tm : systemTrustManagers)
      {
         if(tm instanceof X509TrustManager)
         {
            systemIssuers.addAll(Arrays.asList(((X509TrustManager)tm).getAcceptedIssuers()));
         }
      }
      return systemIssuers.toArray(new X509Certificate[0]);
   }

   /**
    * Returns the trust managers already available on this device
    */
   private TrustManager[] getSystemTrustManagers()
   {
      // get X509 TrustManagerFactory
      TrustManagerFactory tmFactory = null;
      try
      {
         tmFactory = TrustManagerFactory.getInstance("X509");
         tmFactory.init((KeyStore)null);
      }
      catch(NoSuchAlgorithmException e)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "No X509 provider on "
               + "system.", e);
         return null;
      }
      catch(KeyStoreException e)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Failed to initialize "
               + "trust factory.", e);
         return null;
      }

      return tmFactory.getTrustManagers();
      // Note, if null is passed to the factory init, then the system defaults are retrieved.
   }

   /**
    * Checks if any of the trust managers consider the cert to be trusted.
    *
    * @param trustManagers trust managers to check certificate against
    * @param chain The certificate chain used in trust decision
    * @param authType The authentication type use in the trust decision
    * @param isServerCert If chain being checked is for trusting a server (true), or for verifying
    *                      trust by a server of the client certificate (false)
    * @return True if any of the trust managers trust the certificate
    */
   private boolean isCertTrusted(TrustManager[] trustManagers,
                                X509Certificate[] chain,
                                String authType,
                                boolean isServerCert)
   {
      for(TrustManager tm : trustManagers)
      {
         if(!(tm instanceof X509TrustManager))
         {
            continue;
         }
         try
         {
            if(isServerCert)
            {
               ((X509TrustManager)tm).checkServerTrusted(chain, authType);
            }
            else
            {
               ((X509TrustManager)tm).checkClientTrusted(chain, authType);
            }
         }
         catch(CertificateException e)
         {
            continue;
         }
         // Found a trust manager that considers the cert to be trusted
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
            "Certificate chain trusted by the system trust manager.");
         return true;
      }
      return false;
   }
}
