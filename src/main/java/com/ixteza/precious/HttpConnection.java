/*
 * Runs one HTTP GET or POST on a background AsyncTask thread and reports the outcome to native
 * code, keyed by a caller-supplied unique id. Callers set the method, headers, body bytes or body
 * file, and id through the setters, then call startDownload, which starts the task from the UI
 * thread on the shared thread pool. The background step sends the request through one static
 * client and records the status, headers and MIME type before reading the body. Progress goes
 * through publishProgress to nativeUpdateProgress, and onPostExecute or onCancelled passes
 * everything to nativeDownloadComplete.
 */
package com.ixteza.precious;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;

public class HttpConnection extends AsyncTask<Void, Integer, byte[]> {
	static String logTag = "HttpConnection";
	/**
	 * Static, so one client and one connection manager serve every instance.
	 */
	private static final HttpClient httpClient = new HttpCustomHttpClient();

	private String connectionMethod = new String("GET");
	HttpRequestBase request;
	// parameters
	String url;
	private String uniqueId;
	private byte[] body;
	private String bodyFilename;
	private List<HeaderPair> headerPairs;
	
	// results
	private byte[] buffer;
	private String mimeType;
	private Header[] responseHeaders;
	private int statusCode;
	/**
	 * Stays -1 for GET; only the POST path sets it, to the body or file size. It is sent as the
	 * total with every progress update.
	 */
	private long contentLength = -1;
	/**
	 * Running sum of the progress counts, updated on the UI thread; bytes uploaded and bytes
	 * downloaded add into the same total.
	 */
	private long bytesTransferred = 0;
	
	static class HeaderPair {
		public String field;
		public String value;
		
		public HeaderPair(String fld, String val)
		{
			field = fld;
			value = val;
		}
	}
	
	/**
	 * Wraps the socket stream that a POST entity writes to, so each chunk sent is counted and
	 * published as progress.
	 */
	static class CountingOutputStream extends OutputStream {

	    private OutputStream delegate;
	    private HttpConnection connection;

	    CountingOutputStream(OutputStream outputStream, HttpConnection connection) {
	        super();
	        this.delegate = outputStream;
	        this.connection = connection;
	    }

	    @Override
	    public void write(int oneByte) throws IOException {
	        delegate.write(oneByte);
	        connection.publishProgress(1);
	    }

	    @Override
	    public void write(byte[] buffer) throws IOException {
	        delegate.write(buffer);
	        connection.publishProgress(buffer.length);
	    }

	    @Override
	    public void write(byte[] buffer, int offset, int count) throws IOException {
	        delegate.write(buffer, offset, count);
	        connection.publishProgress(count);
	    }
	}
	
	/**
	 * started is set on the worker thread in downloadUrl and finished on the UI thread in
	 * reportResult; waitToFinish reads both.
	 */
	private boolean started;
	private boolean finished;

	
	public HttpConnection(String url_)
	{
		url = url_;
		headerPairs = new ArrayList<HeaderPair>();
		// Reused as the read chunk in readStream, so each download progress step is at most 4096
		// bytes.
		buffer = new byte[4096];
		bodyFilename = "";
		finished = false;
		started = false;
	}

	/**
	 * Runs on the UI thread for both normal and cancelled completion. With no unique id, nothing
	 * reaches native code. Otherwise, a missing MIME type or body is replaced with a placeholder
	 * so native code never receives null. Headers are sent one call each, but only when the task
	 * was not cancelled. Completion is then reported with the last statusCode, which is 0 if no
	 * response was read.
	 */
	private void reportResult(byte[] result)
	{
		finished = true;

		if (uniqueId != null)
		{
			if ( mimeType == null ) {
				PreciousLog.log(logTag, PreciousLog.LoggingLevel.WARNING, "WARNING, NO MIME " + uniqueId);
				mimeType = "unknwn";
			}
			if (result == null) {
				PreciousLog.log(logTag, PreciousLog.LoggingLevel.WARNING, "WARNING, NO RESULT " + uniqueId);
				// An empty body stands in for null, which is what cancelled or failed requests
				// return.
				result = new String("").getBytes();
			}

			if (!isCancelled()) {
				if (responseHeaders != null) {
					for (Header header : responseHeaders) {
						nativeDownloadAddResponseHeader(PreciousJNI.StringToBytes(uniqueId),
								PreciousJNI.StringToBytes(header.getName()),
								PreciousJNI.StringToBytes(header.getValue()));
					}
				}
			}
			PreciousLog.log(logTag, PreciousLog.LoggingLevel.ERROR, "nativeDownloadComplete");
			nativeDownloadComplete(PreciousJNI.StringToBytes(uniqueId),PreciousJNI.StringToBytes(mimeType), statusCode, result);
		}
		else
		{
			PreciousLog.log(logTag, PreciousLog.LoggingLevel.ERROR, "ERROR, NO UNIQUE ID");
		}
    }
	

	
	public static native void nativeDownloadAddResponseHeader(byte[] downloadId, byte[] name, byte[] value);
    public static native void nativeDownloadComplete(byte[] downloadId, byte[] mimeType, int statusCode, byte[] body);

	public static native void nativeUpdateProgress(byte[] downloadId, long bytesDownloaded, long bytesTotal);
	
	
	/**
	 * Reads to the end of the stream, or stops early on cancellation and keeps what was read so
	 * far. Progress is published only when the declared length is positive; an unknown length of
	 * -1 gives no updates.
	 */
	private byte[] readStream(InputStream is, long length) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int numRead;
		while (-1 != (numRead = is.read(buffer))) {
		  bytes.write(buffer, 0, numRead);
		  if (length > 0) {
			  publishProgress(numRead);
		  }
		  
		  // break out early
		  if ( isCancelled() ) break;
		}

		return bytes.toByteArray();
	}
	
	
	/**
	 * Returns the body, or null when the method is neither POST nor GET, when no usable response
	 * or entity exists, or when the task is cancelled. Any exception cancels the task, and the
	 * finally block then aborts the request and returns null.
	 */
	private byte[] performRequest() throws IOException
	{
		InputStream is = null;

		try
		{
			request = null;
			if (connectionMethod.equalsIgnoreCase("POST"))
			{
	            HttpPost post = new HttpPost(url);
				
	            if (bodyFilename.isEmpty()) {
	                // A byte body is used whenever no file name is set, so setBody must be called
	                // before a POST that has no file.
	                contentLength = body.length;
	                post.setEntity(new ByteArrayEntity(body) {
	                	private final HttpConnection connection = HttpConnection.this;

	                	@Override
		                public void writeTo(final OutputStream outstream) throws IOException {
		                    super.writeTo(new CountingOutputStream(outstream, connection));
		                }
		            } );
	            }
	            else {
	            	File f = new File(bodyFilename);
	            	contentLength = f.length();
	            	post.setEntity(new FileEntity(f, "binary/octet-stream") {
	                	private final HttpConnection connection = HttpConnection.this;

	                	@Override
		                public void writeTo(final OutputStream outstream) throws IOException {
		                    super.writeTo(new CountingOutputStream(outstream, connection));
		                }
		            } );
	            }
	            request = post;
			}
			else if (connectionMethod.equalsIgnoreCase("GET"))
			{
				request = new HttpGet(url);
			}
			else {
				PreciousLog.log(logTag, PreciousLog.LoggingLevel.ERROR, "Unsupported Connection method " + connectionMethod);
			}
			
			
			if ( request == null ) {
				return null;
			}
			
			// Set the request headers
			for ( HeaderPair pair : headerPairs ) {
				request.addHeader(pair.field, pair.value);
			}
			
            PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "START myHttpClient.execute(" + request + ")");
			HttpResponse response = httpClient.execute(request);
            PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "END myHttpClient.execute(" + request + ")");

 
			// A response that arrives after cancellation is not read, so the status, headers and
			// MIME type keep their defaults.
			if (response != null && !isCancelled()) {

				// any response status code is accepted
				
				HttpEntity entity = response.getEntity();
				responseHeaders = response.getAllHeaders();
				statusCode = response.getStatusLine().getStatusCode();
				
				if(entity != null) {
					
					Header ct = entity.getContentType();
                    
					is = entity.getContent();
					

                    if ( ct != null ) {
                    	String mime = ct.getValue();
                    	// Keeps only the media type; for example, "text/html; charset=utf-8"
                    	// becomes "text/html".
                    	mime = mime.split(";")[0].trim();
                    	mimeType = mime;
                    }
                    
					Header contentEncoding = entity.getContentEncoding();
					if (contentEncoding != null) {
						HeaderElement[] codecs = contentEncoding.getElements();
						for (int i = 0; i < codecs.length; i++) {
							// Only gzip is decoded here; a body with any other content encoding is
							// returned as raw bytes.
							if (codecs[i].getName().equalsIgnoreCase("gzip")) {
								is = new GZIPInputStream(is);
								break;
							}
						}
					}
					
					// The declared length only decides whether progress is published; reading
					// always continues to the end of the stream.
					byte[] ret = readStream(is, entity.getContentLength());
					return ret;
				}
			}
		}
		catch (InterruptedIOException e)
		{
			PreciousLog.log(logTag, PreciousLog.LoggingLevel.WARNING, "IO interrupted: " + url + " ex: " + e);
			cancel(true);
		}
		catch(java.lang.Exception e) {
			PreciousLog.log(logTag, PreciousLog.LoggingLevel.WARNING, "Exception loading " + url + " ex: " + e);
			cancel(true);
		}
		finally {
			if (is != null)
				is.close();
			if ( isCancelled() ) {
				PreciousLog.log(logTag, PreciousLog.LoggingLevel.WARNING, "download aborted: " + request);
				if (request != null)
					request.abort();
				// A return inside finally replaces any value or exception from the try block, so a
				// cancelled task yields null.
				return null;
			}
		}
		
		return null;
	}
	
	private byte[] downloadUrl() {
		byte[] ret;
		String currentName = Thread.currentThread().getName();
		// The pool thread is named after the URL while the request runs and gets its old name back
		// afterwards, because pool threads are reused.
		Thread.currentThread().setName(this.url);
		started = true;
	    try {
	        ret = performRequest();
	    } catch (IOException e) {
			PreciousLog.log(logTag, PreciousLog.LoggingLevel.ERROR, "downloadUrl Failed IOException: " + url);
	        e.printStackTrace();
	        // An IOException that escapes performRequest, for example from closing the stream,
	        // yields this message as the body instead of null.
	        ret = new String("Unable to retrieve web page. URL may be invalid.").getBytes();
	    }
	    Thread.currentThread().setName(currentName);

	    return ret;
	}

	@Override
	protected byte[] doInBackground(Void... params) {

		return downloadUrl();
	}
	
	@Override
	protected void onCancelled(byte[] result) {
		reportResult(result);
	}
	
	@Override
	protected void onPostExecute(byte[] result) {
		reportResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Each publishProgress call carries a single count, which is read from progress[0].
		bytesTransferred += progress[0];
		PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "Progress " + bytesTransferred);
		
		// For GET, contentLength is -1, so native code receives an unknown total for downloads.
		nativeUpdateProgress(PreciousJNI.StringToBytes(uniqueId), bytesTransferred, (long)contentLength);
	}
	 
	public void setBody(byte[] body_)
	{
		body = body_;
	}
	
	public void setUniqueId(String uniqueId_)
	{
		uniqueId = uniqueId_;
	}
	
	public void setBodyFilename(String filename)
	{
		bodyFilename = filename;
	}
		
	public void setConnectionMethod(String method) {
		connectionMethod = method;
	}
	
	public void setHeaderField(String field, String value)
	{
		// Headers accumulate in call order; adding the same field twice sends it twice.
		headerPairs.add(new HeaderPair(field, value));
	}
	
	public void cancelDownload() {
		PreciousLog.log(logTag, PreciousLog.LoggingLevel.WARNING, "cancelDownload");
		
		cancel(true);
	}
	
	/**
	 * Returns immediately without blocking. It acts only on a started, unfinished, uncancelled
	 * task that has a request, and it aborts that request on a new thread.
	 */
	public void waitToFinish() {
		PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "waitToFinish " + started + "," + finished);

		if ( !started ) return;
		if ( finished ) return;
		if ( isCancelled() ) return;
		if ( request == null ) return;
		
		new Thread(new Runnable() {
			private final HttpConnection connection = HttpConnection.this;
			public void run() {

				try {
					if (connection.request != null) {
						PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "m_connection.abort()");
						connection.request.abort();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	/**
	 * The task is executed from the UI thread; if executeOnExecutor throws, for example because
	 * the task already ran, the task is cancelled instead.
	 */
	public void startDownload(){
		
		PreciousUiActivity.GetUiActivity().runOnUiThread( new Runnable() {
			private final HttpConnection connection = HttpConnection.this;
			 public void run() {

				 PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "ASYNC startDownload: " + connection.url);
			     
				 try {
					 connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				 } catch (Exception e) {
					 PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "ASYNC startDownload: FAILED " + e);
					 connection.cancel(true);
				 }
				 
			 }
		});
	}
}
