/*
 * Checks a Chinese resident ID number in either of two forms. A 15-digit number only needs a valid
 * birth date. An 18-digit number needs a valid birth date and a matching final check character.
 */
package com.norsaro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 居民身份证号码校验
 */
public class IdentityUtils {

    // 18 位号码前 17 位的加权因子
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 加权和除以 11 的余数对应的校验码
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验 18 位（末位可为 X）或 15 位身份证号码：出生日期须为有效且不晚于今天的日期，18 位号码的校验码须正确
     */
    public static boolean checkIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.matches("^\\d{15}$")) {
            // Digits 7 to 12 hold a two-digit year, month and day, so "19" is prefixed to form
            // yyyyMMdd; for example 850312 becomes 19850312.
            return isValidBirthday("19" + idCard.substring(6, 12));
        }
        // A lowercase x is accepted here and upper-cased before the comparison below.
        if (!idCard.matches("^\\d{17}[0-9Xx]$") || !isValidBirthday(idCard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits is taken modulo 11 and looked up in CHECK_CODES;
        // for example, remainder 2 requires a final 'X'.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * @param birthday yyyyMMdd
     */
    private static boolean isValidBirthday(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            // Dates later than now and years before 1900 are both rejected.
            return !date.after(new Date()) && Integer.parseInt(birthday.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
