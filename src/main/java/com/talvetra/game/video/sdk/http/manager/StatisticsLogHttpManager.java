/*
 * Uploads a video record for a game on a new background thread. The parameters go into a map, a
 * signature is computed with HMAC-SHA256 over their values in key order, and the signed map is
 * posted to the game API. Failures are only printed, so callers get neither a result nor an error.
 */
package com.talvetra.game.video.sdk.http.manager;

import android.content.Context;

import com.talvetra.game.video.sdk.log.MoMoLog;
import com.talletra.sdk.utils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StatisticsLogHttpManager extends BaseAPI {
    public void uploadStatisLog(final Context context, final String appid, final String uid, final String videoUrl, final int duration, final String extension) {
        final String urlString = GAMEAPIURL + "/2/videoInfo/upload";
        new Thread() {
            @Override
            public void run() {
                // Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
                String timeStamp = System.currentTimeMillis() / 1000 + "";
                Map<String, String> map = new HashMap<>();
                map.put("appID", appid);
                map.put("gameID", uid);
                map.put("videoURL", videoUrl);
                map.put("duration", duration + "");
                map.put("client", "android");
                map.put("extension", extension);
                map.put("timeStamp", timeStamp);
                // sign is added after the values are concatenated, so it is not part of its own
                // input. Keys sort as appID, client, duration, extension, gameID, timeStamp,
                // videoURL, and the hex digest is lowercased.
                map.put("sign", hmacSha256Hex(concatSortedValues(map)).toLowerCase());
                try {
                    doPostWithToken(urlString, map, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 根据Key进行排序所有的value，然后进行拼接
     *
     * @param map 需要拼接的内容
     * @return 拼接后的内容
     */
    private String concatSortedValues(Map<String, String> map) {

        // String keys sort in natural order, and a null value is appended as the text "null".
        Object[] key = map.keySet().toArray();
        Arrays.sort(key);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < key.length; i++) {
            result.append(map.get(key[i]));
        }

        String resultStr = result.toString();
        MoMoLog.i("getHashSort resultStr = " + resultStr);
        return resultStr;
    }

    /**
     * Returns the HMAC-SHA256 of the UTF-8 text as hex from ByteUtils, keyed with the bytes of a
     * fixed literal. If setup throws, it prints the stack trace and returns null.
     */
    private static String hmacSha256Hex(String src) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] secretByte = "YOUR_HMAC_SECRET".getBytes("UTF-8");
            byte[] dataBytes = src.getBytes("UTF-8");

            SecretKeySpec signingKey = new SecretKeySpec(secretByte, "HMACSHA256");
            mac.init(signingKey);

            byte[] doFinal = mac.doFinal(dataBytes);
            return ByteUtils.byte2hex(doFinal);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }
}
