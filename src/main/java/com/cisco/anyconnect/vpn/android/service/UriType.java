package com.cisco.anyconnect.vpn.android.service;

/**
 * The type of client request Uri being processed by the service.
 * 
 */
enum UriType {
    CONNECT, DISCONNECT,
}
