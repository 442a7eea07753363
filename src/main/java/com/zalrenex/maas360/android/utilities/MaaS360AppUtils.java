/*
 * Static helpers for a group of companion apps: they map a branding id to each app's package name,
 * check installation, read version codes and tell whether a package belongs to the group. The
 * branded lookups share one rule. An id accepted by AppControlType.isOpPackage gives the .mop
 * package, the IROBOT branding's package name gives the .irobot one, and any other id gives the
 * base package, except that the browser keeps its base name for IROBOT. The per-app installed
 * checks pass only when the package manager knows the package and the native ab check accepts it.
 * The rest are general helpers for intents, the calling package and file deletion.
 */
package com.zalrenex.maas360.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppControlType;
import unnamed.DeviceUtils;

public class MaaS360AppUtils {
    private static final String tag = MaaS360AppUtils.class.getSimpleName();

    private static volatile boolean enabled = true;

    static {
        // The native methods below need utilsHelper. It is loaded only when
        // DeviceUtils.isNullOrEmpty accepts the skipLoadingUtilsHelper property, and calling a
        // native method without it throws UnsatisfiedLinkError.
        if (DeviceUtils.isNullOrEmpty(System.getProperty("skipLoadingUtilsHelper"))) {
            System.loadLibrary("utilsHelper");
        }
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Implemented natively in utilsHelper.
     */
    public static native String getAvengerPIMAppSignature();

    public static native String getAvengerDocsAppSignature();

    public static native String getAvengerPdfViewerAppSignature();

    public static native String getAvengerSheetsAppSignature();

    public static native String getAvengerChromeAppSignature();

    /**
     * isOpPackage is tested first, so an id matching both rules gets the .mop package. Example:
     * the IROBOT package name gives the pim.irobot package, an unrelated id the plain pim package.
     */
    public static String getPimPackage(String pimBrandingId) {
        if (AppControlType.isOpPackage(pimBrandingId))
            return "com.zalrenex.maas360.android.pim.mop";
        if (AppControlType.IROBOT.packageName.equals(pimBrandingId))
            return "com.zalrenex.maas360.android.pim.irobot";
        return "com.zalrenex.maas360.android.pim";
    }

    public static String getSecureChatPackage(String chatBrandingId) {
        if (AppControlType.isOpPackage(chatBrandingId))
            return "com.zalrenex.maas360.android.securechat.mop";
        if (AppControlType.IROBOT.packageName.equals(chatBrandingId))
            return "com.zalrenex.maas360.android.securechat.irobot";
        return "com.zalrenex.maas360.android.securechat";
    }

    public static String getDocsPackage(String docsBrandingId) {
        if (AppControlType.isOpPackage(docsBrandingId))
            return "com.zalrenex.maas360.android.docs.mop";
        if (AppControlType.IROBOT.packageName.equals(docsBrandingId))
            return "com.zalrenex.maas360.android.docs.irobot";
        return "com.zalrenex.maas360.android.docs";
    }

    public static String getSecureBrowserPackage(String browserBrandingId) {
        if (AppControlType.isOpPackage(browserBrandingId))
            return "com.zalrenex.maas360.android.securebrowser.mop";
        // For the browser the IROBOT branding gives the same package as the default.
        if (AppControlType.IROBOT.packageName.equals(browserBrandingId))
            return "com.zalrenex.maas360.android.securebrowser";
        return "com.zalrenex.maas360.android.securebrowser";
    }

    /**
     * Resolves the branded name first, then needs both presence and the native check.
     */
    public static boolean isSecureBrowserInstalled(Context context, String browserBrandingId) {
        return MaaS360AppUtils.isPackageInstalledAndValid(context,
                getSecureBrowserPackage(browserBrandingId));
    }

    public static String getSecureEditorPackage(String editorBrandingId) {
        if (AppControlType.isOpPackage(editorBrandingId))
            return "com.zalrenex.maas360.android.secureeditor.mop";
        if (AppControlType.IROBOT.packageName.equals(editorBrandingId))
            return "com.zalrenex.maas360.android.secureeditor.irobot";
        return "com.zalrenex.maas360.android.secureeditor";
    }

    public static boolean isSecureEditorInstalled(Context context, String editorBrandingId) {
        return MaaS360AppUtils.isPackageInstalledAndValid(context,
                getSecureEditorPackage(editorBrandingId));
    }

    public static boolean isPimInstalled(Context context, String pimBrandingId) {
        return MaaS360AppUtils.isPackageInstalledAndValid(context, getPimPackage(pimBrandingId));
    }

    public static boolean isDocsInstalled(Context context, String docsBrandingId) {
        return MaaS360AppUtils.isPackageInstalledAndValid(context, getDocsPackage(docsBrandingId));
    }

    public static boolean isSecureChatInstalled(Context context, String chatBrandingId) {
        return MaaS360AppUtils.isPackageInstalledAndValid(context,
                getSecureChatPackage(chatBrandingId));
    }

    /**
     * Version lookups resolve the branded name first, then read it through getVersionCode.
     */
    public static int getPimVersionCode(Context context, String pimBrandingId) {
        return MaaS360AppUtils.getVersionCode(context, getPimPackage(pimBrandingId));
    }

    public static int getDocsVersionCode(Context context, String docsBrandingId) {
        return MaaS360AppUtils.getVersionCode(context, getDocsPackage(docsBrandingId));
    }

    public static int getSecureBrowserVersionCode(Context context, String browserBrandingId) {
        return MaaS360AppUtils.getVersionCode(context, getSecureBrowserPackage(browserBrandingId));
    }

    /**
     * Returns -1 when the package manager does not know the package, so callers can compare
     * against that value.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = -1;
        try {
            versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return versionCode;
    }

    public static String getSecureViewerPackage(String viewerBrandingId) {
        if (AppControlType.isOpPackage(viewerBrandingId))
            return "com.zalrenex.maas360.android.secureviewer.mop";
        if (AppControlType.IROBOT.packageName.equals(viewerBrandingId))
            return "com.zalrenex.maas360.android.secureviewer.irobot";
        return "com.zalrenex.maas360.android.secureviewer";
    }

    /** The kiosk app's package, as the agent's resources name it. */
    public static String getKioskPackageName() {
        return unnamed.KnownPackageIds.kioskPackageName;
    }

    public static String getKioskLenovoPackage() {
        return "com.zalrenex.maas360.android.kiosk.lenovo";
    }

    public static boolean isSecureViewerInstalled(Context context, String viewerBrandingId) {
        return MaaS360AppUtils.isPackageInstalledAndValid(context,
                getSecureViewerPackage(viewerBrandingId));
    }

    /**
     * A fixed name that takes no branding id.
     */
    public static String getLauncherPackage() {
        return "com.zalrenex.maas360.android.launcher";
    }

    public static String getRemoteControlPackage() {
        return "com.zalrenex.maas360.android.remoteControl";
    }

    public static String getSamsungRemoteControlPackage() {
        return "com.zalrenex.maas360.android.samsungRemoteControl";
    }

    /**
     * Presence only; unlike isPackageInstalledAndValid it skips the native check.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ex) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, that is, one declaring the
     * default category and so reachable by an implicit start.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        boolean handle = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            handle = true;
        }
        return handle;
    }

    /**
     * Delegates to the native ab check.
     */
    public static boolean isPackageValid(Context context, String packageName) {
        return ab(context, packageName);
    }

    /**
     * The native check runs only after getPackageInfo finds the package, so a missing package
     * returns false without reaching native code.
     */
    public static boolean isPackageInstalledAndValid(Context context, String packageName) {
        boolean isInstalled = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            isInstalled = isPackageValid(context, packageName);
        } catch (PackageManager.NameNotFoundException ex) {
            // not installed
        }
        return isInstalled;
    }

    /**
     * True when the name is known to AppControlType or equals one of the branded or fixed names
     * for this branding id; an empty or null name returns false before any lookup. Example: with
     * an id that isOpPackage accepts, the .mop docs package matches, while the plain docs package
     * matches only if AppControlType knows it.
     */
    public static boolean isMaaS360Package(String packageName, String appBrandingId) {
        boolean maas360 = false;
        if (!TextUtils.isEmpty(packageName)) {
            if (AppControlType.isKnownPackage(packageName)
                    || MaaS360AppUtils.getDocsPackage(appBrandingId).equals(packageName)
                    || MaaS360AppUtils.getPimPackage(appBrandingId).equals(packageName)
                    || MaaS360AppUtils.getSecureBrowserPackage(appBrandingId).equals(packageName)
                    || MaaS360AppUtils.getSecureViewerPackage(appBrandingId).equals(packageName)
                    || MaaS360AppUtils.getSecureChatPackage(appBrandingId).equals(packageName)
                    || MaaS360AppUtils.getLauncherPackage().equals(packageName)
                    || MaaS360AppUtils.getKioskLenovoPackage().equals(packageName)
                    || MaaS360AppUtils.getRemoteControlPackage().equals(packageName)
                    || MaaS360AppUtils.getSecureEditorPackage(appBrandingId).equals(packageName)) {
                maas360 = true;
            }
        }
        return maas360;
    }
    
    /**
     * The chooser's name for isMaaS360Package: a package of this product under the given branding.
     */
    public static boolean isManagedPackage(String packageName, String appBrandingId) {
        return isMaaS360Package(packageName, appBrandingId);
    }

    /**
     * Whether the branded secure mail app, whose exports the migration override lifts, is
     * installed: isPimInstalled.
     */
    public static boolean isManagedApp(Context context, String pimBrandingId) {
        return isPimInstalled(context, pimBrandingId);
    }

    /**
     * Builds a new list on each call, ten names in a fixed order, so callers may change it freely.
     */
    public static List<String> getAllPackageNames(String brandingId){
    	List<String>packageList = new ArrayList<String>();
    	packageList.add(getDocsPackage(brandingId));
    	packageList.add(getPimPackage(brandingId));
    	packageList.add(getSecureEditorPackage(brandingId));
    	packageList.add(getSecureViewerPackage(brandingId));
    	packageList.add(getSecureBrowserPackage(brandingId));
    	packageList.add(getSecureChatPackage(brandingId));
    	packageList.add(getLauncherPackage());
    	packageList.add(getKioskLenovoPackage());
    	packageList.add(getSamsungRemoteControlPackage());
    	packageList.add(getRemoteControlPackage());
    	return packageList;
    }
    
    /**
     * Checks if there are any suitable apps available to handle Emails.
     * 
     * @param context The app context from where this is invoked.
     * @return True if there are apps which can handle Email Intent.
     * False if there are no apps that can receive and handle Email Intent.
     */
	public static boolean isEmailAppAvailable(Context context){
		final PackageManager pm = context.getPackageManager();
		// Matches the custom SENDTO action with a mailto URI; with flags 0, unlike
		// canHandleIntent, activities without the default category count too.
		final Intent emailIntent = new Intent("com.zalrenex.maas360.email.intent.action.SENDTO");
		emailIntent.setData(Uri.parse("mailto:" + "some@emaildomain.com"));
		List<ResolveInfo> emailListOfApps = pm.queryIntentActivities(emailIntent, 0);
		return (emailListOfApps != null && !emailListOfApps.isEmpty());
	}
	
	/**
	 * Get Caller Package invoking this method, without any process name suffix.
	 * @param context - app context.
	 */
	public static String getCallingPackageName(Context context){
		// Binder.getCallingUid gives the remote caller's uid during a binder call and this
		// process's own uid otherwise.
		String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
		// Keeps the text before the first colon, so a name like pkg.name:1000 becomes pkg.name.
		packageName = packageName.contains(":")?packageName.substring(0,packageName.indexOf(":")):packageName;
		return packageName;
	}

	private static native boolean ab(Context context, final String packageName);

	public static native boolean isAvengerPackageValid(Context context, final String packageName);
	
	public static void deleteRecursively(File fileOrDirectory) {
		// Children are removed first so each directory is empty when its own delete runs; delete
		// results are ignored, so one file that stays also keeps its parent directories.
		if(fileOrDirectory != null && fileOrDirectory.isDirectory()){
			File[] files = fileOrDirectory.listFiles();
			if(files != null){
				for(File child : files){
					deleteRecursively(child);
				}
			}
		}
		fileOrDirectory.delete();
	}

    /*
     * The companion apps whose granted permissions the agent reports, in the order of
     * isMaaS360Package: the five branded apps, then the unbranded ones.
     */

    public static String getFirstCompanionPackage(String brandingId) {
        // Thin aliases: changing a branded getter above changes what these return.
        return getDocsPackage(brandingId);
    }

    public static String getSecondCompanionPackage(String brandingId) {
        return getPimPackage(brandingId);
    }

    public static String getThirdCompanionPackage(String brandingId) {
        return getSecureBrowserPackage(brandingId);
    }

    public static String getFourthCompanionPackage(String brandingId) {
        return getSecureViewerPackage(brandingId);
    }

    public static String getFifthCompanionPackage(String brandingId) {
        return getSecureChatPackage(brandingId);
    }

    /** The launcher that hosts the agent's home screen. */
    public static String getHostAppPackage() {
        return getLauncherPackage();
    }

    /** The remote control app that ships with the system image on Samsung devices. */
    public static String getSystemAppPackage() {
        return getSamsungRemoteControlPackage();
    }

    /**
     * Same value as getRemoteControlPackage.
     */
    public static String getPlatformAppPackage() {
        return getRemoteControlPackage();
    }
}
