/*
 * Implements IVpnApi by forwarding each call, together with the stored apiHandle, to a private
 * native method of the same purpose. create must run first because it stores the handle that every
 * other call passes to native code; delete releases it and resets it to zero. Array results are
 * turned into lists: hostnames and locales are copied into mutable ArrayLists, while certificates
 * are returned as a fixed-size view. The logger and importer objects come from native code and
 * carry their own handles.
 */
package com.cisco.anyconnect.vpn.jni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.UserCredentials;
import unnamed.HostEntry;
import unnamed.IACImporter;
import unnamed.ImportTypes;
import unnamed.IACLogger;
import unnamed.IVpnApi;
import unnamed.VpnApiConfig;
import unnamed.ConnectOptions;
import unnamed.CertificateInfo;
import unnamed.OperatingMode;
import unnamed.VpnPreferences;

public class VpnApiImpl implements IVpnApi
{
    /**
     * The libraries load in this order the first time the class is initialized; if any of them
     * fails to load, UnsatisfiedLinkError ends class initialization and the class cannot be used
     * afterwards.
     */
    static
    {
        System.loadLibrary( "stlport_shared" );
        System.loadLibrary( "acciscocrypto" );
        System.loadLibrary( "acciscossl" ); 
        System.loadLibrary( "vpncommon" );
        System.loadLibrary( "vpncommoncrypt" );
        System.loadLibrary( "vpnapi" );
        System.loadLibrary( "vpnagentutilities" );
        System.loadLibrary( "acjni" );
    }
    
    // Initialization/Deinitialization
    private native long vpnCreate    ( VpnApiConfig config );
    private native boolean vpnAttach( long apiWrapper );
    private native void vpnDetach    ( long apiWrapper );
    private native void vpnDelete    ( long apiWrapper );
    
    // Status
    private native boolean vpnIsConnected     ( long apiWrapper );
    private native boolean vpnIsServiceAvailable( long apiWrapper );
    private native String[] vpnGetHostnames       ( long apiWrapper );
    private native String vpnGetDefaultHostname( long apiWrapper );

    // Connect/Disconnect
    private native boolean vpnConnect( long apiWrapper, HostEntry host, ConnectOptions options );
    private native void vpnDisconnect( long apiWrapper );
    private native void    vpnSetBannerResponse    ( long apiWrapper, boolean response );
    private native void    vpnSetCertBannerResponse( long apiWrapper, boolean response, boolean update );
    private native boolean vpnSetFipsMode          ( long apiWrapper, boolean enabled );

    private native void vpnUserSubmit( long apiWrapper, UserCredentials creds );

    // Preferences
    private native VpnPreferences vpnGetPreferences ( long apiWrapper );
    private native boolean                vpnSavePreferences( long apiWrapper, VpnPreferences prefs );
    private native void                   vpnSetNewTunnelGroup( long apiWrapper, String group );
    private native boolean                     vpnGetClientCertificates ( long apiWrapper );
    private native HostEntry[]           vpnGetHosts              ( long apiWrapper );
    private native boolean                vpnRequestImportPKCS12( long apiWrapper, byte[] rawData );
    private native byte[]                 vpnImportPKCS12WithPassword( long apiWrapper, byte[] importData, String password );

    // Profile
    private native boolean vpnDeleteProfileByName( long apiWrapper, String profName );
    private native String  vpnGetProfileContents ( long apiWrapper, String profName );
    private native boolean vpnImportProfile      ( long apiWrapper, String profName, String contents );

    private native CertificateInfo[] vpnEnumerateCertificates  ( long apiWrapper, int storeId );
    private native boolean                       vpnDeleteCertificates      ( long apiWrapper, int storeId, String[] certSha1s );

    // Handles
    private native ACLoggerImpl    vpnGetLogger          ( long apiWrapper );
    private native ACImporterImpl vpnCreateImporter    ( long apiWrapper, ImportTypes importTypes );

    // State
    private native boolean vpnIsOperatingMode   ( long apiWrapper, OperatingMode mode );
    private native String[] vpnGetAvailableLocales( long apiWrapper );
    private native String                vpnGetActiveLocale    ( long apiWrapper );
    
    /**
     * Zero means no native instance exists: it is set by create and reset by delete.
     */
    private long apiHandle;

    // Initialization/Deinitialization
    @Override
    public boolean create( VpnApiConfig config )
    {
        apiHandle = vpnCreate( config );
        // vpnCreate signals failure by returning 0, which becomes false here.
        return 0 != apiHandle;
    }
    @Override
    public boolean    attach(){ return vpnAttach( apiHandle ); }
    @Override
    public void     detach(){ vpnDetach( apiHandle ); }
    /**
     * After delete the handle is 0, and any later call forwards 0 to native code until create runs
     * again.
     */
    @Override
    public void     delete(){ vpnDelete( apiHandle ); apiHandle = 0;}

    // Status
    @Override
    public boolean isConnected(){ return vpnIsConnected( apiHandle ); }

    @Override
    public boolean    isServiceAvailable(){ return vpnIsServiceAvailable( apiHandle ); }

    @Override
    public ArrayList<String> getHostnames()
    {
        ArrayList<String> hostnames = new ArrayList<String>();
        // The native array is copied into a new ArrayList, so callers get a list they can change
        // without affecting native data.
        hostnames.addAll(Arrays.asList(vpnGetHostnames(apiHandle)));
        return hostnames;
    }
    
    @Override
    public String getDefaultHostname()
    {
        return vpnGetDefaultHostname(apiHandle);
    }
 
    // Connect/Disconnect
    @Override
    public boolean    connect( HostEntry host, ConnectOptions options ){ return vpnConnect( apiHandle, host, options ); }
    @Override
    public void     disconnect(){ vpnDisconnect( apiHandle ); }
    @Override
    public void     setBannerResponse( boolean accept ){ vpnSetBannerResponse( apiHandle, accept ); }
    @Override
    public void     setCertBannerResponse( boolean accept, boolean write ){ vpnSetCertBannerResponse( apiHandle, accept, write ); }
    @Override
    public boolean setFipsMode( boolean enabled )
    {
        return vpnSetFipsMode( apiHandle, enabled );
    }


    @Override
    public void  userSubmit( UserCredentials creds ){ vpnUserSubmit( apiHandle, creds ); }

    // Preferences
    @Override
    public VpnPreferences  getPreferences(){ return vpnGetPreferences( apiHandle ); }
    @Override
    public boolean    savePreferences( VpnPreferences prefs ){ return vpnSavePreferences( apiHandle, prefs ); }
    @Override
    public void  setNewTunnelGroup( String groupName ){ vpnSetNewTunnelGroup( apiHandle, groupName ); }
    @Override
    public boolean    getClientCertificates(){ return vpnGetClientCertificates( apiHandle ); }
    @Override
    public HostEntry[] getHosts(){ return vpnGetHosts( apiHandle ); }
    @Override
    public boolean requestImportPKCS12( byte[] importData )
    {
        return vpnRequestImportPKCS12( apiHandle, importData );
    }
    @Override
    public byte[]       importPKCS12WithPassword( byte[] importData, String password )
    {
        return vpnImportPKCS12WithPassword( apiHandle, importData, password );
    }

    // Profile
    @Override
    public boolean deleteProfileByName( String profileName )
    {
        return vpnDeleteProfileByName( apiHandle, profileName );
    }
    @Override
    public String  getProfileContents( String profileName )
    {
        return vpnGetProfileContents( apiHandle, profileName );
    }
    @Override
    public boolean importProfile( String profileName, String contents )
    {
        return vpnImportProfile( apiHandle, profileName, contents );
    }

    @Override
    public List<CertificateInfo> enumerateCertificates( int storeId )
    {
        // Unlike the hostname and locale lists, this is a fixed-size view of the native array, so
        // add and remove throw UnsupportedOperationException.
        return Arrays.asList( vpnEnumerateCertificates( apiHandle, storeId ) );
    }
    @Override
    public boolean deleteCertificates( int storeId, List<String> certs )
    {
        // toArray with an empty array returns a new String array sized to the list, for example
        // three SHA-1 strings give a length-3 array.
        String[] certArray = certs.toArray( new String[0] );
        return vpnDeleteCertificates( apiHandle, storeId, certArray );
    }

    // Handles
    @Override
    public IACLogger    getLogger(){ return vpnGetLogger( apiHandle ); }
    /**
     * The logger and importer returned by these two calls keep their own native handles, which
     * they release through their own invalidate methods.
     */
    @Override
    public IACImporter createImporter( ImportTypes importTypes ){ return vpnCreateImporter( apiHandle, importTypes ); }

    // State
    @Override
    public boolean    isOperatingMode( OperatingMode mode )
    {
        return vpnIsOperatingMode( apiHandle, mode );
    }
    @Override
    public List<String> getAvailableLocales()
    {
        ArrayList<String> locales = new ArrayList<String>();
        // Copied into an ArrayList, as with the hostnames, so the returned list can be changed.
        locales.addAll(Arrays.asList(vpnGetAvailableLocales(apiHandle)));
        return locales;
    }
    @Override
    public String getActiveLocale()
    {
    	return vpnGetActiveLocale(apiHandle);
    }
}
