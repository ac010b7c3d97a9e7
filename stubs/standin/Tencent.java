// Stand-in for Tencent cloud image services: ID card OCR (ocr/idcard) and the four-digit liveness check (face/livegetfour, face/idcardlivedetectfour).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

class Tencent {

    static final String OCR_HOST = "recognition.image.myqcloud.com";
    static final String FACE_HOST = "service.image.myqcloud.com";
    private static final String[] FRONT = {"name", "sex", "nation", "birth", "address", "id"};
    private static final String[] BACK = {"authority", "valid_date"};

    private final Random random = new Random();
    // 本次运行出示的身份证，null 为没有证件
    private Properties card;
    private final Set<String> issuedCodes = new HashSet<String>();
    private String lastLiveCode;
    // 识别过的正面：姓名 + "\n" + 身份证号
    private final Set<String> recognised = new HashSet<String>();

    void setCard(Properties card) {
        this.card = card;
    }

    String lastLiveCode() {
        return lastLiveCode;
    }

    StandIns.Reply handle(String method, String host, String path, Headers headers, byte[] body) {
        boolean ocr = OCR_HOST.equals(host) && "/ocr/idcard".equals(path);
        boolean getFour = FACE_HOST.equals(host) && "/face/livegetfour".equals(path);
        boolean detect = FACE_HOST.equals(host) && "/face/idcardlivedetectfour".equals(path);
        if (!ocr && !getFour && !detect) {
            return new StandIns.Reply(404, null, new byte[0]);
        }
        if (!"POST".equals(method)) {
            return new StandIns.Reply(405, null, new byte[0]);
        }
        if (getFour) {
            return liveGetFour(new String(body, StandIns.UTF8));
        }
        Multipart form = Multipart.parse(headers.getFirst("Content-Type"), body);
        if (form == null) {
            return StandIns.Reply.json(result(3, "请求格式错误，需要 multipart/form-data"));
        }
        return ocr ? ocr(form) : liveDetect(form);
    }

    /** One result per uploaded image[i]; fields come from the card presented to this run. */
    private StandIns.Reply ocr(Multipart form) {
        JsonArray list = new JsonArray();
        String cardType = form.value("card_type");
        if (form.value("appid") == null) {
            list.add(result(3, "缺少参数 appid"));
        } else if (!"0".equals(cardType) && !"1".equals(cardType)) {
            list.add(result(3, "card_type 参数错误"));
        } else if (form.part("image[0]") == null) {
            list.add(result(-1300, "图片为空"));
        } else {
            for (int i = 0; form.part("image[" + i + "]") != null; i++) {
                list.add(recognise(form.part("image[" + i + "]").data, "0".equals(cardType)));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("result_list", list);
        return StandIns.Reply.json(reply);
    }

    private JsonObject recognise(byte[] image, boolean front) {
        JsonObject item;
        if (!isImage(image)) {
            item = result(-1102, "图片无法识别");
        } else if (card == null) {
            item = result(-7001, "未检测到身份证");
        } else {
            item = result(0, "OK");
            JsonObject data = new JsonObject();
            for (String key : front ? FRONT : BACK) {
                data.addProperty(key, card.getProperty(key, ""));
            }
            item.add("data", data);
            if (front) {
                recognised.add(card.getProperty("name", "") + "\n" + card.getProperty("id", ""));
            }
        }
        item.addProperty("url", "");
        return item;
    }

    private StandIns.Reply liveGetFour(String body) {
        JsonObject req;
        try {
            JsonElement e = new JsonParser().parse(body);
            req = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            req = null;
        }
        if (req == null || Backend.str(req, "appid").isEmpty()) {
            return StandIns.Reply.json(result(3, "缺少参数 appid"));
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        issuedCodes.add(code);
        lastLiveCode = code;
        JsonObject reply = result(0, "OK");
        JsonObject data = new JsonObject();
        data.addProperty("validate_data", code);
        reply.add("data", data);
        return StandIns.Reply.json(reply);
    }

    /** Passes only for a non-empty video, an issued code and the name and number of a card read at ocr. */
    private StandIns.Reply liveDetect(Multipart form) {
        String[] fields = {"appid", "validate_data", "idcard_number", "idcard_name"};
        for (String field : fields) {
            if (form.value(field) == null) {
                return StandIns.Reply.json(result(3, "缺少参数 " + field));
            }
        }
        Multipart.Part video = form.part("video");
        if (video == null) {
            return StandIns.Reply.json(result(3, "缺少参数 video"));
        }
        int live = 0;
        String liveMsg = "OK";
        if (video.data.length == 0) {
            live = 3001;
            liveMsg = "视频为空";
        } else if (!issuedCodes.contains(form.value("validate_data"))) {
            live = 3002;
            liveMsg = "验证码无效";
        }
        int compare = 0;
        String compareMsg = "OK";
        int sim;
        if (live != 0) {
            compare = 3003;
            compareMsg = "活体检测未通过，未比对";
            sim = 0;
        } else if (!recognised.contains(form.value("idcard_name") + "\n" + form.value("idcard_number"))) {
            compare = 3004;
            compareMsg = "姓名或身份证号与识别的证件不符";
            sim = 10 + random.nextInt(40);
        } else {
            sim = 90 + random.nextInt(10);
        }
        JsonObject data = new JsonObject();
        data.addProperty("live_status", live);
        data.addProperty("live_msg", liveMsg);
        data.addProperty("compare_status", compare);
        data.addProperty("compare_msg", compareMsg);
        data.addProperty("sim", sim);
        data.addProperty("photo", "");
        JsonObject reply = result(0, "OK");
        reply.add("data", data);
        return StandIns.Reply.json(reply);
    }

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static boolean isImage(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data)) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
