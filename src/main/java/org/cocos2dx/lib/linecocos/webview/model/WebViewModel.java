/*
 * Read-only holder for a web view request's url, title and type; nothing in the class assigns
 * them.
 */
package org.cocos2dx.lib.linecocos.webview.model;

/**
 * The showWebView request: {"url", "title", "type"}.
 */
public class WebViewModel
{
	private String url;
	private String title;
	private String type;

	public String getUrl()
	{
		return url;
	}

	public String getTitle()
	{
		return title;
	}

	public String getType()
	{
		return type;
	}
}
