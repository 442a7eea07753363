package unnamed;

/**
 * The network types the device could currently be on: either a WIFI, a normal(non-roaming)
 * mobile network or a roaming mobile network.
 * The type NONE is when there is no network available
 */
public enum ConnectivityType {

	//NO Network is connected
	NONE,

	//WIFI network is connected and active
	WIFI,
	
	//Mobile network which is not roaming is active
	MOBILE,
	
	//Mobile network which is roaming is active
	MOBILE_ROAMING;
}
