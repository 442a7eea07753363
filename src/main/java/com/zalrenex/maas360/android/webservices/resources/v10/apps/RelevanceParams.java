package com.zalrenex.maas360.android.webservices.resources.v10.apps;

/**
 * The RelevanceParams element of an action request. No child of it is read.
 */
public class RelevanceParams {
}
