/*
 * Loads XML configuration through SAX and uses this object as its own content handler. The XML can
 * come from three places: an HTTP GET to the server host, a copy kept in private SharedPreferences
 * under the request path, or an asset named after the package. load picks the order of sources.
 * fetch either stores the raw response body or parses it, and loadFromCache and loadFromAssets
 * parse text that is already on the device. Every source rebuilds the shared parser fields and
 * reports success through the loaded flag, which only setLoaded changes in this class. Network,
 * parser and I/O failures are caught and end as false or as a silent return, never as a thrown
 * exception.
 */
package com.cms.ads5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.cms.ads.DeviceUtils;
import com.cms.ads.ApiPaths;
import com.cms.ads.GzipHttpEntity;
import com.cms.ads.ServerHost;
import com.cms.AdConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class ContentLoader extends DefaultHandler
{
	/**
	 * The factory, parser and adapter are shared by every loading method, and each method rebuilds
	 * them before it parses, so a parse never reuses an adapter from an earlier call.
	 */
	private SAXParserFactory       parserFactory;
	private SAXParser              parser;
	private ParserAdapter          parserAdapter;
	private SharedPreferences      prefs;
	SharedPreferences.Editor       prefsEditor;
	/**
	 * This is the result flag that fetch, loadFromCache and loadFromAssets return after a parse;
	 * nothing here sets it except setLoaded.
	 */
	private boolean                loaded = false;
	/**
	 * Stays null until the first startElement call and is replaced at every start tag.
	 */
	private StringBuffer           textBuffer = null;
	        Activity               activity;
	        String                 xmlPath = "/xml/";

	ContentLoader(Activity context)
    {
		super();
		activity = context;
		// Cached responses are stored in these preferences, with the request path as the key and
		// the raw XML text as the value.
		prefs = activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	
	   @Override
	    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	    {
		   // Starting a fresh buffer at every start tag means getTextBuffer holds only the
		   // characters received since the most recent element began.
		   textBuffer = new StringBuffer();
	    }

	   @Override
	    public void endElement(String namespaceURI, String localName, String qName)
	    {
	    }

	   @Override
			    public void characters(char[] chars, int start, int length)
	    {
	        // Appends rather than replaces, because SAX may split one element's text across
	        // several characters calls.
	        this.textBuffer.append(chars, start, length);
	    }

	   void loadServerXml() 
	   {
		   String url = "http://" + ServerHost.getHostName() + xmlPath;
	    	parserFactory        = SAXParserFactory.newInstance();
	    	parser               = null;
	    	parserAdapter        = null;

	    	HttpParams httpParameters;
	    	try
	    	{
				parser         = parserFactory.newSAXParser();
				parserAdapter  = new ParserAdapter(parser.getParser());
				parserAdapter.setContentHandler(this);
	    	
		    	httpParameters = new BasicHttpParams();
				// Allows 3000 ms to connect and 7000 ms of socket inactivity, which is shorter
				// than the limits fetch uses.
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

				int timeoutSocket = 7000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    	}
	    	catch(SAXException e) { e.printStackTrace(); return; }
	    	catch (ParserConfigurationException e)  {
				e.printStackTrace();
				return;
			}

	    	try
	    	{
				HttpResponse response = null;

			    HttpClient client = new DefaultHttpClient(httpParameters);
				HttpGet getRequest = new HttpGet(url);
				response = client.execute(getRequest);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
        		    InputStream stream = null;
					HttpEntity entity = response.getEntity();
                    stream =  entity.getContent();
					if ( stream != null )
					{
						BufferedReader br = new BufferedReader(new InputStreamReader(stream));
						String line = "";
							StringBuilder body = new StringBuilder();
							if(br != null)
							{
								// readLine strips line terminators, so the lines are joined with
								// nothing between them before parsing.
								while ((line = br.readLine()) != null) { body.append(line); }
								// A response with an empty body is skipped rather than handed to
								// the parser.
								if(body.toString().length()>=1)
								parserAdapter.parse(new InputSource(new StringReader(body.toString())));
							}
				        }
				}
				
		    } 
	    	catch (ClientProtocolException e) { } 
	    	catch (IOException e){ } catch(SAXException e) { }
	   }

	    /**
	     * Loads the resource at the given path from the server, the local cache or the bundled assets.
	     */
	    public void load(String path )
			{
    	// With remote loading enabled, an AdConfigParser first stores a fresh copy and then parses
    	// it from the cache. If that parse does not set loaded, it also fetches and parses
    	// directly. Any other instance only fetches and parses.
    	if (AdConfig.remoteEnabled == true)
		  {
    		if (this instanceof AdConfigParser)
			 {
    			// The result is ignored, so if the fetch fails, loadFromCache parses whatever text
    			// was stored by an earlier call.
    			fetchAndStore(path);
    			
			  if (loadFromCache(path)) return;
	         }
		  
			if (fetchAndParse(path))
			 {
		        return;
			 }
		  }
    	
		// This fallback is reached when remote loading is off or when every remote attempt
		// returned false, and it applies only to AdConfigParser.
		if (this instanceof AdConfigParser) 
		 {
	       loadFromAssets(path);
		 }
	  }

	   // Fetches the path from the server and either stores the response in the preferences or parses it as XML.
	 private boolean fetch(String path, boolean saxParsing)
	 {
		// saxParsing selects one of two outcomes: false stores the body under path and returns
		// true, and true parses the body and returns loaded.
		int timeoutConnection = 0;
		int timeoutSocket = 0;
		URI url = null;
		HttpResponse response = null;
		HttpGet getRequest ;
		 InputStream stream;
		
		// The multi-argument URI constructor quotes characters in the path and query that are not
		// allowed there; a syntax error leaves url null and the method returns false.
		StringBuilder query = DeviceUtils.buildQueryString(activity);
		try { url = new URI("http", ServerHost.getAuthority(), path, query.toString(), ""); } 
        catch (URISyntaxException e) { e.printStackTrace(); }
		
		if(url != null)
		{
			HttpParams httpParameters = new BasicHttpParams();
			   // Allows 7000 ms to connect and 11000 ms of socket inactivity.
			   timeoutConnection = 7000;
			   timeoutSocket = 11000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket );
	    try {
		    HttpClient client = new DefaultHttpClient(httpParameters) ;
			getRequest = new HttpGet(url.toString());
			String userAgent = "Kovacnica 3.7.0 " + activity.getPackageName() ;
		    getRequest.setHeader("User-Agent",userAgent); 
		    response = client.execute(getRequest);
            
            if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
		    {
		    	HttpEntity entity = response.getEntity();
	            if(entity == null) return false;   

	            Header contentEncoding = entity.getContentEncoding();
		    	if(contentEncoding != null)
		    	{
		    			try
		    			  {
		    				HeaderElement[] codecs = contentEncoding.getElements();
		    				if(codecs != null)
		    				{	
		    					// Only the first element named gzip, compared without regard to
		    					// case, causes the entity to be wrapped; the other encodings are
		    					// ignored.
		    					for (int i = 0; i < codecs.length; i++) 
		    					{
		    					if(codecs[i].getName().equalsIgnoreCase("gzip"))
		    					{
                                    entity = new GzipHttpEntity(entity);
		    						break;
		    					}
		    				 }
		    				}
		    			}
		    			 catch (ParseException e) 
		    			  {
		                     // do nothing
		    			  }
		    	}
				
                if (!saxParsing)
                { 
                      // store the raw response in the preferences
                	String content = EntityUtils.toString(entity);
                	// A body of fewer than 40 characters, for example 39, is not stored, so any
                	// earlier cached copy under the same path is kept.
                	if((content == null) || (content.length() < 40))return false;	
                    prefsEditor.putString(path, content);
                    prefsEditor.commit();
         		    return true;
                 }

                // The parser must be rebuilt here because the adapter fields may still be bound
                // from an earlier call.
                parserFactory        = SAXParserFactory.newInstance();
    	        parser               = null;
                
    	        try // SAX Parser
    	        {
					parser         = parserFactory.newSAXParser();
					parserAdapter  = new ParserAdapter(parser.getParser());
					parserAdapter.setContentHandler(this);
		               
                } catch(SAXException se) { return false; } catch(ParserConfigurationException e) {  return false; }		    	
		    	
		    	stream = entity.getContent();
		    	if ( stream != null )
		        {
		 		  BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		          String line = "";
                 StringBuilder body = new StringBuilder();
		          if(br != null)
		           {
			          while ((line = br.readLine()) != null) { body.append(line); }
			          // The 40-character minimum is checked after line breaks are removed, so a
			          // 41-character body split over two lines counts as 40 and is still parsed.
			          if(body.toString().length()>=40)
			          {
		               parserAdapter.parse(new InputSource(new StringReader(body.toString())));
		               // A parse that raises no exception still returns false unless the handler
		               // callbacks set loaded through setLoaded.
		               return loaded;
			          }
                       else return false;
		           }
		          else return false;
		         }
	            else return false;
		    } else return false;
	    } catch (ClientProtocolException e) { return false; } catch (UnsupportedEncodingException e) {return false; } catch(IOException ioe) { return false; } catch(SAXException se) { return false; }
	    }
		return false;
	  }
	   
	   
	   private boolean fetchAndStore(String path)
	   {
   		// This path returns true once the body is stored, without checking whether the text is
   		// valid XML.
   		return fetch(path, false);
	   }

	   boolean fetchAndParse(String path)
	   {
   		// Package-private so that callers can skip the cache and parse straight from the server.
   		return fetch(path, true);
	   }

      private boolean loadFromCache(String path)
	    {
	
	    	if(activity == null) return false;
	    	// Returns false when the device reports no network, even if a cached copy exists.
	    	if (!DeviceUtils.isNetworkConnected(activity)) return false;
	    	
	    	parserFactory        = SAXParserFactory.newInstance();
	    	parser               = null;

	      try // SAX Parser
	      {
	         parser        = parserFactory.newSAXParser();
	         parserAdapter = new ParserAdapter(parser.getParser());
	         parserAdapter.setContentHandler(this);
	      } catch(ParserConfigurationException e) {return false;} catch(SAXException se) { return false; }

	      // If parsing the cached text throws, the entry is written back as null so that later
	      // calls do not parse the same text again.
	      try
	      {
	    	  if(hasCached(path))
	    	  {
	    		  // A stored empty string is treated as a cache miss.
	    		  if(prefs.getString(path, "").length()>0)
	    	       parserAdapter.parse(new InputSource(new StringReader(prefs.getString(path, ""))));
	    		  
	    	      else return false;
	    	  }
	    	  else return false;
	      }catch(IOException e){ prefsEditor.putString(path, null); prefsEditor.commit();  return false; } catch(SAXException e) {  prefsEditor.putString(path, null); prefsEditor.commit(); 	 return false; }

	      // Reaches this line only after a parse, so the result depends on loaded as the callbacks
	      // left it.
	      return loaded;
	   }
	   

	  private boolean loadFromAssets( String path)
	    {
		  if(activity == null) return false;
	    	// This method also returns false without a network connection, even though the asset
	    	// is on the device.
	    	if (!DeviceUtils.isNetworkConnected(activity)){ return false; }
		  
		AssetManager am = activity.getAssets();
   
    	SAXParserFactory factory = SAXParserFactory.newInstance();
    	ParserAdapter adapter;
	    
    	try // SAX Parser
    	{
         SAXParser saxParser = factory.newSAXParser();
         adapter = new ParserAdapter(saxParser.getParser());
         adapter.setContentHandler(this);
    	} catch(ParserConfigurationException e) {  return false; } catch(SAXException se) { return false; }
     
    		try
    		 {
    			// Only the options path has a bundled asset; any other path falls through and
    			// returns false.
    			if (path.equalsIgnoreCase(ApiPaths.getOptionsPath())) 
    			   {
    				// The asset name is the package name with its dots removed plus .xml, so
    				// com.example.app becomes comexampleapp.xml.
    				String xmlName = activity.getPackageName().replace(".", "");
    				xmlName += ".xml";
    			    // The asset is closed after parsing, on success or failure.
    			    try (InputStream fs = am.open(xmlName)) {
    		        adapter.parse(new InputSource(fs)); 
    			    }
    		        return loaded;
    			   }
    		} 

    		catch(IOException ioe) {  return false; } catch(SAXException se) {  return false; }
    		return false;
	    }

    private boolean hasCached(String path)
	 {
		 // Uses a null default so that a missing key can be told apart from a stored empty string.
		 return prefs.getString(path, null) != null;
	}
	
	public boolean isLoaded()
	{
		return loaded;
		
	}

	void setLoaded(boolean loaded) 
	  {
		// The only place where loaded changes, so code that handles the SAX callbacks must call
		// this to make a load report success.
		this.loaded = loaded;
		
	}
	
	StringBuffer getTextBuffer()
	{
		// Returns the live buffer and not a copy, and it is null before any element has started.
		return textBuffer;
		
	}
	
	    // Getter and Setter For activity *************************************************
	    public Activity getActivity()
	    {
	    	return activity;
	    }
	    
	    public void setActivity(Activity activity)
	    {
	    	// Replacing the activity changes the context for network checks, assets, the query
	    	// string and the package name, but prefs and prefsEditor stay tied to the activity
	    	// given to the constructor.
	    	this.activity = activity;
	    }

  
}
