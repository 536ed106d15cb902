/*
 * Serves resources from an IResourceProvider over a small HTTP/1.0 server on localhost.
 * getInstance keeps one server per provider and starts its accept loop on a new thread.
 * getResourceUri maps a path to a resource id and returns the matching localhost URL. Each
 * accepted connection is handled by a Handler on the pool; it reads the GET path, streams the
 * mapped resource, or answers 404.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceServer
implements Runnable{
    private ExecutorService pool;
    private int port = 4000;
    private final IResourceProvider provider;
    private ConcurrentHashMap<String, String> urlMap;
    private ServerSocketChannel server;
    /**
     * Each new server takes the next port, so the first gets 4000, the second 4001, and so on.
     */
    private static int last_port = 4000;
    private synchronized static int getNextPort(){
    	return last_port++;
    }

    private ResourceServer(IResourceProvider provider) {
    	this.provider = provider;
    	// Connections are handled in parallel only if the provider says it is thread-safe;
    	// otherwise one at a time.
    	this.pool = provider.isThreadSafe() ? Executors.newCachedThreadPool()
    			: Executors.newSingleThreadExecutor(); 
    	this.port = getNextPort();
    	urlMap = new ConcurrentHashMap<String, String>();
    }
    
    
    
    private static HashMap<IResourceProvider, ResourceServer> servers = new HashMap<IResourceProvider, ResourceServer>();
    public static synchronized ResourceServer getInstance(IResourceProvider provider){
    	ResourceServer srv = servers.get(provider);
    	if(srv == null){
    		srv = new ResourceServer(provider);
    		servers.put(provider, srv);
    		// The accept loop starts at creation, so the returned server is usually already
    		// listening by the time its URLs are used.
    		new Thread(srv).start();
    	}
    	
    	return srv;
    }

    public void run() {
    	try {
    		server = ServerSocketChannel.open();
    		server.socket().bind(new InetSocketAddress(port));

        	while (true) {
        		this.pool.execute(new Handler(server.accept()));
        	}
    	} catch (IOException ex) {
    		// The loop ends only through an IOException from bind or accept, which also stops the
    		// handler pool.
    		pool.shutdown();
    	}
    }
    
    public Uri getResourceUri(String url, CharSequence resource){
    	urlMap.put(url.startsWith("/") ? url : '/' + url, resource.toString());
    	
    	return new Uri.Builder().scheme("http").authority("localhost:" + port).appendPath(url).build();
    }

    protected class Handler implements Runnable {
    	private final SocketChannel client;
    	private CharsetDecoder decoder;
    	private CharsetEncoder encoder;

    	public Handler(SocketChannel accept) {
    		this.client = accept;
    		Charset charset = Charset.forName("US-ASCII");
    		this.decoder = charset.newDecoder();
    		this.encoder = charset.newEncoder();
    	}

    	public void run() {
    		// A single read of at most 1024 bytes is expected to hold the request line.
    		ByteBuffer in = ByteBuffer.allocate(1024);
    		CharBuffer chars;
    		String url = null;

    		try {
    			while (url == null && client.read(in) != -1) {
    				in.flip();
    				chars = decoder.decode(in);
        			
    				// For "GET /a.png HTTP/1.0", the scan starts at index 4 and stops at the
    				// space, giving "/a.png"; the loop ends once a URL is set.
    				if (chars.subSequence(0, 3).toString().equals("GET")) {
            			int i = 4;
            			while (!Character.isWhitespace(chars.charAt(i))) i++;
            			url = chars.subSequence(4, i).toString();
            			handleUrl(url);
    				} else{
            			// Any request that is not a GET gets a 404 reply, and the connection is
            			// closed.
            			handleError(404);
            			break;
    				}
    			}
    		}
    		catch (IOException ex) {
    			ex.printStackTrace();
    		} 
    		finally{
                try {
					// Each connection is closed after a single response, matching HTTP/1.0.
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
    		}
    	}

    	protected void handleUrl(String url) throws IOException{
    		String id = urlMap.get(url);
    		if(id != null){
    			InputStream in = provider.getResourceAsStream(id);
    			try {
    				// Content-Length comes from available() on the stream, and the body is then
    				// copied in chunks of up to 8196 bytes.
    				client.write(getResponse(in.available(), provider.getMimeType()));
    				byte [] buff  = new byte[8196];
    				int r;
    				while( (r = in.read(buff)) != -1){
    					client.write(ByteBuffer.wrap(buff, 0, r));
    				}
    			} finally {
    				in.close();
    			}
    		}else{
    			handleError(404);
    		}
    	}

    	private ByteBuffer getResponse(int size, String type) throws IOException{
    		return encoder.encode(CharBuffer.wrap("HTTP/1.0 200 OK\nContent-Length: "
    				+ size + "\nContent-Type: " + type + "\n\n"));
    	}

        protected void handleError(int code) throws IOException{
			ByteBuffer response= encoder.encode(CharBuffer.wrap("HTTP/1.0 " + code + " ERR\n\n"));
			client.write(response);
    	}
    }

}
