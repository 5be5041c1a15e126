/*
 * Static helpers for device identity, MD5 hashing and basic device or app info. getDeviceId
 * resolves an id through a cascade: access gate, cloud-mode id, in-memory cache, privacy consent,
 * then SharedPreferences, a `.deviceid` file on external storage, the Kwai app's content provider,
 * and finally a random id. Each later source writes its id back to the earlier stores, so the next
 * cold start finds it sooner. The access gate starts closed and only
 * enableDeviceIdentifierAccessForBusiness opens it; until then the gated getters return "" and
 * setters drop their value, each logging through reportAccessEvent.
 */
package com.kwai.sdk.combus.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.cloudgame.CloudRunMode;
import com.kwai.sdk.combus.log.KwaiLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Device Util 设备相关
 */

public final class DeviceUtil {
    /**
     * Cached result of getDeviceId, where empty means not yet resolved. It is assigned only after
     * the consent check, and each lookup step overwrites it, so a failed step can leave null here
     * until the next step replaces it.
     */
    private static String deviceId = "";
    /**
     * Set only through setGlobalId; getGlobalId returns it unless a cloud-mode device id overrides
     * it.
     */
    private static String globalId = "";
    /**
     * One-way gate that starts false; only enableDeviceIdentifierAccessForBusiness sets it, and
     * nothing in this class sets it back to false.
     */
    private static final AtomicBoolean deviceIdentifierAccessEnabled = new AtomicBoolean(false);
    /**
     * Slot 0 holds versionName and slot 1 holds versionCode as text; filled lazily by
     * getPackageVersion, which hands this same array to every caller.
     */
    private static final String[]      packageVersions               = new String[2];

    /**
     * 获取设备id。如果没有正常获取，返回的是""
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // The gate is checked before the cloud id and the cache, so even an already cached id
        // stays hidden until access is enabled.
        if (!deviceIdentifierAccessEnabled.get()) {
            reportAccessEvent("getDeviceId", "blocked_before_business", false);
            return "";
        }

        // The cloud-mode id wins over any stored id and is never copied into deviceId or the
        // stores.
        if (CloudRunMode.isOn() && !TextUtils.isEmpty(CloudRunMode.getDeviceId())) {
            reportAccessEvent("getDeviceId", "cloud", true);
            return CloudRunMode.getDeviceId();
        }

        // A cached value implies consent was given on an earlier call, because deviceId is only
        // assigned below the consent check.
        if (!TextUtils.isEmpty(deviceId)) {
            reportAccessEvent("getDeviceId", "memory", true);
            return deviceId;
        }
        // Without consent this returns "" without logging an access event or touching any store.
        if (!InnerSdk.isAgreePrivacy()) {
            return "";
        }

        //1.优先从SharedPreferences中读取
        deviceId = getDeviceIdFromSp(context);
        if (!TextUtils.isEmpty(deviceId)) {
            reportAccessEvent("getDeviceId", "shared_preferences", true);
            return deviceId;
        }

        // The same directory is used for reading and writing the `.deviceid` file, so a later read
        // finds what is saved here.
        String dir = MiscUtils.externalDir;
        //2.从SDcard中读取
        deviceId = getDeviceIdFromSdcard(dir);
        if (!TextUtils.isEmpty(deviceId)) {
            // An id found only on external storage is copied into SharedPreferences so step 1
            // succeeds next time.
            saveDeviceIdtoSp(context, deviceId);
            reportAccessEvent("getDeviceId", "external_storage", true);
            return deviceId;
        }
        //3.读取快手did从contentProvider里面读
        deviceId = getKwaiShowDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            saveDeviceIdtoSdcard(dir, deviceId);
            saveDeviceIdtoSp(context, deviceId);
            reportAccessEvent("getDeviceId", "kwai_provider", true);
            return deviceId;
        }
        //4.自己生成一个
        deviceId = generateDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            saveDeviceIdtoSdcard(dir, deviceId);
            saveDeviceIdtoSp(context, deviceId);
            reportAccessEvent("getDeviceId", "generated", true);
            return deviceId;
        }
        reportAccessEvent("getDeviceId", "unavailable", false);
        return deviceId;
    }


    /**
     * com.smile.gifmaker
     * content://com.yxcorp.gifshow.authorization.authProvider/data
     * <p>
     * 这个获取deviceid的方式是写死的。
     *
     * @return
     */
    public static String getKwaiShowDeviceId() {
        // Returns null rather than "" when the provider is not ready or the Kwai app is absent
        // (version code 0 or less); getDeviceId treats both as empty.
        if (!MiscUtils.isContentProviderReady(AppContextHolder.getContext())) {
            return null;
        }

        if (MiscUtils.getVersionCode(AppContextHolder.getContext(), "com.smile.gifmaker") <= 0) {
            return null;
        }

        String did = null;
        try {
            Uri uri = Uri.parse("content://com.yxcorp.gifshow.authorization.authProvider/data");
            // Only the did column is requested, and only the first row is read.
            Cursor cursor = AppContextHolder.getContext().getContentResolver()
                    .query(uri, new String[]{"did"}, null, null, null);
            if (cursor == null) {
                return did;
            }
            // The inner catch closes the cursor before rethrowing; the outer catch then logs any
            // Exception and the method returns null, while an Error escapes both.
            try {
                if (cursor.moveToNext()) {
                    did = cursor.getString(cursor.getColumnIndex("did"));
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
            cursor.close();
        } catch (Exception e) {
            KwaiLogger.info("DeviceUtil", "getKwaiShowDeviceId :" + e.getMessage());
        }
        return did;
    }

    private static String generateDeviceId() {
        try {
            // randomLong returns [0, 8070450532247928831), and adding 2^60 gives [2^60,
            // Long.MAX_VALUE), so the hex part always has 16 digits starting 1 to 7. For example,
            // 0 becomes ANDROID_1000000000000000_NA.
            long nextLong = randomLong(8070450532247928831L) + 1152921504606846976L;
            return String.format("ANDROID_%1$s_%2$s", Long.toHexString(nextLong), "NA");
        } catch (Throwable th) {
            return String
                    .format("ANDROID_%1$s_%2$s", "NA" + Long.toHexString(System.currentTimeMillis()), "NA");
        }
    }

    private static long randomLong(long bound) {
        // ThreadLocalRandom.nextLong(bound) returns a value in [0, bound). The older path scales a
        // double in [0,1) by bound-1 and truncates, so its result also stays below bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ThreadLocalRandom.current().nextLong(bound);
        }
        return (long) (new Random().nextDouble() * (bound - 1));
    }

    /**
     * 根据传入的字符串 对MD5进行摘要
     *
     * @param pInput 输入字符串
     * @return 字符串摘要
     */
    public static byte[] getMd5ByteDigest(String pInput) {
        //检查传入数据是否为空
        if (pInput == null) {
            return null;
        }

        try {
            // Returns the raw 16-byte digest; both a null input and a missing algorithm give null.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(getBytes(pInput));
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 根据传入的字符串 对MD5进行摘要
     *
     * @param pInput 输入字符串
     * @return 字符串摘要
     */
    public static String getMd5Digest(String pInput) {
        //检查传入数据是否为空
        if (pInput == null) {
            return null;
        }

        try {
            // 字节数组转换为 十六进制 数
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(getBytes(pInput));
            // Signum 1 makes the digest bytes read as an unsigned number, so no minus sign
            // appears.
            BigInteger bigInt = new BigInteger(1, messageDigest.digest());
            // The width of 32 restores leading zeros that BigInteger drops, so a digest starting
            // with bytes 00 0f still yields "000f…" in lowercase.
            return String.format("%1$032X", bigInt).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // Unlike getMd5ByteDigest, a missing algorithm returns the input string unchanged
            // rather than null.
            return pInput;
        }
    }

    /**
     * 此方法进行文件的MD5，文件大时，比较耗时。请使用{@link DeviceUtil#getPartOfFileMD5Digest(String, long, long)}
     *
     * @param pInput 输入文件
     * @return 文件摘要
     */
    public static byte[] getFileMD5Digest(File pInput)
            throws NoSuchAlgorithmException, IOException {
        if (pInput == null) {
            return null;
        }
        // The whole file is read in 4 KB chunks, and the stream is closed only after the loop
        // reaches end of file.
        final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        final FileInputStream fis = new FileInputStream(pInput);
        final byte[] buffer = new byte[4096];
        int length;
        //noinspection ConstantConditions
        while ((length = fis.read(buffer)) != -1) {
            messageDigest.update(buffer, 0, length);
        }
        IOUtils.closeQuietly(fis);
        return messageDigest.digest();
    }

    /**
     * 此方法进行文件的MD5，文件大时，比较耗时。请使用{@link DeviceUtil#getPartOfFileMD5Digest(String, long, long)}
     *
     * @param pInput 输入文件描述符
     * @return 文件摘要
     */
    public static byte[] getFileMD5Digest(ParcelFileDescriptor pInput)
            throws NoSuchAlgorithmException, IOException {
        if (pInput == null) {
            return null;
        }
        final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        final FileInputStream fis = new FileInputStream(pInput.getFileDescriptor());
        final byte[] buffer = new byte[4096];
        int length;
        //noinspection ConstantConditions
        while ((length = fis.read(buffer)) != -1) {
            messageDigest.update(buffer, 0, length);
        }
        IOUtils.closeQuietly(fis);
        return messageDigest.digest();
    }

    /**
     * 此方法进行文件的MD5，文件大时，比较耗时。请使用{@link DeviceUtil#getPartOfFileMD5Digest(String, long, long)}
     *
     * @param pInput 输入文件路径
     * @return 文件摘要
     */
    public static byte[] getFileMD5Digest(String pInput)
            throws NoSuchAlgorithmException, IOException {
        // The path is wrapped as a File; a null path makes the File constructor throw
        // NullPointerException.
        return getFileMD5Digest(new File(pInput));
    }

    /**
     * 摘要文件的部分内容
     *
     * @param filepath       文件路径
     * @param offset         摘要起始位置
     * @param digestFileSize 摘要长度
     * @return 文件摘要
     */
    public static byte[] getPartOfFileMD5Digest(String filepath, long offset, long digestFileSize) {
        byte[] digest = null;
        File file = new File(filepath);
        long flen = file.length();
        // A missing or empty file has length 0, so the method returns null without opening
        // anything.
        if (flen > 0) {
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                // An out-of-range offset falls back to 0 instead of failing; for a 100-byte file,
                // offset 150 hashes from the start.
                if (offset < 0 || offset >= flen) {
                    offset = 0;
                }
                raf.seek(offset);
                int readLen = 0;
                int readLenTotal = 0;
                byte[] buf = new byte[4096];
                MessageDigest md = MessageDigest.getInstance("MD5");
                // Reading stops at digestFileSize bytes or end of file. If digestFileSize is 0 or
                // less, the loop never runs and the digest of no data is returned.
                while (readLenTotal < digestFileSize) {
                    readLen = raf.read(buf);
                    if (readLen == -1) {
                        break;
                    }
                    // Trims the last chunk to the requested length. For digestFileSize 10000, two
                    // full 4096-byte reads total 8192, and the third is cut to 1808 bytes.
                    if ((readLen > 0)
                            && (readLen + readLenTotal > digestFileSize)) {
                        readLen = (int) (digestFileSize - readLenTotal);
                        md.update(buf, 0, readLen);
                        readLenTotal += readLen;
                    } else {
                        md.update(buf, 0, readLen);
                        readLenTotal += readLen;
                    }
                }
                raf.close();
                digest = md.digest();

            } catch (Exception e) {
                // Any failure while opening, seeking or reading is logged, and the method returns
                // null.
                KwaiLogger.error("MD5", e.getMessage());
            }
        }
        return digest;
    }

    public static byte[] getBytes(String input) {
        // A fixed UTF-8 encoding keeps digests the same whatever the platform's default charset
        // is.
        return input.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 此方法是将byte[]转成Hex.
     *
     * @param input
     * @return
     */
    public static String toHexString(byte[] input) {
        if (input != null) {
            BigInteger bigInt = new BigInteger(1, input);
            // Pads to at least 32 hex digits to suit a 16-byte MD5; a longer input gives a longer
            // string, and leading zero bytes beyond 32 digits are not kept.
            return String.format("%1$032X", bigInt).toLowerCase();
        }
        return null;
    }

    /**
     * 此方法从SDcard中读取deviceid.
     *
     * @param dir
     * @return
     */
    public static String getDeviceIdFromSdcard(String dir) {
        // A missing permission returns "" while a missing or unreadable file returns null;
        // getDeviceId treats both as no id.
        if (!PermissionUtil
                .checkPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            return "";
        }

        BufferedReader bufferedReader = null;
        try {
            File file = new File(dir, ".deviceid");
            if (!file.exists()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();

            // 通过BufferedReader读取文件，并以StringBuilder的方式返回读取的内容
            bufferedReader = new BufferedReader(new FileReader(file));

            String line = bufferedReader.readLine();
            // Reading stops at the first empty line or at end of file, and lines are joined
            // without separators.
            while (!TextUtils.isEmpty(line)) {
                sb.append(line);
                line = bufferedReader.readLine();
            }
            // The return still runs the finally block, so the reader is closed on success as well.
            return sb.toString();
        } catch (Throwable th) {
            Log.e("DeviceUtil", th.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e1) {
                    Log.e("DeviceUtil", e1.toString());
                }
            }
        }
        return null;
    }

    /**
     * 保存deviceId到SDCard
     *
     * @param dir
     * @param deviceId
     */
    public static void saveDeviceIdtoSdcard(String dir, String deviceId) {
        // Without write permission nothing is saved and the caller is not told.
        if (!PermissionUtil
                .checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File file = new File(dirFile, ".deviceid");
            if (!file.exists()) {
                file.setWritable(true);
                file.createNewFile();
            }
            // FileWriter opened without append truncates the file, so it holds only the latest id.
            FileWriter fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(deviceId);

        } catch (Exception e) {
            Log.e("DeviceUtil", e.toString());
        } finally {
            if (bufferedWriter != null) {
                try {
                    // The id reaches the file only when flushed here; an exception before the
                    // writer exists leaves the file empty or unchanged.
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (Exception e1) {
                    Log.e("DeviceUtil", e1.toString());
                }
            }
        }
    }

    /**
     * 保存deviceId到sp中
     *
     * @param context
     * @param deviceId
     */
    public static void saveDeviceIdtoSp(Context context, String deviceId) {
        SpUtils.putString(context, "all_in_sdk", "DeviceId",
                deviceId);

    }

    /**
     * 从SharedPreferences中获取deviceId
     *
     * @param context
     * @return
     */
    public static String getDeviceIdFromSp(Context context) {

        // The "" default makes a missing entry look empty, so getDeviceId moves on to the next
        // source.
        return SpUtils.getString(context, "all_in_sdk",
                "DeviceId", "");
    }


    /**
     * 获取系统版本
     *
     * @return
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备名称
     *
     * @return
     */
    public static String getDeviceModel() {
        // Returns the string "Null", not null, when consent is missing, so callers always get a
        // non-null value.
        if (!InnerSdk.isAgreePrivacy()) {
            return "Null";
        }

        return Build.MODEL;
    }

    /**
     * 获取设备rom
     *
     * @return
     */
    public static String getDeviceRom() {
        if (!InnerSdk.isAgreePrivacy()) {
            return "Null";
        }
        return RomUtil.getRom();
    }

    /**
     * 获取基础sdk版本
     *
     * @return
     */
    public static String getSDKVersion() {
        return "1.5.0.7221611";
    }

    /**
     * 获取allin sdk版本
     *
     * @return
     */
    public static String getAllinSDKVersion() {

        return "1.22.0";
    }

    /**
     * 获取package的版本名字和code
     *
     * @return
     */
    public static String[] getPackageVersion() {
        // The package manager is queried again whenever either slot is still empty. Callers share
        // the returned array, so writing into it changes what later calls return.
        if (TextUtils.isEmpty(packageVersions[0]) || TextUtils.isEmpty(packageVersions[1])) {
            if (AppContextHolder.getContext() == null) {
                // Before the context is set, this returns the array with its slots still null.
                return packageVersions; // 当前上下文未初始化，直接返回
            }

            try {
                PackageInfo packageInfo = AppContextHolder.getContext().getPackageManager().
                        getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
                packageVersions[0] = packageInfo.versionName;
                packageVersions[1] = packageInfo.versionCode + "";
            } catch (Exception e) {
                KwaiLogger.error("DataUtil", e.getMessage());
            }
        }

        return packageVersions;
    }

    public static void setGlobalId(String id) {
        globalId = id;
    }

    public static String getGlobalId() {
        // Cloud mode overrides even a set globalId, and this getter does not check the access
        // gate.
        if (CloudRunMode.isOn() && !TextUtils.isEmpty(CloudRunMode.getDeviceId())) {
            return CloudRunMode.getDeviceId();
        }
        return globalId;
    }

    /**
     * 设置参与上报的 OAID 信息
     */
    public static void setOAID(String oaid) {
        if (!deviceIdentifierAccessEnabled.get()) {
            // The blocked value is discarded, not queued; the flag only records whether a
            // non-empty OAID was offered.
            reportAccessEvent("setOAID", "blocked_before_business", !TextUtils.isEmpty(oaid));
            return;
        }
        // Stored under the all_config_channel preferences, separate from the monitor OAID key used
        // by setMonitorOAID.
        SpUtils.putString(AppContextHolder.getContext(), "all_config_channel", "allin_sdk_oaid",
                oaid);
    }

    /**
     * 读取 OAID 值
     */
    public static String getOAID() {
        if (!deviceIdentifierAccessEnabled.get()) {
            reportAccessEvent("getOAID", "blocked_before_business", false);
            return "";
        }
        String oaid = SpUtils.getString(AppContextHolder.getContext(), "all_config_channel",
                "allin_sdk_oaid", "");
        reportAccessEvent("getOAID", "allowed", !TextUtils.isEmpty(oaid));
        return oaid;
    }

    public static void enableDeviceIdentifierAccessForBusiness(String caller) {
        // compareAndSet only moves false to true, so repeated calls have no further effect.
        deviceIdentifierAccessEnabled.compareAndSet(false, true);
    }

    public static boolean isDeviceIdentifierAccessEnabled() {
        return deviceIdentifierAccessEnabled.get();
    }

    public static void setMonitorOAID(String oaid) {
        if (!deviceIdentifierAccessEnabled.get()) {
            reportAccessEvent("setMonitorOAID", "blocked_before_business", !TextUtils.isEmpty(oaid));
            return;
        }
        SpUtils.putString(AppContextHolder.getContext(), "all_config_channel",
                "key_monitor_sdk_oaid",
                oaid);
    }

    public static String getMonitorOAID() {
        if (!deviceIdentifierAccessEnabled.get()) {
            reportAccessEvent("getMonitorOAID", "blocked_before_business", false);
            return "";
        }
        String oaid = SpUtils.getString(AppContextHolder.getContext(), "all_config_channel",
                "key_monitor_sdk_oaid", "");
        reportAccessEvent("getMonitorOAID", "allowed", !TextUtils.isEmpty(oaid));
        return oaid;
    }

    private static void reportAccessEvent(String api, String source,
                                          boolean valueAvailable) {
        // Only writes to logcat under the PrivacyTrace tag; the identifier itself is never logged,
        // only whether a value was available.
        Log.i("PrivacyTrace", "identifier_access api=" + api + " source=" + source + " valueAvailable=" + valueAvailable);
    }

    public static String getAcceptLanguage() {

        // Example: locale zh_CN gives "zh-cn", while a locale with no country gives just "zh".
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        if (!TextUtils.isEmpty(country)) {
            return language + "-" + country.toLowerCase();
        }
        return language;
    }

    /**
     * 获取设备信息：制造商(设备型号)
     * 例如vivo(X6 Plus)
     */
    public static String getManufacturer() {
        if (!InnerSdk.isAgreePrivacy()) {
            // Placeholder shaped like the normal manufacturer(model) output, used when consent is
            // missing.
            return "NULL(  NULL )";
        }
        return Build.MANUFACTURER + "(" + Build.MODEL + ")";
    }

}
