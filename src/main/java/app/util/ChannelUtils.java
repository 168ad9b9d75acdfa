/*
 * Works out the distribution channel string for the running APK. getChannel and
 * getChannelOrDefault scan the APK's zip entries for a META-INF entry whose name starts with a
 * fixed key, and return the text after its first underscore, or the supplied default when nothing
 * usable is found. readChannelFromApk is a separate path that reads the last 256 bytes of the APK
 * file, finds a marker followed by a decimal length, and may also set Constants.GAME_ID as a side
 * effect.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.btgame.common.Constants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;


public class ChannelUtils {

    private static final String CHANNEL_MARKER = "DJ";
    private static final String CHANNEL_KEY = "jiejichannel";
    /**
     * Holds the latest zip-scan result; each getChannelOrDefault call rescans and overwrites it.
     */
    private static String cachedChannel;

    public static String getChannel(Context cx) {
        return getChannelOrDefault(cx, Constants.APP_CHANNEL_DEF);
    }

    public static String readChannelFromApk(Context context, String defaultChannel) {
        String result = defaultChannel;
        RandomAccessFile raf = null;
        try {
            File file = new File(getApkPath(context));
            int bufLen = 256;
            byte[] buf = new byte[bufLen];
            raf = new RandomAccessFile(file, "r");
            // Reads only the final 256 bytes, so the marker, its length digits and the channel
            // text must all lie inside that window.
            long index = file.length() - buf.length;
            raf.seek(index);
            raf.readFully(buf);
            String tail = new String(buf, "UTF-8");
            int position = tail.lastIndexOf(CHANNEL_MARKER);
            if (-1 != position) {
                // The digits after the marker give the channel length counted back from the
                // marker, e.g. a tail ending "xyz" + marker + "3" with the marker at index 253
                // yields start 250 and result "xyz".
                position -= Integer.parseInt(tail.substring(2 + position));
                result = tail.substring(position, tail.lastIndexOf(CHANNEL_MARKER));
                // Text with an '@' is split into channel and game id, e.g. "abc@12" returns "abc"
                // and sets GAME_ID to "12"; any further '@' parts are ignored.
                if(result.contains("@")){
                    String[] parts = result.split("@");
                    result = parts[0];
                    Constants.GAME_ID = parts[1];
                }
            }
        } catch (Exception e) {
            // Any exception here leaves result as defaultChannel, so callers get the default
            // rather than an error.
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static String readChannelFromZip(Context context, String channelKey) {
        String channel = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile apkZip = null;
        // Entry names are matched by prefix under META-INF, so anything after the key, such as
        // "_abc", is allowed.
        String prefix = "META-INF/" + channelKey;
        try {
            apkZip = new ZipFile(apkPath);
            Enumeration<?> entries = apkZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first matching entry wins; later matches are not examined.
                if (entryName.startsWith(prefix)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (apkZip != null) {
                    apkZip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Keeps everything after the first underscore, e.g. "META-INF/<key>_abc_1" gives "abc_1";
        // no match, no underscore, or only a trailing one gives "".
        String[] parts = channel.split("_");
        if(parts != null && parts.length >= 2){
            channel = channel.substring(parts[0].length() +1);
        } else {
            channel = "";
        }
        return channel;
    }

    public static String getChannelOrDefault(Context context, String defChannel) {
        cachedChannel = readChannelFromZip(context, CHANNEL_KEY);
        // An empty scan result falls back to defChannel, so this never returns an empty string
        // unless defChannel is empty.
        return TextUtils.isEmpty(cachedChannel) ? defChannel : cachedChannel;
    }
    /**
     * Calls getPackageCodePath by reflection; any failure propagates to readChannelFromApk's
     * catch.
     */
    private static String getApkPath(Context context) throws Exception{
        Method method = context.getClass().getMethod("getPackageCodePath");
        return (String) method.invoke(context);
    }
}
