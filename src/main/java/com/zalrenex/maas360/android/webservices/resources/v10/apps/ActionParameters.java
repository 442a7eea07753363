package com.zalrenex.maas360.android.webservices.resources.v10.apps;

/**
 * The ActionParameters element of an action. No child of it is read.
 */
public class ActionParameters {
}
