/*
 * Produces a per-device ID string, keeps it both in SharedPreferences (through
 * SharedPreferencesUtil) and as an L1Encrypt-encoded file in the SDK's external directory, and
 * returns it with the channel appid appended. createDeviceId derives the raw ID, and the save
 * methods store it. getDeviceIdFile prefers the file copy and falls back to getDeviceIdSP, which
 * in turn falls back from preferences to the file and finally to a new ID. The constructor must
 * run first, since it sets the Context every lookup uses and seeds the preference value.
 */
package com.talletra.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talletra.sdk.ChannelSDK;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 生成并保存设备唯一标识
 */
public class DeviceIdUtils {
    private Context mContext = null;
    /**
     * Holds the UUID from the latest createDeviceId call; each call overwrites it.
     */
    private UUID uuid = null;
    /**
     * Key handed to both Utils.L1Encrypt and Utils.L1Decrypt, so file contents written here are
     * decoded with the same value.
     */
    private static final int encrypt_key = 0x13;//解密key
    /**
     * Name of the external ID file, also passed to SharedPreferencesUtil together with file_name.
     */
    private static final String device_file_name = "xxxo";//存储文件名
    private static final String file_name = "xxxa";//存储文件名
    Log4Android log = new Log4Android("DeviceIdUtils");

    //初始化上下文
    public DeviceIdUtils(Context mContext) {
        this.mContext = mContext;
        File file = FileUtils.getExternalFileDir();
        if (file != null) {
            //检查旧的存储文件xxxa
            File mFile = new File(file, "xxxa");
            if (mFile.exists()) {
                mFile.delete();
                // A legacy file is migrated by writing a newly created ID under the current file
                // name; without the legacy file, nothing is written to external storage here.
                saveDeviceIdFile(createDeviceId());//若旧文件(即xxxa)存在，删除后重新写入文件
            }
        }
        //SharedPreference保存deviceid值
        saveDeviceIdSP(createDeviceId());
    }

    /**
     * 获取sp保存的
     *
     * @return
     */
    private String getDeviceId() {
        String deviceId = "";
        //获取SharedPreference
        deviceId = SharedPreferencesUtil.getStringValueOfFile(mContext, file_name, "", device_file_name);
        //判断
        if (StringUtils.isEmpty(deviceId)) {
            //文件内读取
            deviceId = getSavedDeviceIdFile();
            // L1Decrypt()解密读取的数据
            deviceId = Utils.L1Decrypt(deviceId, encrypt_key);
            if (StringUtils.isEmpty(deviceId)) {
                //创建deviceId
                deviceId = createDeviceId();
                //保存deviceId
                saveDeviceIdSP(deviceId);
            } else {
                // A value recovered from the file is copied back into preferences so later calls
                // find it there without reading the file.
                saveDeviceIdSP(deviceId);
            }
        }
        return deviceId;
    }

    /**
     * 获取文件中的DeviceId
     *
     * @return
     */
    public String getDeviceIdFile() {
        String id = getSavedDeviceIdFile();
        log.i("获取deviceId后，调用解密方法"+id);
        String temp="";
        if (StringUtils.isEmpty(id)) {
            temp = "";
        } else {
            temp = Utils.L1Decrypt(id, encrypt_key);
        }
        log.i("file id==="+temp);
        // An empty decoded value means no usable file copy; the preference path then supplies the
        // ID, already suffixed with the appid.
        if (StringUtils.isEmpty(temp)) {
            return getDeviceIdSP();
        } else {
            // Example: a decoded ID "c0ffee..." with appid "100" returns "c0ffee...100".
            temp += ChannelSDK.getInstance().getSDKVersionInfo().appid;
            return temp;
        }

    }

    /**
     * sp文件重的DeviceId
     *
     * @return
     */
    public String getDeviceIdSP() {
        String deviceId = getDeviceId();
        deviceId += ChannelSDK.getInstance().getSDKVersionInfo().appid;
        return deviceId;
    }

    /**
     * 保存SharedPreference
     *
     * @param deviceId
     */
    private void saveDeviceIdSP(String deviceId) {
        SharedPreferencesUtil.saveValueTOFile(mContext, file_name, deviceId, device_file_name);
    }

    /**
     * 保存创建的deviceId
     *
     * @param deviceId
     */
    private void saveDeviceIdFile(String deviceId) {
        File pFile = FileUtils.getExternalFileDir();
        if (pFile != null) {
            File mFile = new File(pFile, device_file_name);
            try {
                deviceId = Utils.L1Encrypt(deviceId, encrypt_key);
                FileUtils.writeStr(mFile, deviceId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文件中的DeviceId
     *
     * @return
     */
    private String getSavedDeviceIdFile() {
        String str = "";
        File pFile = FileUtils.getExternalFileDir();
        if (pFile != null) {
            File mFile = new File(pFile, device_file_name);
            try {
                log.i("获取之前str+ "+mFile.getPath());
                str = FileUtils.readStr(mFile);

                log.i(str + "  str+ "+mFile.getPath());
                // A missing or empty file yields a freshly created ID, encrypted like a stored one.
                if (StringUtils.isEmpty(str)) {
                    // The fresh ID is encrypted so callers can decrypt it the same way as a stored
                    // one, but it is not written to disk here.
                    str = Utils.L1Encrypt(createDeviceId(), encrypt_key);//创建
                }
                return str;
            } catch (IOException e) {
                log.i("IOException");
                e.printStackTrace();
                // Read failures and a missing external directory both yield an empty string.
                str = "";
            }
        }
        return str;
    }

    private String getUuid() {
        // Concatenates "1602" with thirteen digits, each the length of a Build field modulo 10;
        // for example a MODEL of "Pixel 5" (7 characters) contributes "7", giving 17 characters in
        // all.
        String m_szDevIDShort = "1602" +
                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10); //13 位
        if (StringUtils.isEmpty(m_szDevIDShort)) {
            m_szDevIDShort = "";
        }
        return m_szDevIDShort;
    }

    //创建deviceId
    private String createDeviceId() {
        // Sources are tried in order: Android ID, telephony device ID, the Build-derived string
        // from getUuid, then a random UUID.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
        log.i("androidId======" + androidId);
        try {
            if (!StringUtils.isEmpty(androidId)
                    && !"9774d56d682e549c".equals(androidId)) {
                // nameUUIDFromBytes gives a name-based (version 3) UUID, so the same input always
                // produces the same ID string.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
            } else {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                log.i("deviceId======" + deviceId);
                if (!StringUtils.isEmpty(deviceId)) {
                    uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8"));
                } else {
                    String uid = getUuid();
                    log.i("uid=====" + uid);
                    if (!StringUtils.isEmpty(uid)) {
                        uuid = UUID.nameUUIDFromBytes(uid.getBytes("UTF-8"));
                    } else {
                        uuid = UUID.randomUUID();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only turns the checked exception
            // into an unchecked one.
            throw new RuntimeException(e);
        }
        return uuid.toString();
    }
}
