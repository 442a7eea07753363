/*
 * Base for the refresh requests: it fixes the customer refresh endpoint, returns itself as its
 * refresh resource, and leaves each subclass to store a returned refresh token.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth.refresh;

import com.zalrenex.maas360.android.webservices.resources.v10.auth.AuthResource;

import unnamed.QueryParams;

public abstract class RefreshAuthTokenResource extends AuthResource {

	@Override
	public String getEndPointWithQuery(String baseUrl, QueryParams additionalParams) {
		return baseUrl + "/auth-apis/auth/2.0/refreshToken/customer/" + getBillingId() + "/";
	}

	@Override
	public RefreshAuthTokenResource getRefreshAuthResource() {
		return this;
	}

	public abstract void storeRefreshToken(String refreshToken);
}
