/*
 * Tests that ChannelUtils takes the channel name either from a META-INF entry in the APK or from a
 * marker at the very end of the APK file, and falls back to a default when neither is present.
 * useApk writes a zip and points the application's sourceDir at it. apkEndingWith writes a plain
 * file and wraps the context so that getPackageCodePath returns that file.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.btgame.common.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, whose sourceDir useApk changes in place for each case.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A context whose package code path is a file of the test's. */
    public static class ApkContext extends ContextWrapper {
        private final File apk;

        public ApkContext(Context base, File apk) {
            super(base);
            this.apk = apk;
        }

        @Override
        public String getPackageCodePath() {
            return apk.getPath();
        }
    }

    private void useApk(String... entries) throws Exception {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            for (String entry : entries) {
                // Entries are written empty, since only their names matter here.
                zip.putNextEntry(new ZipEntry(entry));
            }
        }
        // Points the application at the new zip, so the getChannel calls after it read this file.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void channelComesFromMetaInfEntry() throws Exception {
        // The channel is the part of the entry name that follows the marker prefix inside
        // META-INF.
        useApk("META-INF/jiejichannel_huawei");
        assertEquals("huawei", ChannelUtils.getChannel(app));

        // An APK with only the manifest has no marker, so the constant default or the caller's
        // fallback comes back.
        useApk();
        assertEquals(Constants.APP_CHANNEL_DEF, ChannelUtils.getChannel(app));
        assertEquals("other", ChannelUtils.getChannelOrDefault(app, "other"));
    }

    private Context apkEndingWith(String tail) throws Exception {
        // Three hundred filler characters come before the tail, so the file holds more than the
        // marker alone.
        char[] body = new char[300];
        Arrays.fill(body, 'x');
        File apk = tmp.newFile();
        Files.write(apk.toPath(), (new String(body) + tail).getBytes("UTF-8"));
        return new ApkContext(app, apk);
    }

    @Test
    public void channelAndGameIdComeFromApkTail() throws Exception {
        // A tail made of a name followed by the marker text yields that name.
        assertEquals("vivo", ChannelUtils.readChannelFromApk(apkEndingWith("vivoDJ4"), "def"));

        // GAME_ID is static and shared across tests, so it is cleared before checking that the
        // reader sets it.
        Constants.GAME_ID = "";
        // With an @ and a number before the marker, the part before @ becomes the channel and the
        // number becomes GAME_ID.
        assertEquals("oppo", ChannelUtils.readChannelFromApk(apkEndingWith("oppo@1234DJ9"), "def"));
        assertEquals("1234", Constants.GAME_ID);

        // Without a marker, the caller's default comes back.
        assertEquals("def", ChannelUtils.readChannelFromApk(apkEndingWith(""), "def"));
    }
}
