/*
 * Builds a signature from a parameter map and an app secret by hashing a canonical string and
 * returning the digest as hex.
 */
package com.torlanex.android.devlibs.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtils {
    public static String generateSign(Map<String, String> params, String appSecret) {
        List<String> keys = new ArrayList<>();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Key and value are joined with no separator and sorted as whole strings, so {b=2,
            // a=1} gives a1 then b2.
            keys.add(entry.getKey() + entry.getValue());
        }

        Collections.sort(keys);

        StringBuilder paramsStringBuilder = new StringBuilder();
        paramsStringBuilder.append(appSecret);
        for (String key : keys) {
            paramsStringBuilder.append(key);
        }
        // The secret wraps both ends: secret S gives Sa1b2S before hashing.
        paramsStringBuilder.append(appSecret);

        StringBuffer sb = new StringBuffer();
        try {
            //生成消息摘要
            MessageDigest md = MessageDigest.getInstance("");
            //计算摘要并转为十六进制字符串
            md.update(paramsStringBuilder.toString().getBytes());
            byte b[] = md.digest();
            // Each byte becomes two lower-case hex digits: 0x0a gives 0a and 0xff gives ff.
            for (int i = 0; i < b.length; i++) {
                if ((b[i] & 0xff) < 0x10)
                    sb.append("0" + Integer.toHexString(0xff & b[i]));
                else
                    sb.append(Integer.toHexString(0xff & b[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            // After this exception the buffer is still empty, so the method returns an empty
            // string.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
