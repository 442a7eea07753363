package unnamed;

/**
 * How the user authenticates on an IPsec (IKEv2) connection. Parcels carry the ordinal.
 */
public enum IPsecAuthMode {
    USER_AUTH_IKE_RSA,
    USER_AUTH_IKE_EAP_MD5,
    USER_AUTH_IKE_EAP_MSCHAPv2,
    USER_AUTH_IKE_EAP_GTC,
    USER_AUTH_IKE_EAP_ANYCONNECT
}
