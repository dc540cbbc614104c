/*
 * Wraps two asynchronous Graph calls on app requests: one lists those for the current user and the
 * other deletes one by id. Each callback reports to the game with a success or error message
 * tagged with its API name. The list call also stores the raw response with FacebookPlatform.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookRequestList {
	
	public static void GetRequestList() {
		    
		GraphRequest request;
		request = new GraphRequest(AccessToken.getCurrentAccessToken(),
		        "me/apprequests", null, HttpMethod.GET, 
		        new GraphRequest.Callback() {
		            public void onCompleted(GraphResponse response) {
	                    if(response.getError() == null ) {
	                    	// The unparsed response body is both stored and sent, leaving parsing
	                    	// to the receiver.
	                    	String data = response.getRawResponse();
							FacebookPlatform.Instance().SetFacebookRequestDate(data);
	                    	MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
									new String[]{FacebookPlatform.SEND_REQUEST_DATA_API, data});
	                    }else {
	                    	// Errors carry the numeric code and the message text after the API
	                    	// name.
	                    	MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
									new String[]{FacebookPlatform.SEND_REQUEST_DATA_API, Integer.toString(response.getError().getErrorCode()), response.getError().getErrorMessage()});
	                    }
		            }
		        });
		request.executeAsync();
	}

	public static void DeleteRequest(String requestId) {
		// The request id becomes the path, e.g. "123" targets "/123". Success sends only the API
		// name.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + requestId,null, HttpMethod.DELETE, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				if (response.getError() == null) {
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
							new String[]{FacebookPlatform.DELETE_REQUEST_API});
				} else {
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
							new String[]{FacebookPlatform.DELETE_REQUEST_API, Integer.toString(response.getError().getErrorCode()), response.getError().getErrorMessage()});
				}
			}
		}
		).executeAsync();
	}
}
