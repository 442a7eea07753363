package com.zalrenex.maas360.copyblocker;

/**
 * Tells the clipboard wrappers whether data protection restricts copy and paste right now.
 */
public interface ICopypasteRestrictChecker {
    boolean isDataProtectionRestrictCopyPaste();
}
