/*
 * Holds three static lookup tables that turn the ordinal of a NativeComponentInstaller.ReturnCode,
 * DependencyManager.DependencyResult or VpnService$VpnPromptType into a small case number starting
 * at 1, so code can switch on those enums. Each table is sized to its enum's value count at run
 * time and filled once in the static initializer. Every assignment sits in its own try that
 * swallows NoSuchFieldError, so a listed constant missing at run time leaves only its own slot at
 * 0. Constants that are not listed also stay 0, a number no case uses.
 */
package com.cisco.anyconnect.vpn.android.service;

import com.cisco.anyconnect.vpn.android.service.helpers.NativeComponentInstaller;

class VpnService$13
{

	/**
	 * This table is indexed by ReturnCode ordinal; for example, if SUCCESS has ordinal 0, entry 0
	 * becomes 1, and ERROR's entry becomes 7.
	 */
	static final int $SwitchMap$com$cisco$anyconnect$vpn$android$service$helpers$NativeComponentInstaller$ReturnCode[] = new int[NativeComponentInstaller.ReturnCode.values().length];
	/**
	 * This table is declared without an initializer and assigned once in the static block, before
	 * its entries are written.
	 */
	static final int $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult[];
	/**
	 * Like the DependencyResult table, this one is allocated inside the static block, after the
	 * other two tables are filled.
	 */
	static final int $SwitchMap$com$cisco$anyconnect$vpn$android$service$VpnService$VpnPromptType[];
	
	static 
	{
	    // Each try wraps exactly one assignment, so one missing constant skips only its own entry
	    // and the rest still fill.
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$helpers$NativeComponentInstaller$ReturnCode[NativeComponentInstaller.ReturnCode.SUCCESS.ordinal()] = 1;
	    }
	    catch(NoSuchFieldError nosuchfielderror) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$helpers$NativeComponentInstaller$ReturnCode[NativeComponentInstaller.ReturnCode.DEVICE_NOT_SUPPORTED.ordinal()] = 2;
	    }
	    catch(NoSuchFieldError nosuchfielderror1) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$helpers$NativeComponentInstaller$ReturnCode[NativeComponentInstaller.ReturnCode.DEVICE_INFO_NOT_AVAILABLE.ordinal()] = 3;
	    }
	    catch(NoSuchFieldError nosuchfielderror2) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$helpers$NativeComponentInstaller$ReturnCode[NativeComponentInstaller.ReturnCode.ERROR_TIMED_OUT.ordinal()] = 4;
	    }
	    catch(NoSuchFieldError nosuchfielderror3) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$helpers$NativeComponentInstaller$ReturnCode[NativeComponentInstaller.ReturnCode.ERROR_ACCESS_DATA.ordinal()] = 5;
	    }
	    catch(NoSuchFieldError nosuchfielderror4) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$helpers$NativeComponentInstaller$ReturnCode[NativeComponentInstaller.ReturnCode.ASYNC_COMPLETION.ordinal()] = 6;
	    }
	    catch(NoSuchFieldError nosuchfielderror5) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$helpers$NativeComponentInstaller$ReturnCode[NativeComponentInstaller.ReturnCode.ERROR.ordinal()] = 7;
	    }
	    catch(NoSuchFieldError nosuchfielderror6) { }
	    // The table is sized from DependencyResult.values().length, so every ordinal of the enum
	    // as loaded is a valid index.
	    $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult = new int[DependencyManager.DependencyResult.values().length];
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult[DependencyManager.DependencyResult.SATISFACTORY.ordinal()] = 1;
	    }
	    catch(NoSuchFieldError nosuchfielderror7) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult[DependencyManager.DependencyResult.FATAL_INCOMPATIBILITY.ordinal()] = 2;
	    }
	    catch(NoSuchFieldError nosuchfielderror8) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult[DependencyManager.DependencyResult.DEVICE_NOT_SUPPORTED.ordinal()] = 3;
	    }
	    catch(NoSuchFieldError nosuchfielderror9) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult[DependencyManager.DependencyResult.NATIVE_INSTALL_NEEDED.ordinal()] = 4;
	    }
	    catch(NoSuchFieldError nosuchfielderror10) { }
	    try
	    {
	        // DEFERRED maps to 5, which sits between NATIVE_INSTALL_NEEDED (4) and TIMED_OUT (6);
	        // the case numbers follow the order of these assignments, not the order of the
	        // ordinals.
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult[DependencyManager.DependencyResult.DEFERRED.ordinal()] = 5;
	    }
	    catch(NoSuchFieldError nosuchfielderror11) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult[DependencyManager.DependencyResult.TIMED_OUT.ordinal()] = 6;
	    }
	    catch(NoSuchFieldError nosuchfielderror12) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$DependencyManager$DependencyResult[DependencyManager.DependencyResult.UNSATISFACTORY.ordinal()] = 7;
	    }
	    catch(NoSuchFieldError nosuchfielderror13) { }
	    // Only Banner, CertBanner and UserPrompt get case numbers 1 to 3; any other prompt type
	    // keeps 0.
	    $SwitchMap$com$cisco$anyconnect$vpn$android$service$VpnService$VpnPromptType = new int[VpnService$VpnPromptType.values().length];
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$VpnService$VpnPromptType[VpnService$VpnPromptType.Banner.ordinal()] = 1;
	    }
	    catch(NoSuchFieldError nosuchfielderror14) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$VpnService$VpnPromptType[VpnService$VpnPromptType.CertBanner.ordinal()] = 2;
	    }
	    catch(NoSuchFieldError nosuchfielderror15) { }
	    try
	    {
	        $SwitchMap$com$cisco$anyconnect$vpn$android$service$VpnService$VpnPromptType[VpnService$VpnPromptType.UserPrompt.ordinal()] = 3;
	    }
	    catch(NoSuchFieldError nosuchfielderror16) { }
	}

}
