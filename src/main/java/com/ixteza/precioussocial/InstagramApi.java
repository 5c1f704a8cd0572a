package com.ixteza.precioussocial;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.Verb;
import org.scribe.utils.OAuthEncoder;

/*=========================================================================
 * InstagramApi
 * OAUTH Ver: 2.0
 * The scribe API description of Instagram, used by Instagram.connect.
 * The code from the callback is exchanged (POST) for a token that is
 * read from the JSON answer.
=========================================================================*/

public class InstagramApi extends DefaultApi20 {
	/**
	 * The two %s slots take the client id and the encoded callback, in that order.
	 */
	private static final String AUTHORIZE_URL = "https://api.instagram.com/oauth/authorize/?client_id=%s&redirect_uri=%s&response_type=code";
	private static final String ACCESS_TOKEN_URL = "https://api.instagram.com/oauth/access_token?grant_type=authorization_code";

	@Override
	public String getAccessTokenEndpoint()
	{
		return ACCESS_TOKEN_URL;
	}

	@Override
	public Verb getAccessTokenVerb()
	{
		return Verb.POST;
	}

	@Override
	public AccessTokenExtractor getAccessTokenExtractor()
	{
		// The answer is {"access_token":"...", "user":{...}}.
		return new JsonTokenExtractor();
	}

	@Override
	public String getAuthorizationUrl(OAuthConfig config)
	{
		// Only the callback is URL-encoded; the API key goes in as it is.
		return String.format(AUTHORIZE_URL, config.getApiKey(), OAuthEncoder.encode(config.getCallback()));
	}
}
