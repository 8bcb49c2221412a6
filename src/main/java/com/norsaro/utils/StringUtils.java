/*
 * Static string helpers: blank checks, input-format checks by regular expression, an MD5 hex
 * digest and decimal formatting and arithmetic. The decimal helpers go through BigDecimal built
 * from decimal text rather than raw doubles.
 */
package com.norsaro.utils;

import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: 字符串的判断、校验、MD5 和金额计算
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 输入框中的文字是否为空
     */
    public static boolean isNullOrEmpty(TextView textView) {
        // The TextView itself must not be null.
        return isNullOrEmpty(textView.getText().toString());
    }

    /**
     * MD5 摘要（UTF-8），32 位小写十六进制
     */
    public static String getMD5Str(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes from sign-extending; for example, byte -1
                // becomes "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 手机号码：1 开头，第二位 3-9，共 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 联系电话：1 开头的 11 位数字
     */
    public static boolean isPhone(String phone) {
        // Looser than isMobileNO: any second digit is allowed, so 12345678901 passes here but
        // fails there.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * 姓名、地址：只能是汉字、字母、数字、空格和 ·-#(),. 等常用符号
     */
    public static boolean stringFormat_one(String str) {
        return str != null && str.matches("^[\\u4e00-\\u9fa5A-Za-z0-9·•\\s\\-#()（），,.。]+$");
    }

    /**
     * 密码：只能是字母、数字或下划线
     */
    public static boolean stringFormat_three(String str) {
        return str != null && str.matches("^[A-Za-z0-9_]+$");
    }

    public static boolean stringFormat_email(String str) {
        return str != null && str.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /**
     * 长度是否在 min 到 max 之间（含两端）
     */
    public static boolean requireLength(String str, int min, int max) {
        // Length counts UTF-16 chars, and the limits are inclusive.
        return str != null && str.length() >= min && str.length() <= max;
    }

    /**
     * 去掉金额中无意义的小数，如 "35.0" 为 "35"，"35.50" 为 "35.5"；不是数字时原样返回
     */
    public static String doubleTrans(String num) {
        if (num == null) {
            return null;
        }
        try {
            // Text that does not parse as a double is returned unchanged rather than throwing.
            return doubleTrans(Double.parseDouble(num));
        } catch (NumberFormatException e) {
            return num;
        }
    }

    public static String doubleTrans(double num) {
        // String.valueOf gives the short decimal form, so 0.1 stays 0.1. toPlainString avoids
        // exponent output; for example, 100.0 strips to 1E+2 but prints as "100".
        return new BigDecimal(String.valueOf(num)).stripTrailingZeros().toPlainString();
    }

    /**
     * 保留两位小数（四舍五入），如 12.345 为 "12.35"
     */
    public static String Keepadecimal(double num) {
        // Rounding is applied to the decimal text of the double, not to its binary value, so
        // halfway cases round up as written.
        return new BigDecimal(String.valueOf(num)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 两数相乘，按十进制计算避免浮点误差
     */
    public static String mul(String v1, String v2) {
        // Both arguments must be numeric text; null or non-numeric input throws instead of
        // returning a value.
        return new BigDecimal(v1).multiply(new BigDecimal(v2)).toPlainString();
    }

    /**
     * 两数相减，按十进制计算避免浮点误差
     */
    public static String sub(String v1, String v2) {
        return new BigDecimal(v1).subtract(new BigDecimal(v2)).toPlainString();
    }
}
