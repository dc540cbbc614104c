package com.pribevan.mars.DMM;

/**
 * The DMM login platform (22). There is no DMM device SDK in this code and no job turns DMM on,
 * so it stays off: LoginMgr's logout and ExtendedPlatform.isRegister(22) ask it only that.
 */
public class UJDMMInterface {
    private static UJDMMInterface instance = null;
    private boolean useDMM = false;

    public static UJDMMInterface Instance() {
        if (instance == null)
            instance = new UJDMMInterface();
        return instance;
    }

    public boolean GetUseDMM() {
        return useDMM;
    }

    public void DMMLogout(String[] args) {
        useDMM = false;
    }
}
