package s3.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

    /** The AES key shared with the API server; its bytes are the IV too. */
    public static final String CRYPTO_KEY = "s3app-api-key-16";

    private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    private static final String DAY_FORMAT = "yyyyMMdd";

    private static final String[] DAY_NAMES = {"일", "월", "화", "수", "목", "금", "토"};

    /** AES/CBC of the UTF-8 text, as Base64 without line breaks. */
    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] key = CRYPTO_KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String cleanPhoneNumber(String phoneNumber) {
        return phoneNumber.replaceAll("[^0-9]", "");
    }

    /** Today as yyyyMMdd. */
    public static String getToday() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.ROOT).format(new Date());
    }

    /** The meal part of the day: "B" until 10 o'clock, "L" until 15, then "D". */
    public static String getTimeDivision() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 10) return "B";
        if (hour < 15) return "L";
        return "D";
    }

    /** The one-letter Korean name of a yyyyMMdd day, "월" to "일"; "" for a day it can't read. */
    public static String getDayOfWeek(String day) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.ROOT);
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(day));
            return DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    public static int getAppVersion(Context context) {
        return getAppPkgVersionCode(context);
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static int getAppPkgVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** scheme://host of a URL. */
    public static String getHostURLOnly(String url) {
        Uri uri = Uri.parse(String.valueOf(url));
        return uri.getScheme() + "://" + uri.getHost();
    }

    /** Sends the texts to KakaoTalk, or to the share chooser where it isn't installed. */
    public static void shareAppToKakaotalk(Context context, String text1, String text2) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text1 + text2);
        intent.setPackage(KAKAOTALK_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, null);
        }
        context.startActivity(intent);
    }
}
