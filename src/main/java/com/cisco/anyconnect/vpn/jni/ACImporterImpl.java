/*
 * Java side of a native importer: each method passes the stored native handle to a matching native
 * method and returns its result. VpnApiImpl.createImporter obtains instances from a native call.
 */
package com.cisco.anyconnect.vpn.jni;

import unnamed.IACImporter;

public class ACImporterImpl implements IACImporter
{
    /**
     * No Java code here assigns a nonzero value; invalidate only sets it to zero.
     */
    private long importerHandle;

    native boolean nativeRequestImportL10nArchive( long importerHandle, String fileName );
    native boolean nativeRequestImportSGL10nData ( long importerHandle, String sgName, String fileName );
    native boolean nativeCanImport               ( long importerHandle );
    native void    nativeInvalidate              ( long importerHandle );

    @Override
    public boolean    requestImportL10nArchive( String filename ){ return nativeRequestImportL10nArchive( importerHandle, filename ); }
    @Override
    public boolean    requestImportSGL10nData( String sgName, String filename ){ return nativeRequestImportSGL10nData ( importerHandle, sgName, filename ); }
    @Override
    public boolean canImport(){ return nativeCanImport( importerHandle ); }
    /**
     * The native handle is released first and then zeroed, so any later call passes 0 to native
     * code.
     */
    @Override
    public void     invalidate(){ nativeInvalidate( importerHandle ); importerHandle = 0; }
}
