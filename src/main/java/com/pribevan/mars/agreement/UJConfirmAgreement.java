/*
 * Holds the user-rule and privacy agreement info (two update timestamps and two URLs) in a lazily
 * created shared instance, along with an int status and a pending ActionConfirmAgreement that
 * callers set and read. The four agreement values are read from DictionaryPrefs when the instance
 * is built and written back on every setAgreementInfo call, so they outlive the process, while
 * status and action live only in memory. toJsonString turns the four values into a JSON string
 * only once all of them are filled in.
 */
package com.pribevan.mars.agreement;

import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UJConfirmAgreement {
    private int status;
    private static UJConfirmAgreement instance;
    private long userRuleUpdateTime = 0;
    private long privacyUpdateTime = 0;
    private String privacyURL = "";
    private String userRuleURL = "";
    /**
     * The whole stored prefs object; saveData writes the four fields into it and stores it back,
     * so any other keys it was loaded with are kept.
     */
    private JSONObject agreementData = new JSONObject();

    public enum ActionConfirmAgreement {
        ACTION_AGREEMENT_NONE,
        ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL,
        ACTION_AGREEMENT_LOGIN
    }

    private ActionConfirmAgreement action = ActionConfirmAgreement.ACTION_AGREEMENT_NONE;

    private UJConfirmAgreement() {
        setStatus(0, null, false);
        loadData();
    }

    private void loadData() {
        // Values sit under the short keys ptime, utime, uURL and pURL; any absent key falls back
        // to 0 or an empty string.
        agreementData = DictionaryPrefs.getInstance().getJson("Mars_AGREEMENT_DATA", new JSONObject());
        privacyUpdateTime = agreementData.optLong("ptime", 0);
        userRuleUpdateTime = agreementData.optLong("utime", 0);
        userRuleURL = agreementData.optString("uURL", "");
        privacyURL = agreementData.optString("pURL", "");
    }

    private void saveData() {
        try {
            agreementData.put("ptime", privacyUpdateTime);
            agreementData.put("utime", userRuleUpdateTime);
            agreementData.put("uURL", userRuleURL);
            agreementData.put("pURL", privacyURL);
            DictionaryPrefs.getInstance().setJson("Mars_AGREEMENT_DATA", agreementData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static UJConfirmAgreement getInstance() {
        if (instance == null) {
            instance = new UJConfirmAgreement();
        }
        return instance;
    }

    public int getStatus() {
        return this.status;
    }

    public ActionConfirmAgreement getAction() {
        return this.action;
    }

    public void setStatus(int status, Object[] obj, boolean isManual) {
        this.status = status;
    }

    public void setAgreementInfo(long uUpdateTime, long pUpdateTime, String userRuleURL, String privacyURL) {
        this.userRuleUpdateTime = uUpdateTime;
        this.privacyUpdateTime = pUpdateTime;
        this.userRuleURL = userRuleURL;
        this.privacyURL = privacyURL;
        // Persists at once, so the next load through the constructor picks these values up.
        saveData();
    }

    public void setAction(ActionConfirmAgreement value) {
        this.action = value;
    }



    public long getPrivacyUpdateTime() {
        return this.privacyUpdateTime;
    }

    public String toJsonString() {
        // Any missing piece yields an empty string, e.g. privacyUpdateTime 0 with both URLs set
        // still returns "".
        if ((this.userRuleUpdateTime<=0) || (this.privacyUpdateTime<=0) || (userRuleURL.equals("")) || (privacyURL.equals(""))) {
            return "";
        }

        String jsonstring = "";
        try {
            JSONObject tempdata = new JSONObject();
            // The output uses the long key names, not the short keys kept in prefs.
            tempdata.put("userRuleURL", userRuleURL);
            tempdata.put("privacyURL", privacyURL);
            tempdata.put("userRuleUpdateTime", userRuleUpdateTime);
            tempdata.put("privacyUpdateTime", privacyUpdateTime);

            jsonstring = tempdata.toString();
        } catch (JSONException e) {
            UjLog.LogErr(UJConfirmAgreement.class.getSimpleName(), e);
            jsonstring = "";
        }

        return jsonstring;
    }

    public long getUserRuleUpdateTime() {
        return this.userRuleUpdateTime;
    }

    public String getPrivacyURL() {
        return this.privacyURL;
    }

    public String getUserRuleURL() {
        return this.userRuleURL;
    }



    /**
     * Only the status goes back to 0; the agreement info, its stored copy and the action stay as
     * they are.
     */
    public void reset() {
        setStatus(0, null, false);
    }
}
