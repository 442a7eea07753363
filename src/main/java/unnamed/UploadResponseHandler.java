/*
 * Listens for the response to one upload batch and carries that batch's CRC maps and location
 * timestamp. When data is received, it reports success to DataUploadService before the base
 * listener handles it. Its broadcast action is always DATA_UPLOAD_RESPONSE_INTENT.
 */
package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.UploadIntentHandler;

import java.util.Map;

class UploadResponseHandler extends BaseResponseListener {
    final DataUploadService service;
    private Map<String,String> crcStrings;
    private Map<String, Long> crcValues;
    private String timestamp;
    
    public UploadResponseHandler(DataUploadService service, Map crcStrings, Map crcValues, String timestamp) {
        super(service.application, UploadIntentHandler.class);
        this.service = service;
        this.crcStrings = crcStrings;
        this.crcValues = crcValues;
        this.timestamp = timestamp;
    }
    
    @Override
    public String buildIntentAction(String requestType) {
        return "DATA_UPLOAD_RESPONSE_INTENT";
    }
    
    @Override
    public void onDataReceived(String requestId, byte[] data) {
        // Success is recorded first, so the pending set and the CRCs are updated before the base
        // handling runs.
        service.onUploadSuccess(requestId, crcStrings, crcValues, timestamp);        
        super.onDataReceived(requestId, data);
    }
        
}
