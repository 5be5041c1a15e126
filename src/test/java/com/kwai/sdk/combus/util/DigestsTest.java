/*
 * Checks the MD5 helpers: the string, byte, path, File and file-descriptor forms all give the
 * known digest of "abc" in lowercase hex. A part-of-file digest is cut off at the end of the file,
 * and it starts from the beginning when the offset is at the end.
 */
package com.kwai.sdk.combus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/** MD5 digests of strings, files and parts of files. */
@RunWith(RobolectricTestRunner.class)
public class DigestsTest {

  /**
   * The lowercase hex MD5 that every form must produce for "abc".
   */
  private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void stringAndFileDigestsAgree() throws Exception {
    File file = folder.newFile("abc");
    Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));

    assertEquals(ABC_MD5, DeviceUtil.getMd5Digest("abc"));
    assertEquals(ABC_MD5, DeviceUtil.toHexString(DeviceUtil.getMd5ByteDigest("abc")));
    assertEquals(ABC_MD5, DeviceUtil.toHexString(DeviceUtil.getFileMD5Digest(file)));
    assertEquals(ABC_MD5, DeviceUtil.toHexString(DeviceUtil.getFileMD5Digest(file.getPath())));
    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    assertEquals(ABC_MD5, DeviceUtil.toHexString(DeviceUtil.getFileMD5Digest(descriptor)));
    // The test opened the descriptor, so the test closes it.
    descriptor.close();
  }

  @Test
  public void partOfFileDigestStopsAtTheEndAndFallsBackToTheStart() throws Exception {
    byte[] content = new byte[10000];
    for (int i = 0; i < content.length; i++) {
      // Fills the file with a varied byte pattern so that digests of different ranges differ.
      content[i] = (byte) (i * 31);
    }
    File file = folder.newFile("data");
    Files.write(file.toPath(), content);
    MessageDigest md5 = MessageDigest.getInstance("MD5");

    // Offset 8000 with length 4096 on a 10000-byte file reads only the 2000 bytes from 8000 to
    // 10000.
    assertArrayEquals(md5.digest(Arrays.copyOfRange(content, 8000, 10000)),
        DeviceUtil.getPartOfFileMD5Digest(file.getPath(), 8000, 4096));
    // Offset 10000 is at the end, so the 5000 bytes are read from the start, from 0 to 5000.
    assertArrayEquals(md5.digest(Arrays.copyOfRange(content, 0, 5000)),
        DeviceUtil.getPartOfFileMD5Digest(file.getPath(), 10000, 5000));
  }
}
