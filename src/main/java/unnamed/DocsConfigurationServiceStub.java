/*
 * Server-side Binder for a request/response interface. onTransact decodes an incoming call made of
 * a request string and an optional Bundle, passes it to the subclass's sendRequest, and writes the
 * returned map back into the reply. asInterface turns an IBinder into a RemoteRequestService,
 * either by using the in-process object or by wrapping the binder in
 * DocsConfigurationServiceProxy.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class DocsConfigurationServiceStub extends Binder implements RemoteRequestService {

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean retval;
		switch (code) {
		// Answers descriptor queries with the same interface name that enforceInterface and
		// asInterface check.
		case (IBinder.INTERFACE_TRANSACTION): {
			reply.writeString("com.zalrenex.maas360.android.control.docstore.aidl.IDocsConfigurationService");
			retval = true;
			break;
		}
		case (FIRST_CALL_TRANSACTION): {
			data.enforceInterface("com.zalrenex.maas360.android.control.docstore.aidl.IDocsConfigurationService");
			Bundle bundle = null;
			String request;
			int hasBundle;
			request = data.readString();
			// This int flag tells whether a Bundle follows in the parcel; 0 means none, so
			// sendRequest receives a null bundle.
			hasBundle = data.readInt();
			if (0 != hasBundle) {
				bundle = Bundle.CREATOR.createFromParcel(data);
			}
			Map<String, Object> result = this.sendRequest(request, bundle);
			// The no-exception status is written before the map, so the caller reads the status
			// first and then the result.
			reply.writeNoException();
			reply.writeMap(result);
			retval = true;
			break;
		}
		default:
			// Other transaction codes go to Binder's default handling.
			retval = super.onTransact(code, data, reply, flags);
			break;

		}
		return retval;
	}
	
	public static RemoteRequestService asInterface(IBinder iBinder) {
		RemoteRequestService remoteRequestService;
		IInterface obj;
		if (iBinder == null) {
			remoteRequestService = null;
		} else {
			obj = iBinder.queryLocalInterface("com.zalrenex.maas360.android.control.docstore.aidl.IDocsConfigurationService");
			// The local object is used directly only if it implements RemoteRequestService;
			// otherwise calls go through a proxy over the binder.
			if (obj == null || !(obj instanceof RemoteRequestService)) {
				remoteRequestService = new DocsConfigurationServiceProxy(iBinder);
			} else {
				remoteRequestService = (RemoteRequestService) obj;
			}
		}
		return remoteRequestService;
	}
}
