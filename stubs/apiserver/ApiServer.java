/*
 * Stand-in for the app's API server (https://api.example/server/api/Interface.php), which can't be
 * reached here. It answers every method that the app calls, on a loopback port, from what it was
 * sent and from api-data.properties beside it, and keeps what it was sent in the public maps below.
 * Tests and the README's start command start it; on its own:
 *   java -cp target/classes apiserver.ApiServer [port]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import s3.app.utils.Util;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request to the fixed path is read as a method name from the query string plus parameters
 * from either a URL-encoded body or, for multipart/form-data, named parts kept both as text and as
 * raw bytes. An encp parameter is decrypted with the app's key, which also serves as the IV, and
 * added as mphone. The call is then recorded in lastCalls and answered by the switch, which reads
 * and updates the shared maps. A method name it does not recognise gets 404, and a missing method,
 * malformed input or failed decryption gets 400. Replies go out as UTF-8 plain text.
 */
public class ApiServer {

    private static final String PATH = "/server/api/Interface.php";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** menu, products, sharelink, latestversion, adimages, adimgpath, adimglink. */
    public final Properties data = new Properties();

    /** Phone -> "Y" once setTermAgreement came from it. */
    public final Map<String, String> agreements = new ConcurrentHashMap<>();
    /** Phone -> push token. */
    public final Map<String, String> regIds = new ConcurrentHashMap<>();
    /** Device (sekey) -> the account info (auc) as sent, decrypted. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** The parameters of each purchase reported, mphone decrypted. */
    public final List<Map<String, String>> purchases = new CopyOnWriteArrayList<>();
    /** Image path -> the uploaded bytes. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** Ad uid -> the reveal count summed. */
    public final Map<String, Integer> adReveals = new ConcurrentHashMap<>();
    /** Method -> the parameters of its last call, mphone decrypted. */
    public final Map<String, Map<String, String>> lastCalls = new ConcurrentHashMap<>();

    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream("api-data.properties"), UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            boolean multipart = contentType.startsWith("multipart/form-data");
            Map<String, byte[]> fields = multipart ? parseMultipart(body, contentType) : new HashMap<>();
            Map<String, String> params = multipart ? new HashMap<>() : parseForm(new String(body, UTF_8));
            for (Map.Entry<String, byte[]> field : fields.entrySet()) params.put(field.getKey(), new String(field.getValue(), UTF_8));
            if (params.containsKey("encp")) params.put("mphone", decrypt(params.get("encp")));
            String method = query.get("method");
            lastCalls.put(method, params);
            answer = answer(method, params, fields);
            if (answer == null) {
                status = 404;
                answer = "unknown method " + method;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            status = 400;
            answer = "bad request: " + e;
        }
        byte[] out = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String method, Map<String, String> params, Map<String, byte[]> fields) throws GeneralSecurityException {
        String phone = params.get("mphone");
        switch (method) {
            case "isServerOK":
                return "OK";
            case "getTabMenuHttps":
                return data.getProperty("menu");
            case "getTermAgreement":
                return agreements.getOrDefault(phone, "N");
            case "setTermAgreement":
                agreements.put(phone, "Y");
                return "Y";
            case "setExLoginAccountInfo":
                accounts.put(decrypt(params.get("sekey")), decrypt(params.get("auc")));
                return "OK";
            case "setAcquiredItemInfo":
            case "setAcquiredItemAllInfo":
                purchases.add(params);
                return "OK";
            case "getIAPProductList":
                return data.getProperty("products");
            case "getShareLink":
                return data.getProperty("sharelink");
            case "isNeedToUpdatePkg":
                return String.valueOf(Integer.parseInt(params.get("currentversion")) < Integer.parseInt(data.getProperty("latestversion")));
            case "getAdImg":
                return "{\"responseData\":{\"results\":" + data.getProperty("adimages") + "}}";
            case "getAdImgPath":
                return data.getProperty("adimgpath");
            case "getAdImgLinkURL":
                return data.getProperty("adimglink");
            case "setAdRevealCnt":
                return String.valueOf(adReveals.merge(params.get("uid"), Integer.parseInt(params.get("reveal")), Integer::sum));
            case "setRegId":
                regIds.put(phone, params.get("regId"));
                return "OK";
            case "uploadImage":
                images.put(params.get("imgpath"), fields.get("image"));
                return "OK";
            default:
                return null;
        }
    }

    /** The decryption of Util.encrypt: AES/CBC with the app's key as key and IV, from Base64. */
    static String decrypt(String text) throws GeneralSecurityException {
        byte[] key = Util.CRYPTO_KEY.getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }

    private static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        Map<String, byte[]> fields = new HashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (name.find()) fields.put(name.group(1), part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1));
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in at " + server.url());
    }
}
