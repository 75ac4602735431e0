package com.teldavo.wmpowl.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringTools {

    private static final String[] FB_MAP_KEY = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};

    /**
     * Puts a backslash before each regular-expression special character, so "a.b" becomes "a\.b".
     */
    public static String escapeExprSpecialWord(String keyword) {
        if (StringUtils.isNotBlank(keyword)) {
            for (String key : FB_MAP_KEY) {
                if (keyword.contains(key)) {
                    keyword = keyword.replace(key, "\\" + key);
                }
            }
        }
        return keyword;
    }
}
