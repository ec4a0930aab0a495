/*
 * Checks that a multipart body built from a file part, a text part and a stream part is written at
 * exactly its reported length and framed by its boundary. It also checks that progress callbacks
 * rise to the full size. Although the file part is added first, the assertions expect it to be
 * written last, after the text and stream parts.
 */
package com.zentero.framework.multipart;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipartEntityTest {
    @Test
    public void writesPartsInOrderWithLengthBoundaryAndProgress() throws Exception {
        List<int[]> heard = new ArrayList<>();
        MultipartEntity m = new MultipartEntity((sent, total) -> heard.add(new int[] {sent, total}));
        File f = File.createTempFile("part", ".bin");
        Files.write(f.toPath(), "FILEDATA".getBytes());
        m.addFileParam("f", f, "f.bin", MultipartEntity.contentTypeOctetStream);
        m.addTextParam("t", "TEXT");
        m.addStreamParam("s", "s.bin", new ByteArrayInputStream("STREAM".getBytes()), "application/x-s");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeTo(out);
        // The body's delimiter is "--" plus the boundary that follows "boundary=" in the
        // Content-Type value.
        String body = out.toString(), b = "--" + m.getContentType().getValue().split("boundary=")[1];
        assertEquals(m.getContentLength(), out.size());
        // Splitting on the delimiter gives an empty leading piece, the three parts, and the
        // closing "--\r\n" tail.
        assertEquals(5, body.split(b).length);
        assertTrue(body.startsWith(b + "\r\n") && body.endsWith("\r\n" + b + "--\r\n"));
        int t = body.indexOf("\r\n\r\nTEXT\r\n"), s = body.indexOf("\r\n\r\nSTREAM\r\n");
        // The file data must come after the stream data and be followed directly by the closing
        // delimiter.
        assertTrue(t > 0 && s > t && body.indexOf("\r\n\r\nFILEDATA\r\n" + b + "--") > s);
        assertTrue(body.contains("name=\"f\"; filename=\"f.bin\"\r\nContent-Type: application/octet-stream\r\n"));
        // Every callback reports the whole body size as its total, and its sent count must be
        // larger than the one before.
        for (int i = 0; i < heard.size(); i++) {
            assertEquals(out.size(), heard.get(i)[1]);
            assertTrue(i == 0 || heard.get(i)[0] > heard.get(i - 1)[0]);
        }
        assertEquals(out.size(), heard.get(heard.size() - 1)[0]);
        f.delete();
    }
}
