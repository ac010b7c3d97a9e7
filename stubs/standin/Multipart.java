// Stand-in helper: a small multipart/form-data parser for the stand-in servers (parts as OkHttp and curl send them).
package standin;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** One form field or file. */
    static class Part {
        String name;
        byte[] data;
    }

    private final List<Part> parts = new ArrayList<Part>();

    /** The parts of the body, or null if the content type is not multipart with a boundary. */
    static Multipart parse(String contentType, byte[] body) {
        Matcher m = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (m == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || !m.find()) {
            return null;
        }
        String boundary = m.group(1) != null ? m.group(1) : m.group(2);
        byte[] first = ("--" + boundary).getBytes(LATIN1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(LATIN1);
        byte[] headEnd = "\r\n\r\n".getBytes(LATIN1);
        Multipart form = new Multipart();
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return form;
        }
        pos += first.length;
        // 每段：分隔符后是头部，空行后是内容，直到下一个 CRLF + 分隔符；"--" 表示结束
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int head = indexOf(body, headEnd, pos);
            if (head < 0) {
                break;
            }
            int next = indexOf(body, delimiter, head + headEnd.length);
            if (next < 0) {
                break;
            }
            String headers = new String(body, pos, head - pos, Charset.forName("UTF-8"));
            Part part = new Part();
            part.name = param(headers, "name");
            part.data = Arrays.copyOfRange(body, head + headEnd.length, next);
            if (part.name != null) {
                form.parts.add(part);
            }
            pos = next + delimiter.length;
        }
        return form;
    }

    Part part(String name) {
        for (Part part : parts) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    /** The text of a field, or null if it was not sent. */
    String value(String name) {
        Part part = part(name);
        return part == null ? null : new String(part.data, Charset.forName("UTF-8"));
    }

    boolean hasFile(String name) {
        Part part = part(name);
        return part != null && part.data.length > 0;
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
