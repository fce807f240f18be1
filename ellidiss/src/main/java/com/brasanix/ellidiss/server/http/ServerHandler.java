package com.brasanix.ellidiss.server.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.brasanix.ellidiss.server.http.parameter.IHTTPParameter;
import com.brasanix.ellidiss.spi.PluginsRegistry;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * This class process the HTTP request.
 * 
 * 
 */
public class ServerHandler implements HttpHandler
{
	@Override
	public void handle(HttpExchange httpExchange) throws IOException 
	{
		String requestMethod = httpExchange.getRequestMethod();
		if (requestMethod.equalsIgnoreCase("GET"))
		{
			try
			{
				HashMap<String, String> loParameters = new HashMap<String, String>();

				// Get all arguments for the query HTTP request
				URI uri = httpExchange.getRequestURI();
				if(uri.getQuery() != null)
				{
					// Decode all arguments of the request
					Scanner loScannerParameters = new Scanner(uri.getQuery());
					loScannerParameters.useDelimiter("\\&");
					while(loScannerParameters.hasNext())
					{
						Scanner loScannerParameter = new Scanner(loScannerParameters.next());
						loScannerParameter.useDelimiter("\\=");
						loParameters.put(loScannerParameter.next(), loScannerParameter.next());
					}

					StringBuilder loErrors = new StringBuilder();
					StringBuilder loMessages = new StringBuilder();

					// For each parameters, find the corresponding plugin.
					for (Iterator<Map.Entry<String, String>> it = loParameters.entrySet().iterator(); it.hasNext();) 
					{
						Map.Entry<String, String> e = it.next();

						// type of the parameter
						String lSParameter = e.getKey().toLowerCase();

						// parameter class corresponding to the type
						IHTTPParameter loParameter = PluginsRegistry.getInstance().newInstance(IHTTPParameter.class, lSParameter);

						// The type is invalid 
						if(loParameter == null)
						{
							loErrors.append(loErrors.length() > 0 ? " ; " : "").append("Unknowned type or no plugin found for HTTP parameter '" + e.getKey() + "'");
						}
						// The type is valid
						else
						{
							// Process the parameter
							String lSStatus = loParameter.processParameter(e.getValue());

							// null value means : parameter error.
							if (lSStatus == null)
							{
								loErrors.append(loErrors.length() > 0 ? " ; " : "").append("HTTP parameter error : '" + e.getKey() + "=" + e.getValue() + "'");
							}
							else
							{
								loMessages.append(loMessages.length() > 0 ? "<br/>" : "").append(lSStatus);
							}
						}
					}
					if (loErrors.length() > 0)
					{
						responseError(httpExchange, loErrors.toString());
					}
					else
					{
						responseMessage(httpExchange, loMessages.toString());
					}

				}
				// Marzhin page
				else if("/marzhin".equals(uri.getPath()))
				{
					URL loNextURL = Thread.currentThread().getContextClassLoader().getResource("META-INF/httpserver/marzhin/index.html");
					responseFile(httpExchange, loNextURL);
				}
				// Resources for marzhin page. (image)
				else
				{
					try
					{
						if(hasParentSegment(uri.getPath()))
						{
							throw new IOException("Invalid resource path");
						}
						URL loNextURL = Thread.currentThread().getContextClassLoader().getResource("META-INF/httpserver" + uri.getPath());     	
						responseFile(httpExchange, loNextURL);
					}
					catch(Exception e1)
					{
						responseError(httpExchange, "HTTP server Error : " + uri.getPath() );
					}

				}
			}
			catch(Exception e)
			{
				responseError(httpExchange, "HTTP server Error : " +e.getMessage());
			}
		}
		else
		{
			httpExchange.sendResponseHeaders(405, -1);
			httpExchange.close();
		}
	}

	/**
	 * Send a HTTP response which contains a classpath resource (a file or a jar entry).
	 * 
	 * @param poExchange exchange.
	 * @param poFile resource.
	 */
	protected void responseFile(HttpExchange poExchange, URL poFile) 
	{
		try
		{
			String lSName = new File(poFile.getPath()).getName();
			if(lSName != null)
			{
				int index = lSName.indexOf(".");
				if(index != -1)
				{
					String lSContent = "text/html";

					String lSExtension = lSName.substring(index+1);
					lSExtension = lSExtension.toLowerCase();
					if ("png".equals(lSExtension))
					{
						lSContent = "image/png";
					}
					if ("jpg".equals(lSExtension)  ||  "jpeg".equals(lSExtension))
					{
						lSContent = "image/jpeg";
					}

					Headers responseHeaders = poExchange.getResponseHeaders();
					responseHeaders.set("Content-Type", lSContent);
					poExchange.sendResponseHeaders(200, 0);
					OutputStream responseBody = poExchange.getResponseBody();
					InputStream reader = poFile.openStream();
					int c;
					while ((c = reader.read()) != -1) 
					{
						responseBody.write(c);
					}
					reader.close();
					responseBody.close();
				}
				else
				{
					responseError(poExchange, "HTTP server response file error : '" + poFile.getPath() + "'");
				}
			}
		}
		catch(Exception e)
		{
			responseError(poExchange, "HTTP server response file error : '" + poFile.getPath() + "'");
		}
	}

	/**
	 * Send a HTTP response which contains an error message.
	 * 
	 * @param poExchange exchange.
	 * @param pSError Error message.
	 */
	protected void responseError(HttpExchange poExchange, String pSError) 
	{
		try
		{
			Headers responseHeaders = poExchange.getResponseHeaders();
			responseHeaders.set("Content-Type", "text/html");
			poExchange.sendResponseHeaders(200, 0);
			OutputStream responseBody = poExchange.getResponseBody();
			StringBuffer lSBody = new StringBuffer("<html>");
			lSBody.append("<body>");
			lSBody.append("<table>");
			lSBody.append("<tr>");
			lSBody.append("<td>").append("<IMG SRC='marzhin/error.png' ALT=''/>").append("</td>");
			lSBody.append("<td>").append("<b>").append(escapeHtml(pSError)).append("</b>").append("</td>");
			lSBody.append("</tr>");
			lSBody.append("</table>");
			lSBody.append("</body>");
			lSBody.append("</html>");
			responseBody.write(lSBody.toString().getBytes());            	
			responseBody.close();
		} 
		catch (IOException e) 
		{
		}
	}

	/**
	 * Send a HTTP response which contains a message.
	 * 
	 * @param poExchange exchange.
	 * @param pSError message.
	 */
	protected void responseMessage(HttpExchange poExchange, String pSError) 
	{
		try
		{
			Headers responseHeaders = poExchange.getResponseHeaders();
			responseHeaders.set("Content-Type", "text/html");
			poExchange.sendResponseHeaders(200, 0);
			OutputStream responseBody = poExchange.getResponseBody();
			StringBuffer lSBody = new StringBuffer("<html>");
			lSBody.append("<body>");
			lSBody.append("<table>");
			lSBody.append("<tr>");
			lSBody.append("<td>").append("<IMG SRC='marzhin/Madevo.png' ALT=''/>").append("</td>");
			lSBody.append("</tr>");
			lSBody.append("<tr>");
			lSBody.append("<td>").append("<b>").append(pSError).append("</b>").append("</td>");
			lSBody.append("</tr>");
			lSBody.append("</table>");
			lSBody.append("</body>");
			lSBody.append("</html>");
			responseBody.write(lSBody.toString().getBytes());            	
			responseBody.close();
		} 
		catch (IOException e) 
		{
		}
	}

	/**
	 * Tell whether a path contains a parent directory segment.
	 * 
	 * @param pSPath path to check (may be null).
	 * 
	 * @return true if a segment of the path is "..".
	 */
	private static boolean hasParentSegment(String pSPath)
	{
		if (pSPath == null)
		{
			return false;
		}
		for (String lSSegment : pSPath.split("[/\\\\]"))
		{
			if ("..".equals(lSSegment))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Escape the HTML special characters of a text.
	 * 
	 * @param pSText text to escape (may be null).
	 * 
	 * @return the escaped text; null if the text is null.
	 */
	private static String escapeHtml(String pSText)
	{
		if (pSText == null)
		{
			return null;
		}
		StringBuilder lSEscaped = new StringBuilder(pSText.length());
		for (int i = 0; i < pSText.length(); i++)
		{
			char c = pSText.charAt(i);
			switch (c)
			{
				case '<': lSEscaped.append("&lt;"); break;
				case '>': lSEscaped.append("&gt;"); break;
				case '&': lSEscaped.append("&amp;"); break;
				case '"': lSEscaped.append("&quot;"); break;
				case '\'': lSEscaped.append("&#39;"); break;
				default: lSEscaped.append(c);
			}
		}
		return lSEscaped.toString();
	}

}
