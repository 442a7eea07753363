package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts form data to a URI and returns the body of the reply.
 */
public class HttpRequestClient {

    /**
     * Sends each entry of data as a form field (values as text), with the given extra headers
     * when not null. Returns the reply body, or null when the reply has none.
     */
    public String sendRequest(URI uri, Map<?, ?> data, Map<String, String> headers) throws IOException {
        HttpPost post = new HttpPost(uri);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                post.addHeader(header.getKey(), header.getValue());
            }
        }
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        if (data != null) {
            for (Map.Entry<?, ?> entry : data.entrySet()) {
                fields.add(new BasicNameValuePair(String.valueOf(entry.getKey()),
                        entry.getValue() == null ? null : String.valueOf(entry.getValue())));
            }
        }
        post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpResponse response = client.execute(post);
            return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            client.close();
        }
    }
}
