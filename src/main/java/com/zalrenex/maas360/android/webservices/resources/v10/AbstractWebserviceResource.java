/*
 * Base class for web service resources that both describe an outgoing request and take in the
 * server's reply. parseResponse reads the reply's Content-Type and hands it to a plain-blank, XML
 * or JSON path. Each path records the HTTP status, then either fills this object's fields through
 * an XML or stream parser or sets errorCode to a failure value. Parse failures are kept in the
 * exception field instead of being thrown. isRequestSuccessful then reads errorCode and exception
 * together. Subclasses adjust the flow by overriding hooks such as getXmlRootTag,
 * hasPlainBlankResponse, shouldParseErrorResource, getErrorResource and getJsonParseClass.
 */
package com.zalrenex.maas360.android.webservices.resources.v10;

import org.apache.http.HttpResponse;
import org.apache.http.HttpEntity;
import org.apache.http.Header;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import android.util.SparseArray;

import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonDeSerialization;
import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonSerialization;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.AuthResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.GsonTarget;
import unnamed.GsonStreamParser;
import unnamed.Logger3;
import unnamed.QueryParams;
import unnamed.ResponseParser;
import unnamed.StreamParser;
import unnamed.TransmissionChannel;
import unnamed.WebServiceRequest;
import unnamed.DebugFlags;
import unnamed.XmlParser;
import unnamed.AuthSession;
import unnamed.AuthToken;
import unnamed.XmlObjectParser2;

public abstract class AbstractWebserviceResource implements GsonTarget, WebServiceRequest {
	/**
	 * One Gson shared by every instance, built on the first call to getGsonForSerialization and
	 * reused afterwards.
	 */
	private static Gson sGsonForSerialization;
	
	/**
	 * errorCode holds one of several kinds of value. It can be one of these server codes read into
	 * the field during parsing, or one of the locally set values 0 and -1. For XML and JSON 403
	 * and 409 replies it holds the HTTP status itself.
	 */
	public static final int SERVER_ERROR_CODE_INTERNAL_ERROR = 1000;
	public static final int SERVER_ERROR_CODE_INVALID_BILLING_ID = 1001;
	public static final int SERVER_ERROR_CODE_INAVLID_CREDENTIALS = 1002;
	public static final int SERVER_ERROR_CODE_UNAUTHORIZED_ACCESS = 1003;
	public static final int SERVER_ERROR_CODE_CUSTOMER_SETUP_ERROR = 1004;
	public static final int SERVER_ERROR_CODE_UNAUTHORIZED_APP = 1005;
	public static final int SERVER_ERROR_CODE_UNKNOWN_ERROR = 999;
	protected static final int SERVER_ERROR_CODE_SUCCESS = 0;
	protected static final int SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP = -1;
	/**
	 * Initial value of httpStatusCode. It stays -1 when the reply has no Content-Type header,
	 * because only the parse paths record the status.
	 */
	public static final int HTTP_STATUS_UNKNOWN = -1;	
	
	public static final String APP_PLATFORM_ID = "5";
			
	private static final String LOGGER_NAME = AbstractWebserviceResource.class.getSimpleName();
	
	/**
	 * Maps each error code to a readable description; filled once by the static block below.
	 */
	private static final SparseArray<String> ERROR_CODES = new SparseArray<String>();

    static{
		ERROR_CODES.put(SERVER_ERROR_CODE_SUCCESS, "Success");
		ERROR_CODES.put(SERVER_ERROR_CODE_CUSTOMER_SETUP_ERROR, "Customer Setup error");
		ERROR_CODES.put(SERVER_ERROR_CODE_INTERNAL_ERROR, "Internal Error");
		ERROR_CODES.put(SERVER_ERROR_CODE_INVALID_BILLING_ID, "Invalid Billing ID");
		ERROR_CODES.put(SERVER_ERROR_CODE_INAVLID_CREDENTIALS, "Invalid Credentials");
		ERROR_CODES.put(SERVER_ERROR_CODE_UNAUTHORIZED_ACCESS, "Unauthorized Access");
		ERROR_CODES.put(SERVER_ERROR_CODE_UNAUTHORIZED_APP, "Unauthorized App");
		ERROR_CODES.put(SERVER_ERROR_CODE_UNKNOWN_ERROR, "Unknown Error");
		ERROR_CODES.put(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP,"Server did not send a successful http code to parse resource");
    }
		
	/**
	 * Excluded only from serialization, so a parsed reply can still fill it.
	 */
	@ExcludeFromGsonSerialization
	private String billingId;
	
	/**
	 * Starts at success, so isRequestSuccessful reports true until some parse step stores a
	 * different code or an exception.
	 */
	@ExcludeFromGsonSerialization
	private int errorCode = SERVER_ERROR_CODE_SUCCESS;
	
	/**
	 * Gson maps the JSON key errorDesc to this field; the project's own SerializedName annotation
	 * carries the same name.
	 */
	@com.google.gson.annotations.SerializedName("errorDesc")
	@SerializedName("errorDesc")
	@ExcludeFromGsonSerialization
	private String errorDescription;
	
	@ExcludeFromGsonDeSerialization
    @ExcludeFromGsonSerialization
    private AuthResource authResource;
    
	/**
	 * Public and shared with authResource. setAuthResource passes along whatever value this field
	 * holds at that moment, so it must be set first.
	 */
	@ExcludeFromGsonDeSerialization
    @ExcludeFromGsonSerialization
    public AuthSession authTokenManager;
    
	@ExcludeFromGsonDeSerialization
    @ExcludeFromGsonSerialization
    private int httpStatusCode = HTTP_STATUS_UNKNOWN;

	/**
	 * Holds the last parse failure; any non-null value makes isRequestSuccessful false even when
	 * errorCode is 0.
	 */
	@ExcludeFromGsonDeSerialization
    @ExcludeFromGsonSerialization
    private Exception exception = null;
	
	/**
	 * Chooses only the Accept and Content-Type request headers. parseResponse picks its parser
	 * from the reply's Content-Type, not from this field.
	 */
	@ExcludeFromGsonDeSerialization
    @ExcludeFromGsonSerialization
    public TransmissionChannel transmissionChannel = TransmissionChannel.XML;
	
	/**
	 * Filled only after a successful parse and keyed by header name, so a repeated header keeps
	 * its last value. Nothing in this class clears it, so entries from an earlier reply remain.
	 */
	@ExcludeFromGsonDeSerialization
    @ExcludeFromGsonSerialization
	private Map<String, Header> extraResponseHeader = new HashMap<String, Header>();;
    
	/**
	 * Method to return the billing id
	 * @return billing id of the user
	 */
    public String getBillingId() {
        return billingId;
    }

    public void setBillingId(String billingId) {
        this.billingId = billingId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

   /**
    * Method to return all the request information in the format understandable
    * by the webservice client
    * @param contextPath
    * @param queryParams
    * @return
    */
    @Override
	public String getEndPointWithQuery(String contextPath, QueryParams queryParams){
		return null;
	};

    @Override
	public HttpEntity buildRequestEntity(){
    	return null;
    }

    /**
     * Only the JSON channel yields application/json; XML and any other channel value fall back to
     * application/xml.
     */
    @Override
	public String getAcceptsHeader(){
        if(TransmissionChannel.XML == transmissionChannel){
            return "application/xml";
        }
        
        else if(TransmissionChannel.JSON == transmissionChannel){
            return "application/json";
        }

        else{
            return "application/xml";
        }    	
    }
    
    /**
     * Returns the live map, so changes made by a caller are seen by this object.
     */
    public Map<String, Header> getExtraResponseHeader() {
		return extraResponseHeader;
	}

    @Override
	public String getContentTypeHeader(){
        if(TransmissionChannel.XML == transmissionChannel){
            return "application/xml";
        }
        
        else if(TransmissionChannel.JSON == transmissionChannel){
            return "application/json";
        }

        else{
            return "application/xml";
        }    	
    }

    /**
     * False by default. When a subclass returns true, a 400 reply goes to handleErrorResponse,
     * which dereferences getErrorResource(), so that method must then be overridden to return a
     * non-null parser.
     */
    protected boolean shouldParseErrorResource()
    {
    	return false;
    }
    
    @Override
	public void parseResponse(HttpResponse httpResponse){
    	// The media type before any ";" parameter is matched, so "application/xml; charset=UTF-8"
    	// is parsed as XML.
    	// Without a Content-Type header no parser runs at all, not even the plain blank one.
    	Header contentTypeHeader = httpResponse.getFirstHeader("Content-Type");

    	if(null != contentTypeHeader ){
    		// String.valueOf turns a null header value into "null", which matches neither type and
    		// lands in the non-json/xml branch.
    		String contentType = String.valueOf(contentTypeHeader.getValue()).split(";")[0].trim();
    		Header contentLengthHeader = httpResponse.getFirstHeader("Content-Length");

            if(contentLengthHeader != null){
                Logger3.debug(LOGGER_NAME,"Size of response: ", contentLengthHeader.getValue());	                
            }
    		
            // Checked before the media type, so a resource expecting an empty body is judged on
            // its status alone, whatever type the server declared.
            if(hasPlainBlankResponse()){
            	parsePlaneBlankResponse(httpResponse);
            }
            else if("application/xml".equals(contentType)){
	    		parseXmlResponse(httpResponse);	    		
	    	}
	    	else if("application/json".equals(contentType)){
	    		parseJsonResponse(httpResponse);
	    	}
	    	else{
	    		// The body is left unparsed; only the status and the -1 code are recorded.
	    		setHttpStatusCode(httpResponse.getStatusLine().getStatusCode());
	    		setErrorCode(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP);
	    		Logger3.warn(LOGGER_NAME,"Resource: " + this.getClass().getSimpleName() + " received non json/xml type content type for parsing" );
	    	}
	    	
	    	//Update the header info
	    	if(getErrorCode() == AbstractWebserviceResource.SERVER_ERROR_CODE_SUCCESS){
	    		// Failure paths skip this copy, leaving earlier entries in the map unchanged.
	    		Header[] headers = httpResponse.getAllHeaders();
	    		for(int i = 0 ; i < headers.length ; i++){
	    			extraResponseHeader.put(headers[i].getName(), headers[i]);
	    		}
	    	}
    	}
        else{        	
        	setErrorCode(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP);
        	Logger3.warn(LOGGER_NAME,"Resource:" + this.getClass().getSimpleName() + " received null content type for parsing" );
        }
    	
    	// Runs after every path, including after the parsers have read the body. It drains what is
    	// left so the connection can be released. An IOException here is only logged and does not
    	// change errorCode or exception.
    	if(httpResponse.getEntity() != null){
            try {
				httpResponse.getEntity().consumeContent();
			} catch (IOException e) {
				Logger3.error(LOGGER_NAME, e, "Exception in consuming entity content");
			}
    	}
	}
    
    /**
     * Decides the outcome from the status alone and never reads the body: 200 and 201 give
     * success. A 400 goes to the error resource when shouldParseErrorResource allows it, and every
     * other status gives -1.
     */
    private void parsePlaneBlankResponse(HttpResponse httpResponse){
        int httpStatus = httpResponse.getStatusLine().getStatusCode();
        setHttpStatusCode(httpStatus);
        switch (httpStatus) {
            case HttpURLConnection.HTTP_OK:
                // fall through
            case HttpURLConnection.HTTP_CREATED:
                Logger3.debug(LOGGER_NAME, "Request successful of resource ", this.getClass().getSimpleName(), " .Marked Success");
                setErrorCode(SERVER_ERROR_CODE_SUCCESS);
            	break;
                      
            default:
	        	if(httpStatus == HttpURLConnection.HTTP_BAD_REQUEST && shouldParseErrorResource()){
	        		handleErrorResponse(httpResponse, httpStatus);
	        	}
	        	else{
	        		Logger3.warn(LOGGER_NAME, "Resource: " + this.getClass().getSimpleName() + " did not send a valid http status");
	        		setErrorCode(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP);
	        	}
	    		break;
        }   	
    }
    
	/**
	 * Follows the same status switch as parseXmlResponse, but reads the body as JSON, unwrapping
	 * gzip or raw deflate content first.
	 */
	private void parseJsonResponse(HttpResponse httpResponse) {
		Logger3.debug(LOGGER_NAME, "Received json response for resource ", this.getClass().getSimpleName());
		int httpStatus = httpResponse.getStatusLine().getStatusCode();
		setHttpStatusCode(httpStatus);
		switch (httpStatus) {
			case HttpURLConnection.HTTP_OK:
			// fall through
			case HttpURLConnection.HTTP_CREATED:
				Logger3.debug(
						LOGGER_NAME,
						"Request successful of resource "
						+ this.getClass().getSimpleName()
						+ ". Starting to parse json");
			InputStream responseInputStream = null;
			try {
				// A null entity throws here; the catch below stores that exception, so
				// isRequestSuccessful becomes false while errorCode stays 0.
				responseInputStream = httpResponse.getEntity().getContent();
				
				//Check if the stream needs to be inflated.
				if (httpResponse.containsHeader("Content-Encoding")) {
					Header[] headers = httpResponse.getHeaders("Content-Encoding");
					Header header = headers[0];
					if (header.getValue().equalsIgnoreCase("gzip")) {
						responseInputStream = new GZIPInputStream(responseInputStream);
					} else if (header.getValue().equalsIgnoreCase("deflate")) {
						responseInputStream = getInflatedInputStream(responseInputStream);
					}
				}
				
				InputStream gsonInputStream = getInputStream(responseInputStream);
				// A non-null getJsonParseClass makes the parser read the body as that type instead
				// of as this object's own class.
				if (null != getJsonParseClass())
					getJsonPojofier()
							.populateFromStreamOfType(this, gsonInputStream,
									getJsonParseClass());
				else
					getJsonPojofier().populateFromStream(this, gsonInputStream);
			} 
			catch (Exception e) {
				// Exceptions are stored rather than rethrown, so callers must check getException
				// or isRequestSuccessful.
				Logger3.error(LOGGER_NAME, e, "Resource:" + this.getClass().getSimpleName());
				setException(e);
			}
			finally {
				// Closing the outermost wrapper also closes the entity stream it wraps.
				if (null != responseInputStream) {
					try {
						responseInputStream.close();
					} catch (IOException ex) {
						//Ignore
					}
				}
			}
			break;

			case HttpURLConnection.HTTP_BAD_REQUEST:
				if(shouldParseErrorResource()){
					handleErrorResponse(httpResponse, httpStatus);
				}
				else{
					setErrorCode(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP);
					Logger3.warn(LOGGER_NAME,
							"Resource:" + this.getClass().getSimpleName()
									+ " did not receive valid response code, expected 200 but was " +
											httpStatus);
				}
			break;

			case HttpURLConnection.HTTP_FORBIDDEN:
				Logger3.warn(
						LOGGER_NAME,
						"Request with resource "
								+ this.getClass().getSimpleName()
								+ " failed with Http " + httpStatus
								+ " error.");
				// Stores 403 itself as the error code, so callers can tell a forbidden reply apart
				// from the generic -1.
				setErrorCode(HttpURLConnection.HTTP_FORBIDDEN);
				break;

			case HttpURLConnection.HTTP_CONFLICT:
				Logger3.warn(
						LOGGER_NAME,
						"Request with resource "
								+ this.getClass().getSimpleName()
								+ " failed with Http " + httpStatus
								+ " error.");
				// Likewise stores 409 itself as the error code.
				setErrorCode(HttpURLConnection.HTTP_CONFLICT);
				break;

			default:
				setErrorCode(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP);
				Logger3.warn(LOGGER_NAME,
						"Resource:" + this.getClass().getSimpleName()
								+ " did not receive valid response code, expected 200 but was " +
												httpStatus);
		}
    }

    /**
     * Returns an {@link InflaterInputStream} that inflates the given raw deflate {@link InputStream}
     * 
     * @param httpResponse
     * @return InflaterInputStream
     */
    private InputStream getInflatedInputStream(InputStream httpResponse) {
        // nowrap mode reads raw deflate data with no zlib header or checksum.
        final Inflater inflater = new Inflater(true);
        InflaterInputStream deflaterInputStream = new InflaterInputStream(httpResponse,
                inflater) {
            // An InflaterInputStream built with a caller-supplied Inflater does not end it on
            // close. Ending it here in finally releases the inflater's native memory even if
            // closing the stream fails.
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    inflater.end();
                }
            }
        };
        return deflaterInputStream;
    }

    /**
     * Only 200 and 201 lead to parsing; 400, 403 and 409 get the same handling as in
     * parseJsonResponse.
     */
    private void parseXmlResponse(HttpResponse httpResponse){
        Logger3.debug(LOGGER_NAME,"Received xml response for resource " , this.getClass().getSimpleName());	
        int httpStatus = httpResponse.getStatusLine().getStatusCode();
        setHttpStatusCode(httpStatus);
        switch (httpStatus) {
            case HttpURLConnection.HTTP_OK:
                // fall through
            case HttpURLConnection.HTTP_CREATED:
            	Logger3.debug(LOGGER_NAME,"Request successful of resource " + this.getClass().getSimpleName() + ". Starting to parse response with root tag : " + getXmlRootTag());
            	// getXmlRootTag returns "" unless a subclass overrides it, and that value is
            	// passed to the parser as the root tag.
            	parseResponseEntity(httpResponse, getXmlRootTag());                
            	break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
        		if(shouldParseErrorResource()){
        			handleErrorResponse(httpResponse, httpStatus);
        		}
        		else{
        			setErrorCode(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP);
        			Logger3.warn(LOGGER_NAME,"Resource:" + this.getClass().getSimpleName() + " did not receive valid response code, expected 200 but was " + httpStatus);
        		}
                break;
                
            case HttpURLConnection.HTTP_FORBIDDEN:
                Logger3.warn(LOGGER_NAME,"Request with resource " + this.getClass().getSimpleName() + " failed with Http " + httpStatus + " error.");
                setErrorCode(HttpURLConnection.HTTP_FORBIDDEN);
                break;
                
            case HttpURLConnection.HTTP_CONFLICT:
                Logger3.warn(LOGGER_NAME,"Request with resource " + this.getClass().getSimpleName() + " failed with Http " + httpStatus + " error.");
                setErrorCode(HttpURLConnection.HTTP_CONFLICT);
                break;
                
            default:
            	setErrorCode(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP);
	    		Logger3.warn(LOGGER_NAME,"Resource:" + this.getClass().getSimpleName() + " did not receive valid response code, expected 200 but was " + httpStatus);	    		
	    		break;
        }
    	
    }

	/**
	 * Each failure is held in e until the stream has been closed, then logged and stored. A
	 * successful parse calls setException(null), clearing a failure stored by an earlier call.
	 */
	private void parseResponseEntity(HttpResponse httpResponse, String rootTag) {
		HttpEntity entity = null;
		InputStream in = null;
		Exception e = null;

		try {
			entity = httpResponse.getEntity();
			in = getInputStream(entity.getContent());

			// A fresh parser from getPojofier fills this object's fields directly.
			getPojofier().parse(this, null, rootTag, in);
			Logger3.debug(
					LOGGER_NAME,
					"Response succesfully received and parsed for Resource with Tag "
							+ rootTag);
			setException(null);
		} catch (IOException ex) {
			e = ex;
		} catch (XmlPullParserException ex) {
			e = ex;
		} catch (IllegalArgumentException ex) {
			e = ex;
		} catch (InstantiationException ex) {
			e = ex;
		} catch (IllegalAccessException ex) {
			e = ex;
		} catch (NoSuchMethodException ex) {
			e = ex;
		} catch (InvocationTargetException ex) {
			e = ex;
		} catch (Exception ex) {
			e = ex;
		}finally{
			if (null != in) {
				try {
					in.close();
				} catch (IOException ex) {
					//Ignore
				}
			}
		}
		if (null != e) {
			Logger3.error(LOGGER_NAME, e,
					"Resource:" + this.getClass().getSimpleName());
			setException(e);
		}
	}

	/**
	 * The error resource parses the same HttpResponse through its own parseResponse.
	 * setErrorResource does nothing in this class, so the parsed error is kept only when a
	 * subclass overrides it.
	 */
	private void handleErrorResponse(HttpResponse httpResponse, int httpStatus) {
		Logger3.warn(LOGGER_NAME,"Request with resource " + this.getClass().getSimpleName() + " failed with Http " + httpStatus + " error. Starting to parse the error response with error resource : "
				+ this.getErrorResource().getClass().getSimpleName()
				+ " " + httpStatus);
		
		//handle the errorresource issue
		ResponseParser errorResource = getErrorResource();
		errorResource.parseResponse(httpResponse);				
		setErrorResource(errorResource);

		// Set after the error resource has parsed, so the request counts as failed whatever the
		// error body said.
		setErrorCode(SERVER_ERROR_CODE_SERVER_DID_NOT_SEND_VALID_RESP);		
	}

    /**
     * When WS debug is enabled, the whole body is read into memory and logged, and a new stream
     * over those bytes is returned. The original stream is read to its end. The logged text is
     * decoded with the platform default charset; the returned stream holds the original bytes.
     */
    private InputStream getInputStream(InputStream inputStream)
    {
    	if(DebugFlags.isWSDebugEnabled()){
    		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    		byte[] buffer = new byte[1024];
    		int bytesRead = 0;
    		try {
    			// Reads 1024 bytes at a time, so a 2500-byte body takes reads of 1024, 1024 and
    			// 452. If a read fails partway, the bytes gathered so far are still logged and
    			// handed on as the stream to parse.
    			while ((bytesRead = inputStream.read(buffer)) != -1)
				{
					byteStream.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				Logger3.warn(LOGGER_NAME, e);
			}
			Logger3.verbose(LOGGER_NAME, null, "Resource: "+this.getClass().getSimpleName() + " Response is: " + byteStream.toString());
			inputStream = new ByteArrayInputStream(byteStream.toByteArray());
    	}
		return inputStream;
    }

	/**
	 * Empty by default; XML resources override it to name the root element the parser starts from.
	 */
	protected String getXmlRootTag(){
    	return "";
    }

    @Override
	public int getErrorCode(){
    	return errorCode;
    }
    
    @Override
	public String getErrorDescription(){
    	return errorDescription;
	}
    
    @Override
	public boolean isRequestSuccessful(){
    	// Both conditions must hold. A 403 reply stores 403 and fails the first. A JSON body that
    	// throws during parsing leaves errorCode at 0 but sets exception, failing the second.
    	return null == exception && errorCode == SERVER_ERROR_CODE_SUCCESS ;
    }
    
    @Override
    public int getHttpStatusCode(){
    	return httpStatusCode;
    }
    
    public void setHttpStatusCode(int httpStatusCode){
    	this.httpStatusCode = httpStatusCode;
    }
    
	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, so equal objects get equal hashes.
		// Auth data, the exception and response headers are left out.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((billingId == null) ? 0 : billingId.hashCode());
		result = prime * result + errorCode;
		result = prime * result
				+ ((errorDescription == null) ? 0 : errorDescription.hashCode());
		result = prime * result + httpStatusCode;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean returnCode = true;
		
		if (this == obj) {
			return true;
		} else if (obj == null) {
			returnCode = false;
		} else if (getClass() != obj.getClass()) {
			returnCode = false;
		} else {
			AbstractWebserviceResource other = (AbstractWebserviceResource) obj;
			if (billingId == null) {
				if (other.billingId != null)
					return false;
			} else if (!billingId.equals(other.billingId))
				return false;
			// errorDescription and httpStatusCode are compared only when the error codes match;
			// otherwise the result is already false.
			if (errorCode != other.errorCode) {
				returnCode = false;
			}
			else{
				if (errorDescription == null) {
					if (other.errorDescription != null) {
						return false;
					}
				} else if (!errorDescription.equals(other.errorDescription)) {
					return false;
				}
				if (httpStatusCode != other.httpStatusCode) {
					returnCode = false;
				}
			}
		}
		
		return returnCode;
	}
	
	/*
	 * The AuthToken can be passed in the request by setting it here.
	 * 
	 */
	@Override
	public AuthToken getAuthToken()	{
		return null;
	}
	
	@Override
	public AuthResource getAuthResource(){
		return authResource;
	}
		
	@Override
    public void setAuthDataStorageManager(AuthSession manager)
	{
		authTokenManager = manager;		
	}
	
	/**
	 * The argument must be non-null, since it is dereferenced at once. It receives the
	 * authTokenManager held at call time; a later setAuthDataStorageManager call does not reach
	 * it.
	 */
	@Override
	public void setAuthResource(AuthResource authResource){
		this.authResource = authResource;
		this.authResource.setAuthDataStorageManager(authTokenManager);
	}
    
    /**
     * Returns a new parser on every call, so each parsed reply gets its own instance.
     */
    protected XmlParser getPojofier(){
    	return new XmlObjectParser2();
    }
    
    /**
     * Likewise returns a new JSON parser for each call.
     */
    protected StreamParser getJsonPojofier(){
		return new GsonStreamParser();
	}
	
	/**
	 * Collections.emptyMap is immutable, so callers cannot add entries to it. Subclasses that need
	 * extra headers override this method and its PUT, POST and DELETE siblings.
	 */
	@Override
	public Map<String, String> getExtraGETRequestHeaders(){
		Map<String, String> headers;
		headers = Collections.emptyMap();
		return headers;
	}
	
	@Override
	public Map<String, String> getExtraPOSTRequestHeaders(){
		Map<String, String> headers;
		headers = Collections.emptyMap();
		return headers;
	}
	
	@Override
	public Map<String, String> getExtraPUTRequestHeaders(){
		Map<String, String> headers;
		headers = Collections.emptyMap();
		return headers;		
	};
	
	@Override
	public Map<String, String> getExtraDELETERequestHeaders(){
		Map<String, String> headers;
		headers = Collections.emptyMap();
		return headers;		
	};
		
	@Override
	public Exception getException(){
		return exception;
	}
	
	@Override
	public void setException(Exception e){
		exception = e;
	}
	
	/**
	 * Null here; see shouldParseErrorResource for when a subclass must override it.
	 */
	@Override
	public ResponseParser getErrorResource() {
		return null;
	}
	
	public void setErrorResource(ResponseParser responseParser){
		return;
	}
	
	public TransmissionChannel getTransmissionChannel() {
		return transmissionChannel;
	}
	
	/**
	 * When a subclass returns true, parseResponse judges the reply by status only and never reads
	 * the body.
	 */
	public boolean hasPlainBlankResponse() {
		return false;
	}
	
	@Override
	public void setTransmissionChannel(TransmissionChannel transmissionChannel) {
		this.transmissionChannel = transmissionChannel;
	}

	/**
	 * Set this when resource returns different object in case of response is of json type
	 *
	 * @return
	 */
	protected Class<?> getJsonParseClass() {
		return null;
	}

	/**
	 * function to copy the already parsed class to new object
	 * @param parsedClass
	 */
	@Override
	public <T> void copyGsonObject(T parsedClass){
		// The argument must be an AbstractWebserviceResource or this cast throws
		// ClassCastException. Only errorCode and errorDescription are copied across.
		AbstractWebserviceResource parsedObj = (AbstractWebserviceResource) parsedClass;
		this.setErrorCode(parsedObj.getErrorCode());
		this.setErrorDescription(parsedObj.getErrorDescription());
	}
	
    public Gson getGsonForSerialization() {
        if (sGsonForSerialization == null) {
            // Only a serialization strategy is added, so deserializing with this Gson ignores both
            // exclusion annotations.
            sGsonForSerialization = new GsonBuilder().
             addSerializationExclusionStrategy(new GsonWebServiceResourceExclusionStrategy()).
             create();
        }
        return sGsonForSerialization;
    }
	
	/**
	 * Skips every field carrying ExcludeFromGsonSerialization and every field whose declared class
	 * carries it. Fields marked only ExcludeFromGsonDeSerialization are still written.
	 */
	public static class GsonWebServiceResourceExclusionStrategy implements ExclusionStrategy {
		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return clazz.getAnnotation(ExcludeFromGsonSerialization.class) != null;
		}
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getAnnotation(ExcludeFromGsonSerialization.class) != null;
		}
	}
}
