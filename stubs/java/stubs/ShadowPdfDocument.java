/*
 * Page sizes are kept per document handle in a static map until nativeClose; nativeWriteTo turns
 * them into a catalog, a page tree and one empty page object each, with a byte-offset xref table.
 */
package stubs;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's PDF renderer (Skia's PDF backend), which the Robolectric host does
 * not have: PdfDocument's natives get a canvas that draws nowhere, and writeTo writes a plain
 * PDF with the document's pages at their sizes and no content. Applied to every run in the host
 * through {@code shadows=stubs.ShadowPdfDocument} in src/test/resources/robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final Map<Long, List<int[]>> DOCS = new HashMap<>();
    private static long next = 1;

    @Implementation
    protected long nativeCreateDocument() {
        DOCS.put(next, new ArrayList<int[]>());
        return next++;
    }

    @Implementation
    protected static long nativeStartPage(long doc, int width, int height,
            int left, int top, int right, int bottom) {
        DOCS.get(doc).add(new int[]{width, height});
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
            ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void nativeFinishPage(long doc) {}

    @Implementation
    protected void nativeClose(long doc) { DOCS.remove(doc); }

    /**
     * The chunk buffer is ignored; the whole file is written in one call.
     */
    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages = DOCS.get(doc);
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> at = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(3 + i).append(" 0 R ");
        at.add(sb.length());
        sb.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        at.add(sb.length());
        sb.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ")
            .append(pages.size()).append(" >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            at.add(sb.length());
            sb.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                .append(pages.get(i)[0]).append(' ').append(pages.get(i)[1]).append("] >> endobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(at.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : at) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer << /Size ").append(at.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
