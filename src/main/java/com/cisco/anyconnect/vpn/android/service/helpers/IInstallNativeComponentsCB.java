/*
 * Callbacks reporting a native component install's start path and ending return code.
 */
package com.cisco.anyconnect.vpn.android.service.helpers;

public interface IInstallNativeComponentsCB {

	void InstallEndCB(NativeComponentInstaller.ReturnCode rc);

	void InstallStartCB(String path);

}
