package fr.seltatix.commons.elog;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Represents an Elog entry: the map holds the form fields posted to the Elog URL.
 */
public class Elog extends HashMap<String,String> {

	private static final long serialVersionUID = 1L;

	private String m_elog;
	
	/**
	 * Defaults sent with every entry. A later put of the same key replaces them, so callers can
	 * override any of them.
	 */
	public Elog(String baseUrl) {
		m_elog = baseUrl;
		this.put("entry_modified", "1");
		this.put("encoding", "plain");
		this.put("next_attachment", "0");
		this.put("cmd", "Valider");
	}

	/**
	 * Each map entry becomes one UTF-8 text part. The order of parts follows HashMap iteration and is
	 * not fixed. Any status other than 302, including 200, is thrown as a failure.
	 */
	public void publish() throws Exception {
        HttpPost httppost = new HttpPost(m_elog);
        MultipartEntity multiPartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        for ( Map.Entry<String,String> e : this.entrySet() ) {
           multiPartContent.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
        }
        httppost.setEntity(multiPartContent);
        HttpClient httpclient = new DefaultHttpClient(); 
        HttpResponse response = httpclient.execute(httppost);
        StatusLine sl = response.getStatusLine();
        httpclient.getConnectionManager().shutdown();
        /* a successful post is answered by a redirect */
        if (sl.getStatusCode()!=HttpStatus.SC_MOVED_TEMPORARILY)
        	throw new Exception(m_elog + ": " + sl.toString());
	}

	@Override
	public String toString() {
		return m_elog;
	}
	
	
}
