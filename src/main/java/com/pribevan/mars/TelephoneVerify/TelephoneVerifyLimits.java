package com.pribevan.mars.TelephoneVerify;

/**
 * @file TelephoneVerifyLimits.java
 * Class TelephoneVerifyLimits
 * @brief 手机验证失败次数上限
 */
public class TelephoneVerifyLimits {
    /**
     * 最大绑定历史错误次数
     */
    public static int MAX_BIND_FAIL_HISTORY = 20;
    /**
     * 最大绑定错误次数
     */
    public static int MAX_BIND_FAIL_COUNT = 5;
}
