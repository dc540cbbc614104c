/*
 * Fetches the current user's Facebook friends with one asynchronous Graph request and keeps the
 * parsed ids, names and total count for later reads. The callback reports the outcome to the game
 * through MarsMain messages. The count helpers derive in-game and not-in-game totals from the
 * stored data.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Friend data is kept in static fields shared by all callers. Each parsed response replaces the
 * results of earlier requests.
 */
public class FacebookFriendList {
	
	
	/**
	 * Taken from summary.total_count, so it can exceed the number of ids listed in data.
	 */
	private static int totalFriends;
	private static Map<String,String> friendNames = new HashMap<String,String>();
	private static List<String> friendIds = new ArrayList<String>();
	
	public static List<String> GetFriendList() {
		// Returns the live list, which the next successful response clears and refills.
		return friendIds;
	}
	
	public static String GetFriendName(String key) {
		return friendNames.get(key);
	}
	public static int InGameFriendCount() {
		return GetFriendList().size();
	}
	public static int NotInGameFriendsCount() {
		// Friends counted by Facebook but absent from data, e.g. a total_count of 120 with 15
		// listed ids gives 105.
		return TotalFriends() - InGameFriendCount();
	}
	
	public static void RequestFriendList() {
		
		Bundle params = new Bundle();
		params.putString("fields", "id");
		params.putString("fields", "name");
		
		GraphRequest request;
		request = new GraphRequest(AccessToken.getCurrentAccessToken(),
		        "/me/friends", params, HttpMethod.GET, new GraphRequest.Callback() {
		            public void onCompleted(GraphResponse response) {
                        if(response.getError() == null ) {
                            try {
                                // Parsed before the lists are cleared, so a response missing
                                // summary throws first and leaves earlier results intact.
                                totalFriends = response.getJSONObject().getJSONObject("summary").getInt("total_count");
                                JSONArray data = response.getJSONObject().getJSONArray("data");
                                UjLog.LogInfo("[Total Friends : " + TotalFriends() + "]");
                                friendNames.clear();
                                friendIds.clear();
                                // Existing ids are skipped, so an id repeated in the data adds
                                // no duplicate, and the first name seen for it is kept.
                                for(int i = 0; i < data.length(); i++) {
                                    if(!friendNames.containsKey(data.getJSONObject(i).getString("id"))) {
                                        friendNames.put(data.getJSONObject(i).getString("id"), data.getJSONObject(i).getString("name"));
                                    }
                                    if (!friendIds.contains(data.getJSONObject(i).getString("id"))) {
                                        friendIds.add(data.getJSONObject(i).getString("id"));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even when parsing throws, so every error-free response is
                                // followed by a success message with code 0, whatever its content.
                                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.FRIENDLIST_API, Integer.toString(0)});
                            }
                        }else {
                            // Failures show a toast with the error code and send that code back in
                            // an error message instead.
                            UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + Integer.toString(response.getError().getErrorCode()));

                            MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
									new String[]{FacebookPlatform.FRIENDLIST_API, Integer.toString(response.getError().getErrorCode())});
                        }
		            }
		        });
		// Returns at once; the stored data changes only when the callback runs.
		request.executeAsync();
		
	}

	public static int TotalFriends() {
		return totalFriends;
	}
	
}
