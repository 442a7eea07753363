package unnamed;

/**
 * Kind of a notice from the VPN engine. Parcels carry the ordinal.
 */
public enum MessageType {
    MsgType_Error,
    MsgType_Warn,
    MsgType_Info,
    MsgType_Status
}
