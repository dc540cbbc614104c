/*
 * Posts tweets, with or without media, and runs Twitter login through twitter4j OAuth, shared
 * through getInstance. Each public action needs all five values from setSettings to be non-empty.
 * Tweeting uses a stored access-token pair when one is found. Without one, the action and its
 * message (and a copy of any media) are kept and OAuth starts. startOAuth fetches a request token
 * on a new thread and opens frame 126 with the authentication URL. The verifier must then be
 * passed to completeLogin, which gets the access token, stores it and resumes the pending action.
 * Results return as MarsMain messages and toasts.
 */
package com.pribevan.mars.twitter;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import java.io.ByteArrayInputStream;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager
{
	/**
	 * Set by startOAuth and read by completeLogin, which does nothing while it is null.
	 */
	private RequestToken requestToken = null;
	// 0: none, 1: login, 2: tweet, 3: tweet with media
	private int pendingAction = 0;
	/**
	 * Filled only when tweetWithMedia has to go through OAuth first, and read after login
	 * completes.
	 */
	private byte[] mediaBytes = null;
	/**
	 * The message kept for a tweet that waits on OAuth.
	 */
	private String pendingTweet = "";
	private String consumerKey = "";
	private String consumerSecret = "";
	/**
	 * The token pair from setSettings is checked by isSettingsReady and used only in
	 * completeLogin's configuration. Tweeting uses the pair loaded from storage instead.
	 */
	private String accessToken = "";
	private String accessTokenSecret = "";
	private String callbackUrl = "";
	
	private static TwitterManager instance = null;
	
	/**
	 * Returns false, after a toast, if any setting is empty, which makes login, tweet and
	 * tweetWithMedia return without doing anything.
	 */
	private boolean isSettingsReady()
	{
		if (!consumerKey.equals("") &&
			!consumerSecret.equals("") &&
			!accessToken.equals("") &&
			!accessTokenSecret.equals("") &&
			!callbackUrl.equals(""))
		{
			return true;
		}
		UjTools.SafeToast(UjTools.GetStringResource("TwitterSettingsNotReady"));
		return false;
	}
	
	/**
	 * Runs on a new thread because getting the request token is a network call. On failure the
	 * stack trace is printed, a failure message is sent and a toast is shown.
	 */
	private void startOAuth()
	{
		new Thread(new Runnable()
    	{
			@Override
			public void run()
			{
				ConfigurationBuilder cb = new ConfigurationBuilder();
				// The access token is null, so the request-token call runs on the consumer
				// credentials alone.
				cb.setDebugEnabled(true)
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setOAuthAccessToken(null)
				.setOAuthAccessTokenSecret(null);
				
				TwitterFactory tf = new TwitterFactory(cb.build());
				Twitter twitter = tf.getInstance();
				
				try
				{
					requestToken = twitter.getOAuthRequestToken(callbackUrl);
					// Frame 126 gets the authentication URL and a login prompt.
					FrameViewFactory.getInstance().switchToFrameWithArgs(126, 
															 			 new Object[] {requestToken.getAuthenticationURL(),
																		 UjTools.GetStringResource("PleaseLoginFirst")});
				}
				catch (TwitterException e)
				{
					e.printStackTrace();
					
					// During login the error code is prefixed with "RAT" and reported as a verify
					// failure. Otherwise it is reported as a tweet failure.
					if (pendingAction == 1)
					{
						MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, new String[] {"RAT" + e.getErrorCode()});
					}
					else
					{
						MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED, new String[] {"" + e.getErrorCode()});
					}
					UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
				}
			}
		}).start();
	}
	
	/**
	 * The token pair comes in as arguments, so either the stored pair or one just obtained can be
	 * used.
	 */
	private void postTweet(final String msg, final String accessToken, final String accessTokenSecret)
	{
		new Thread(new Runnable()
    	{
			@Override
			public void run()
			{
				try
				{
					ConfigurationBuilder cb = new ConfigurationBuilder();
					cb.setDebugEnabled(true)
					.setOAuthConsumerKey(consumerKey)
					.setOAuthConsumerSecret(consumerSecret)
					.setOAuthAccessToken(accessToken)
					.setOAuthAccessTokenSecret(accessTokenSecret);

					TwitterFactory tf = new TwitterFactory(cb.build());
					Twitter twitter = tf.getInstance();
					Status status = twitter.updateStatus(new StatusUpdate(msg));
					UjLog.LogInfo(status.getText());
					
					// A successful post sends no message arguments.
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, null);
					UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
				}
				catch (TwitterException e)
				{
					e.printStackTrace();
					
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED, new String[] {"" + e.getErrorCode()});
					UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
				}
			}
		}).start();
	}
	
	private void postTweetWithMedia(final String msg, final byte[] fileData, final String accessToken, final String accessTokenSecret)
	{
		new Thread(new Runnable()
    	{
			@Override
			public void run()
			{
				try
				{
					ConfigurationBuilder cb = new ConfigurationBuilder();
					cb.setDebugEnabled(true)
					.setOAuthConsumerKey(consumerKey)
					.setOAuthConsumerSecret(consumerSecret)
					.setOAuthAccessToken(accessToken)
					.setOAuthAccessTokenSecret(accessTokenSecret);

					TwitterFactory tf = new TwitterFactory(cb.build());
					Twitter twitter = tf.getInstance();
					
					StatusUpdate statusUpdate = new StatusUpdate(msg);
					// The message text doubles as the media name, and the bytes are read through
					// an in-memory stream.
					statusUpdate.setMedia(msg, new ByteArrayInputStream(fileData));
					Status status = twitter.updateStatus(statusUpdate);
					UjLog.LogInfo(status.getText());
					
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, null);
					UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
				}
				catch (TwitterException e)
				{
					e.printStackTrace();
					
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED, new String[] {"" + e.getErrorCode()});
					UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
				}
			}
		}).start();
	}
	
	/**
	 * Reads the saved secret. When USE_SYSTEM_DATA is set, a non-empty system value wins: saved
	 * "a" with system "" gives "a", and with system "b" gives "b".
	 */
	private String loadAccessTokenSecret()
	{
		String accessTokenSecret = DictionaryPrefs.getInstance().getString("Twitter_Access_Token_Secret", "");
		
		if(MarsDefine.USE_SYSTEM_DATA == true)
		{
			if(SystemSetting.getInstance().getValue("SYS_Twitter_Access_Token_Secret").equals("") == false)
			{
				accessTokenSecret = SystemSetting.getInstance().getValue("SYS_Twitter_Access_Token_Secret");
			}
		}
		
		return accessTokenSecret;
	}
	
	public static TwitterManager getInstance()
	{
		if (instance == null)
		{
			instance = new TwitterManager();
		}
		return instance;
	}
	
	/**
	 * Uses the same precedence as loadAccessTokenSecret, for the token.
	 */
	private String loadAccessToken()
	{
		String accessToken = DictionaryPrefs.getInstance().getString("Twitter_Access_Token", "");
		
		if(MarsDefine.USE_SYSTEM_DATA == true)
		{
			if(SystemSetting.getInstance().getValue("SYS_Twitter_Access_Token").equals("") == false)
			{
				accessToken = SystemSetting.getInstance().getValue("SYS_Twitter_Access_Token");
			}
		}
		
		return accessToken;
	}
	
	public void tweet(String msg)
	{
		if (!isSettingsReady())
		{
			return;
		}
		// Set before the token check so that startOAuth's failure report and completeLogin's
		// resume both see a tweet.
		pendingAction = 2;
		String accessToken = loadAccessToken();
		String accessTokenSecret = loadAccessTokenSecret();
		// Token and secret must both be non-empty. If either is missing, the tweet waits on OAuth.
		if (!accessToken.equals("") && !accessTokenSecret.equals(""))
		{
			postTweet(msg, accessToken, accessTokenSecret);
		}
		else
		{
			pendingTweet = msg;
			startOAuth();
		}
	}
	
	/**
	 * Must be called before any action. Values are stored as given.
	 */
	public void setSettings(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret, String callbackUrl)
	{
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
		this.callbackUrl = callbackUrl;
	}
	
	public void tweetWithMedia(String msg, byte[] fileData)
	{
		if (!isSettingsReady())
		{
			return;
		}
		pendingAction = 3;
		String accessToken = loadAccessToken();
		String accessTokenSecret = loadAccessTokenSecret();
		if (!accessToken.equals("") && !accessTokenSecret.equals(""))
		{
			postTweetWithMedia(msg, fileData, accessToken, accessTokenSecret);
		}
		else
		{
			pendingTweet = msg;
			// The pending media is a copy, so later changes to the caller's array do not reach the
			// delayed post. The direct path passes the caller's array itself.
			mediaBytes = new byte[fileData.length];
	        System.arraycopy(fileData, 0, mediaBytes, 0, fileData.length);
			startOAuth();
		}
	}
	
	public String getCallbackUrl()
	{
		return callbackUrl;
	}
	
	public void login()
	{
		if (!isSettingsReady())
		{
			return;
		}
		// Login always goes through OAuth, even when a token is already stored.
		pendingAction = 1;
		startOAuth();
	}
	
	public void completeLogin(final String oauthVerifier)
	{
		// Returns silently when no request token was fetched or the verifier is empty.
		if (requestToken == null || oauthVerifier == null || oauthVerifier.equals(""))
		{
			return;
		}
		new Thread(new Runnable()
    	{
			@Override
			public void run()
			{
				ConfigurationBuilder cb = new ConfigurationBuilder();
				// Uses the token pair given to setSettings, not the stored pair.
				cb.setDebugEnabled(true)
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setOAuthAccessToken(accessToken)
				.setOAuthAccessTokenSecret(accessTokenSecret);

				TwitterFactory tf = new TwitterFactory(cb.build());
				Twitter twitter = tf.getInstance();
				AccessToken token = null;
				
				try
				{
					token = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
					
					// Token and secret joined by a comma, used only to finish a login.
					String sessionKey = token.getToken() + "," + token.getTokenSecret();

					// Saved in both stores so that loadAccessToken and loadAccessTokenSecret find
					// the pair whether or not USE_SYSTEM_DATA is set.
					DictionaryPrefs.getInstance().setString("Twitter_Access_Token", token.getToken());
					DictionaryPrefs.getInstance().setString("Twitter_Access_Token_Secret", token.getTokenSecret());
					SystemSetting.getInstance().setValue("SYS_Twitter_Access_Token", token.getToken());
					SystemSetting.getInstance().setValue("SYS_Twitter_Access_Token_Secret", token.getTokenSecret());
					
					// pendingAction is never reset, so a later completeLogin repeats the last
					// action. With action 0 the token is only stored.
					switch(pendingAction)
					{
					case 1:
						LoginMgr.Instance().RequestDispatcherSns(6, sessionKey);
						break;
					case 2:
						postTweet(pendingTweet, token.getToken(), token.getTokenSecret());
						break;
					case 3:
						postTweetWithMedia(pendingTweet, mediaBytes, token.getToken(), token.getTokenSecret());
						break;
					}
				}
				catch (TwitterException e)
				{
					e.printStackTrace();
					
					// The error code is framed by two resource strings and reported as a login
					// failure, whatever the pending action.
					UjTools.SafeToast(UjTools.GetStringResource("SNSTokenVerifyFailed1") + "RAT" + e.getErrorCode() + UjTools.GetStringResource("SNSTokenVerifyFailed2"));
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, new String[] {"RAT" + e.getErrorCode()});
				}
			}
		}).start();
	}
}
