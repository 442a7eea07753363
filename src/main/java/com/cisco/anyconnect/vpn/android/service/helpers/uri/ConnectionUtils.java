package com.cisco.anyconnect.vpn.android.service.helpers.uri;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.service.ICertificateListener;
import com.cisco.anyconnect.vpn.android.service.IVpnCertificateList;
import com.cisco.anyconnect.vpn.android.service.IVpnConnectionList;
import com.cisco.anyconnect.vpn.android.service.IVpnService;
import com.cisco.anyconnect.vpn.android.service.JniHashMapParcel;
import com.cisco.anyconnect.vpn.android.service.VpnCertificate;
import com.cisco.anyconnect.vpn.android.service.VpnConnection;
import com.cisco.anyconnect.vpn.android.service.VpnConnectionListImpl;
import com.cisco.anyconnect.vpn.android.service.VpnConnectionValidationError;
import com.cisco.anyconnect.vpn.android.service.VpnService;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.AuthMode;
import unnamed.ConnectionPrefill;
import unnamed.IPsecAuthMode;
import unnamed.ConnectProtocol;
import com.cisco.anyconnect.vpn.android.R;

/**
 * Helper used when handling connect, create and disconnect URI requests that deal with
 * VpnConnections.
 */
public class ConnectionUtils
{
   private static final String ENTITY_NAME = "ConnectionUtils";

   Context mContext;
   private IVpnService mVpnService;

   IImportOperationCB mCallback;

   private IVpnConnectionList mConnectionList;
   IVpnCertificateList mCertList;
   private static final int CREATE_VPN_CONN = 55;
   final Handler mHandler = new Handler()
   {
      @Override
      public void handleMessage(Message message)
      {
         if(CREATE_VPN_CONN == message.what && mRequestedCerts == true)
         {
            mRequestedCerts = false;
            List<VpnCertificate> certList;

            try
            {
               certList = mCertList.GetClientCerts();
            }
            catch (RemoteException e)
            {
               String errMsg = mContext.getString(R.string.xml_import_failed);
               AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, errMsg);
               mCallback.ImportEndCB(false, errMsg, new HashMap<String, String>());
               return;
            }

            boolean certFound = false;
            Iterator<VpnCertificate> iterator = certList.iterator();
            while(iterator.hasNext())
            {
               VpnCertificate cert = iterator.next();
               // see if any match certCN user provided
               String commonName = cert.getCommonName();
               if (mCertCommonName.equals(commonName))
               {
                  if (cert.isValid())
                  {
                     certFound = true;
                     // found one that matched a cert.. the first of possibly many
                     mNewConnection.SetCertCommonName(mCertCommonName);
                     mNewConnection.SetCertHash(cert.GetHash());
                     break;
                  }
                  else
                  {
                     final String msg;
                     msg = "Certificate found with matching common name, " + mCertCommonName +
                           ", but it is not currently valid. Skipping this certificate.";
                     AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, ENTITY_NAME, msg);
                  }
               }
            }

            if (!certFound)
            {
               AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,"A certificate could not " +
                     "be found with common name: " + mCertCommonName + ". " +
                     "Creating new VPN connection entry, but with cert auth mode set to Automatic.");
               mNewConnection.SetCertAuthMode(AuthMode.Automatic);
            }

            if (!saveNewConnection(mNewConnection))
            {
               String errMsg = mContext.getString(R.string.xml_import_failed);
               AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, errMsg);
               mCallback.ImportEndCB(false, errMsg, new HashMap<String, String>());
               return;
            }
            else
            {
               mCallback.ImportEndCB(true, mContext.getString(R.string.xml_import_success),
                                     new HashMap<String, String>());
               return;
            }
         }
      }
   };

   private ICertificateListener mCertificateListener = new ICertificateListener.Stub()
   {
      /* IPC call.  Callback, called by VPN service, with client certificate list.*/
      @Override
      public void ClientCertificateCB(IVpnCertificateList certList)
      {
         mCertList = certList;
         mHandler.sendEmptyMessage(CREATE_VPN_CONN);
      }

      @Override
      public void ImportPKCS12CompleteCB(byte[] certXmlEnv, String status)
      {
      }

      @Override
      public void SCEPEnrollStartCB() {}
      @Override
      public void SCEPEnrollExitCB() {}
   };

   public ConnectionUtils(IImportOperationCB callback,
                          Context context,
                          IVpnService vpnService)
   {
      if (callback == null || context == null || vpnService == null)
      {
         throw new IllegalArgumentException("Null argument(s) passed to ConnectionImporter()");
      }

      mCallback = callback;
      mContext = context;
      mVpnService = vpnService;

      // register callback to get IVpnCertificateList from the lower level code.
      if(!mCallback.RegisterCertificateListener(mCertificateListener))
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "failed to register " +
               "cert listener");
         mCallback.ImportEndCB(false, mContext.getString(R.string.uri_xml_generic_import_fail),
                               new HashMap<String, String>());
      }
   }

   /**
    * Create a new VpnConnection.
    *
    * @param name The connection name
    * @param host The connection host
    *
    * @return newly created VpnConnection or null on failure
    */
   private VpnConnection createConnection(String name, String host)
   {
      VpnConnection newConn = null;
      if (host == null)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
               "Invalid null host parameter.");
         return null;
      }
      // if nickname is null, set it to the host.
      if (name == null)
      {
         name = host;
      }
      
      try
      {
         mConnectionList = mVpnService.GetConnectionList();
         newConn = mConnectionList.CreateNew();
      }
      catch (RemoteException e)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "AIDL call failed.", e);
         return null;
      }
      
      newConn.SetName(name);
      newConn.SetHost(host);
      return newConn;
   }
   
   // for create:
   // - if new connection want certs to be automatic, send empty string for cert common name.
   // - if ipsec used, but no auth mode given, will use default ANYCONNECT.
   // - if ipsec used with EAP auth mode. if ike id not provided, will use empty string for it.
   VpnConnection mNewConnection;
   String mCertCommonName;
   boolean mRequestedCerts;
   /**
    * Process the create intent, by creating and saving a new connection with the given settings.
    * If a certificate common name is given, the connection is saved once the client certificate
    * list has been received.
    *
    * @param connectionName The connection name, the host is used if null.
    * @param host The connection host.
    * @param cacheLastChoice Whether certificate authentication is automatic or disabled.
    * @param certCommonName Common name of the client certificate to use.
    * @param tpt The tunnel protocol.
    * @param ipsecAuthMode The IPsec authentication mode.
    * @param ikeIdentity The IKE identity for EAP authentication modes.
    * @return true if it was able to create a new connection on the service side, false otherwise.
    */
   public boolean processCreate(
                                String connectionName, String host, String cacheLastChoice,
                                String certCommonName, String tpt, String ipsecAuthMode,
                                String ikeIdentity)
   {
      // create connection on the service side.
      mNewConnection = createConnection(connectionName, host);
      if (mNewConnection == null)
      {
         return false;
      }
      mCertCommonName = certCommonName;

      // update the vpn connection with other inputs:
      // - cache last choice
      // - tpt
      // - cert common name
      boolean retVal = true;
      if (cacheLastChoice != null || certCommonName != null)
      {
         if (certCommonName != null)
         {
            mNewConnection.SetCertAuthMode(AuthMode.Manual);
         }
         else
         {
            if(Boolean.valueOf(cacheLastChoice))
            {
               mNewConnection.SetCertAuthMode(AuthMode.Automatic);
            }
            else
            {
               mNewConnection.SetCertAuthMode(AuthMode.Disabled);
            }
         }
      }

      if (tpt != null && tpt.equalsIgnoreCase(ConnectProtocol.Ipsec.toString()))
      {
         mNewConnection.SetIsIPsecUsed(true);

         if (ipsecAuthMode == null)
         {
            // Explicitly set the default auth mode.
            mNewConnection.SetIPsecAuthMode(IPsecAuthMode.USER_AUTH_IKE_EAP_ANYCONNECT);
         }
         else
         {
            mNewConnection.SetIPsecAuthModeViaURI(ipsecAuthMode);
            if (ipsecAuthMode.equalsIgnoreCase(IPsecAuthMode.USER_AUTH_IKE_EAP_GTC.toString()) ||
                  ipsecAuthMode.equalsIgnoreCase(IPsecAuthMode.USER_AUTH_IKE_EAP_MD5.toString()) ||
                  ipsecAuthMode.equalsIgnoreCase(
                        IPsecAuthMode.USER_AUTH_IKE_EAP_MSCHAPv2.toString()))
            {
               if (ikeIdentity == null)
               {
                  mNewConnection.SetIKEIdentity("");
               }
               else
               {
                  mNewConnection.SetIKEIdentity(ikeIdentity);
               }
            }
         }
      }
      else
      {
         // Explicitly mark the connection as not using IPsec.
         mNewConnection.SetIsIPsecUsed(false);
      }

      if (certCommonName != null)
      {
         // will return to ClientCertificateCB once cert list has been obtained
         try
         {
            mVpnService.GetClientCertificates();
         }
         catch (RemoteException e)
         {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                                   "GetClientCertificates failed.", e);
            return false;
         }
         mRequestedCerts = true;
         return true;
      }

      if(!saveNewConnection(mNewConnection))
      {
         String errMsg = mContext.getString(R.string.xml_import_failed);
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, errMsg);
         mCallback.ImportEndCB(false, errMsg, new HashMap<String, String>());
         retVal = false;
      }
      else
      {
         mCallback.ImportEndCB(true, mContext.getString(R.string.xml_import_success),
                               new HashMap<String, String>());
      }
      return retVal;
   }

   /**
    * Process the connect intent, by finding the matching connection (or creating a new one if
    * none exists) and sending the connect action to VpnService.
    *
    * @param connectionName The name of the connection to connect to.
    * @param serverHost The host of the connection to connect to.
    * @param prefill Values to prefill, may be null.
    * @param successUris URIs to launch on success.
    * @param failureUris URIs to launch on failure.
    * @return true if the connect action was sent, false otherwise.
    */
   public boolean processConnect(
                                 String connectionName, String serverHost,
                                 ConnectionPrefill prefill, ArrayList<String> successUris,
                                 ArrayList<String> failureUris)
   {

      VpnConnection connection = getConnection(connectionName, serverHost, mVpnService);

      // Allow caller to specify connection name and/or host. If neither is specified, we will
      // attempt to reconnect to the active connection (if there is one).
      if (connectionName == null && serverHost == null)
      {
         try
         {
            // null name and host given, use the active connection
            String activeConnectionName = mVpnService.GetConnectionList().GetActive();
            if(activeConnectionName == null)
            {
               String errMsg = mContext.getString(R.string.uri_launch_failed);
               AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, errMsg);
               mCallback.ImportEndCB(false, errMsg, new HashMap<String, String>());
               return false;
            }
            connection = mVpnService.GetConnectionList().GetConnection(activeConnectionName);
         }
         catch (RemoteException e)
         {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                  "Could not connect to active connection.", e);
            return false;
         }
      }
      
      // If no connection was found with specified name and/or host, create a new one.
      boolean boolResult = true;
      if(connection == null)
      {
         connection = createConnection(connectionName, serverHost);
         if(connection == null)
         {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                  "Failed to create a VpnConnection with the given host and name");
            boolResult = false;
         }
         else if(!saveNewConnection(connection))
         {
            String errMsg = mContext.getString(R.string.xml_import_failed);
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, errMsg);
            mCallback.ImportEndCB(false, errMsg, new HashMap<String, String>());
            boolResult = false;
         }
      }

      if(boolResult)
      {
         Intent intent = new Intent("com.cisco.anyconnect.vpn.android.ACTION_CONNECT");
         intent.setClass(mContext, VpnService.class);
         intent.putExtra("connection_name", connection.GetName());
         if(prefill != null)
         {
            intent.putExtra("connection_prefill", new JniHashMapParcel(prefill));
         }
         if(!successUris.isEmpty())
         {
            intent.putStringArrayListExtra("connection_success_uri", successUris);
         }
         if(!failureUris.isEmpty())
         {
            intent.putStringArrayListExtra("connection_failure_uri", failureUris);
         }
         mCallback.LaunchActivityOrService(intent, true);
         mCallback.ImportEndCB(true, null, new HashMap<String, String>());
         AppLog.dt("sent ACTION_CONNECT for connect uri");
      }
      return boolResult;
   }

   /**
    * Process the disconnect intent, and send the disconnect action to VpnService
    */
   public void processDisconnect(ArrayList<String> successUris, ArrayList<String> failureUris)
   {
      Intent intent = new Intent("com.cisco.anyconnect.vpn.android.ACTION_DISCONNECT");
      intent.setClass(mContext, VpnService.class);
      if(!successUris.isEmpty())
      {
         intent.putStringArrayListExtra("connection_success_uri", successUris);
      }
      if(!failureUris.isEmpty())
      {
         intent.putStringArrayListExtra("connection_failure_uri", failureUris);
      }
      mCallback.LaunchActivityOrService(intent, true);
      mCallback.ImportEndCB(true, null, new HashMap<String, String>());
   }

   /**
    * Save the new VpnConnection to the service.
    *
    * @param connection The VpnConnection to be saved.
    *
    * @return true if the connection was saved, false otherwise.
    */
   final boolean saveNewConnection(VpnConnection connection)
   {
      int validationError;
      try
      {
         validationError = mConnectionList.Save(connection);
      }
      catch (RemoteException e)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
               "Failed to save the vpn connection.", e);
         return false;
      }
      if (VpnConnectionValidationError.DuplicateName.GetBitmask() ==
            (VpnConnectionValidationError.DuplicateName.GetBitmask() & validationError))
      {
         String errMsg = mContext.getString(R.string.create_duplicate_name);
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, errMsg);
         mCallback.ImportEndCB(false, errMsg, new HashMap<String, String>());
         return false;
      }
      else if (VpnConnectionValidationError.InvalidHost.GetBitmask() ==
            (VpnConnectionValidationError.InvalidHost.GetBitmask() & validationError))
      {
         String errMsg = mContext.getString(R.string.create_validation_error_host);
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, errMsg);
         mCallback.ImportEndCB(false, errMsg, new HashMap<String, String>());
         return false;
      }
      else if (VpnConnectionValidationError.None.GetBitmask() !=
            (validationError & VpnConnectionValidationError.None.GetBitmask()))
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
               "Failed to save the new vpn connection entry.");
         return false;
      }

      return true;
   }

   /**
    * Attempts to find a VpnConnection entry using the given name and/or host. Method is
    * flexible enough to find by name, host, or both. However if called with both the name
    * and host, for there to be a match, the host must be found as the GetHost() of the VpnConnection
    * and the name must be found as the GetName() of the VpnConnection.
    *
    * Note: If only the host is given and more than one vpn connection entry matches it, only the
    * first match is returned.
    *
    * @param name The name of entry to find.
    * @param host The host of the entry to find.
    * @param service The IVpnService to find entry in.
    *
    * @return The matching VpnConnection, null if no matching VpnConnection could be found.
    */
   public static VpnConnection getConnection(String name, String host, IVpnService service)
   {
      if (name == null && host == null)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
               "getConnection, Invalid null parameters.");
         return null;
      }
      
      // Ensure service is valid
      if (service == null)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                                "getConnection, null service passed");
         return null; 
      }
      
      VpnConnection connection = null;
      
      // Look for connection by name.
      if(name != null)
      {
         try
         {
            connection = service.GetConnectionList().GetConnection(name);
         }
         catch (RemoteException e)
         {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                                   "GetConnectionList failed.", e);
            return null;
         }
         
         // If name was given to find connection by and no VpnConnection entry was initialized or
         // returned, log error and return null.
         if (connection == null)
         {
            String errString = "No connection named, " + name + ", was found.";
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, errString);
            return null;
         }
      }
      
      if(host != null)
      {
         if(connection != null)
         {
            // Make sure both name and host found the same connection
            if(!host.equalsIgnoreCase(connection.GetHost()))
            {
               AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                                       "Host name, " + host + ", did not match connection " + name);
               return null;
            }
         }
         else
         {
            connection = findConnectionByHost(host, service);
         }
      }
      return connection;
   }

   /**
    * Find a VpnConnection entry by the given host name.
    *
    * @param host The host name of the connection to find.
    * @param service The IVpnService to find the connection from.
    *
    * @return The VpnConnection with the matching host name, null if none was found.
    */
   private static VpnConnection findConnectionByHost(String host, IVpnService service)
   {
      VpnConnection foundConnection = null;
      
      try
      {
         IVpnConnectionList connectionList = service.GetConnectionList();
         Iterator<String> iterator = connectionList.GetAllNames().iterator();
         while(iterator.hasNext())
         {
            String currentConnName = iterator.next();
            VpnConnection connection = connectionList.GetConnection(currentConnName);
            if(host.equals(connection.GetHost()))
            {
               // Found first connection with matching host name, return it.
               AppLog.logDebugBuildDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
                                                "Found VpnConnection, " + currentConnName +
                                                ", with matching host name " + host);
               foundConnection = connection;
               break;
            }
         }
      }
      catch (RemoteException e)
      {
         AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "VpnService aidl call " +
               "failed.", e);
      }
      return foundConnection;
   }

   /**
    * Retrieve a List of the profile names that were imported in the Vpn connection entries
    * profile names.
    * @param connectionList The connectionList of names to be retrieved from.
    * @return A List of imported xml files in profile name that correspond to each Vpn connection.
    */
   public static List<String> GetAllImportedProfileNames(VpnConnectionListImpl connectionList)
   {
      List<String> AllImportedProfiles = new LinkedList<String>();
      List<String> allConnectionNames = connectionList.GetAllConnectionNames();
      String profileName = null;

      for (String connectionName : allConnectionNames)
      {
         VpnConnection vpnConnection = connectionList.GetConnection(connectionName);
         if (vpnConnection != null)
         {
            profileName = vpnConnection.GetProfileName();
            if (profileName != null && !profileName.equals("") &&
                  !AllImportedProfiles.contains(profileName))
            {
               AllImportedProfiles.add(profileName);
            }
         }
      }
      return AllImportedProfiles;
   }
}
