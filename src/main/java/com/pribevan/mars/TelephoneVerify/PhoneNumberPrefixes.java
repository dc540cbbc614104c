package com.pribevan.mars.TelephoneVerify;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Local fallback tables, used when no server data has been set.
 */
public class PhoneNumberPrefixes {
    /**
     * 電話號碼前綴字符替换（原与新）
     */
    public static HashMap<String, String> PREFIX_REPLACEMENTS;

    static {
        // A key must match the start of the raw input. Its value replaces that prefix after "+" is
        // stripped.
        PREFIX_REPLACEMENTS = new HashMap<>();
        // 台湾简码 判断 +88609开头
        PREFIX_REPLACEMENTS.put("+88609", "+8869");
        // 韩国简码 判断 +8201开头
        PREFIX_REPLACEMENTS.put("+8201", "+821");
        // 韩国简码 判断 010开头
        PREFIX_REPLACEMENTS.put("010", "+8210");
        // mars 马来西亚
        PREFIX_REPLACEMENTS.put("+600", "+60");
        // mars 印尼
        PREFIX_REPLACEMENTS.put("+6208", "+628");
        // mars 泰国
        PREFIX_REPLACEMENTS.put("+6606", "+666");
        PREFIX_REPLACEMENTS.put("+6608", "+668");
        PREFIX_REPLACEMENTS.put("+6609", "+669");
        // mars 菲律宾
        PREFIX_REPLACEMENTS.put("+6309", "+639");
        // mars 日本
        PREFIX_REPLACEMENTS.put("+810", "+81");
        // mars 中国
        PREFIX_REPLACEMENTS.put("+8601", "+861");


    }

    /**
     * 電話號碼長度驗證(手机号码长度 和 前开头码匹配)
     */
    public static HashMap<Integer, List<String>> PREFIXES_BY_LENGTH;

    static {
        // The key is the full length including "+". One prefix may appear under several lengths,
        // for example "+628" under 13, 14 and 15.
        PREFIXES_BY_LENGTH = new HashMap<>();
        // 長度 11
        // 新加坡
        PREFIXES_BY_LENGTH.put(11, Arrays.asList("+65"));

        // 長度 12
        // 香港, 澳門, 馬來西亞, 泰國
        PREFIXES_BY_LENGTH.put(12, Arrays.asList("+852", "+853", "+60", "+666", "+668", "+669"));

        // 長度 13
        // 台灣 韓國 馬來西亞 印尼 菲律賓 日本
        PREFIXES_BY_LENGTH.put(13, Arrays.asList("+8869", "+821", "+60", "+628", "+63", "+81"));

        // 長度 14
        // 印尼 中國
        PREFIXES_BY_LENGTH.put(14, Arrays.asList("+628", "+861"));

        // 長度 15
        // 印尼
        PREFIXES_BY_LENGTH.put(15, Collections.singletonList("+628"));


    }
}
