package com.cisco.anyconnect.vpn.android.service;

/**
 * Prompt kinds raised by the VPN gateway. Each constant below notes what the UI must show.
 */
enum VpnService$VpnPromptType {
	Banner,

	// The VPN GW requested a certificate, but we didn't have an allowed certificate for it
	// UI should display the SSL certificate and ask the user to accept the invalid remote cert.
	// There may be an optional banner.
	CertBanner,

	// The VPN GW wants additional information from the user (ie: "What is your dog's name?"),
	// but not a username or password.
	UserPrompt,
}
