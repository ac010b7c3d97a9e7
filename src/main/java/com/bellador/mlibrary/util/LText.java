package com.bellador.mlibrary.util;

/**
 * 文本工具
 */
public class LText {
    /**
     * null 或 "" 为空
     */
    public static boolean empty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 把 \\uXXXX 转义还原为字符，便于日志查看中文
     */
    public static String uniCodeToCn(String text) {
        // text must not be null, because its length is read at once.
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2)) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * The caller has already checked that four characters exist from start, so charAt cannot run
     * past the end.
     */
    private static boolean isHex(String text, int start) {
        for (int i = start; i < start + 4; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
