/*
 * Stand-in for the host's native PDF writer behind android.graphics.pdf.PdfDocument, which
 * Robolectric's Android runtime does not have (every document there is closed at once). Used by the
 * start command and the share test. Documents and pages open; writeTo writes an empty PDF. What the
 * web view draws is not rendered.
 */
package apistub;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(PdfDocument.class)
public class PdfWriterShadow {

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top,
                                          int right, int bottom) {
        return 1;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
    }
}
