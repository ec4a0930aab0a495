/*
 * Checks ToolAndroidJava's file helpers against a bundled asset and a file written into its data
 * folder. It also checks that the package name is reported.
 */
package per.songj.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolAndroidJavaTest {
    @Test
    public void readsAssetsFilesAndFolders() throws Exception {
        // The activity is set before any other helper is called.
        ToolAndroidJava.SetActivity(Robolectric.buildActivity(Activity.class).setup().get());
        assertArrayEquals("ToolAndroidJava test asset\n".getBytes(), ToolAndroidJava.GetFileBuffer("tool_test.txt"));
        // The same asset is named with a leading slash here, and its MD5 is compared as lowercase
        // hex.
        assertEquals("c5f72bf5292ed12184d62fb167d9cfaf", ToolAndroidJava.GetFileMd5("/tool_test.txt"));
        File f = new File(ToolAndroidJava.GetDataDir(), "made/f.bin");
        assertTrue(ToolAndroidJava.MakeDir(f.getParent()) && f.getParentFile().isDirectory());
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, ToolAndroidJava.GetFileBuffer(f.getPath()));
        // A path that does not exist yields null rather than an exception.
        assertNull(ToolAndroidJava.GetFileBuffer(f.getPath() + ".none"));
        assertEquals("com.bf.sgs.qh360", ToolAndroidJava.GetPackageName());
    }
}
