/*
 * One HttpServer context hands every request to exchange, which sends /api/ paths to api and all
 * other paths to page, then writes the Reply as JSON when its body starts with { or [ and as HTML
 * otherwise. api is synchronized, so the two user maps are touched by one thread at a time.
 * register and login need no token, and every other call needs an Authorization header naming a
 * token that login or the configuration call handed out.
 */
package backend;

/*
 * Stands in for the app's back-end server, which cannot be had here. It answers the calls of
 * shared/api.md on loopback, keeps users, tokens, balances and GoRemit details in memory, hands out
 * the configuration of stubs/backend/configuration.json and serves the poll pages that file names.
 *
 * Run from the project folder: java -cp <gson.jar> stubs/backend/StubServer.java [port [configuration file]]
 * (the port defaults to that of api_url in src/main/assets/app.properties).
 */

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {

    private static final BigDecimal CREDIT_PER_RESULT = new BigDecimal("0.05");
    private static final String[] WECHAT_FIELDS = {"WcRecipientName", "WcMobilePhone", "WcNationalId"};
    private static final String[] MANUAL_FIELDS = {"MRecipientName", "MMobilePhone", "MNationalId", "MBankAccount",
            "MBankNameCn", "MBankBranchOrSwift", "MBankProvinceCn", "MBankProvinceEn", "MBankCityCn", "MBankCityEn"};

    private static final Gson gson = new Gson();

    private final int port;
    private final Path configurationFile;
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();

    private static class User {
        String email;
        String password;
        String referralCode;
        double latitude;
        double longitude;
        int resultsReceived;
        JsonObject goRemit = new JsonObject();

        boolean isInChina() {
            return latitude >= 18 && latitude <= 54 && longitude >= 73 && longitude <= 135;
        }

        boolean isWeChatComplete() {
            for (String field : WECHAT_FIELDS) {
                if (text(goRemit, field).isEmpty()) return false;
            }
            return isQRCodeUploaded();
        }

        boolean isQRCodeUploaded() {
            return goRemit.has("WcIsQRCodeUploaded") && goRemit.get("WcIsQRCodeUploaded").getAsBoolean();
        }
    }

    /** An answer: status, body and, for a redirect, its target. */
    private static class Reply {
        final int status;
        final String body;
        final String location;

        Reply(int status, String body, String location) {
            this.status = status;
            this.body = body;
            this.location = location;
        }

        static Reply ok(JsonElement json) {
            return new Reply(200, json == null ? "" : gson.toJson(json), null);
        }

        static Reply error(int status, int errorCode, String message) {
            JsonObject json = new JsonObject();
            json.addProperty("ErrorCode", errorCode);
            json.addProperty("Message", message);
            return new Reply(status, gson.toJson(json), null);
        }
    }

    public StubServer(int port, Path configurationFile) {
        this.port = port;
        this.configurationFile = configurationFile;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portOfAppProperties();
        Path configuration = Paths.get(args.length > 1 ? args[1] : "stubs/backend/configuration.json");
        new StubServer(port, configuration).start();
        System.out.println("Stub server on http://127.0.0.1:" + port + "/");
    }

    private static int portOfAppProperties() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/assets/app.properties"))) {
            properties.load(in);
        }
        return URI.create(properties.getProperty("api_url")).getPort();
    }

    public void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::exchange);
        server.start();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = api(exchange.getRequestMethod(), path.substring(1),
                        exchange.getRequestHeaders().getFirst("Authorization"), body);
            } else {
                reply = page(path);
            }
        } catch (Exception e) {
            reply = Reply.error(500, 10000, String.valueOf(e));
        }

        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        boolean html = !reply.body.startsWith("{") && !reply.body.startsWith("[");
        exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves the poll pages of the configuration file; an unnamed path answers 404. */
    private Reply page(String path) throws IOException {
        JsonObject page = configuration().getAsJsonObject("Pages").getAsJsonObject(path);
        if (page == null) return Reply.error(404, 10404, "No page " + path);
        return new Reply(page.get("Status").getAsInt(), text(page, "Body"), page.has("Location") ? text(page, "Location") : null);
    }

    private synchronized Reply api(String method, String path, String authorization, String body) throws IOException {
        String call = method + " " + path;
        switch (call) {
            case "POST api/account/register":
                return register(parse(body));
            case "POST api/account/login":
                return login(parse(body));
        }

        User user = authorization == null ? null : usersByToken.get(authorization);
        if (user == null) return Reply.error(401, 10401, "Unknown or missing token");

        switch (call) {
            case "GET api/account":
                return Reply.ok(account(user));
            case "GET api/configuration": {
                JsonObject configuration = configuration();
                configuration.remove("Pages");
                configuration.remove("LocationType");
                configuration.addProperty("UpdatedToken", newToken(user));
                return Reply.ok(configuration);
            }
            case "GET api/location/type":
                return Reply.ok(configuration().get("LocationType"));
            case "GET api/payments/goremit": {
                JsonObject goRemit = user.goRemit.deepCopy();
                goRemit.remove("WcQRCodeBase64");
                for (String field : WECHAT_FIELDS) goRemit.addProperty(field, text(goRemit, field));
                for (String field : MANUAL_FIELDS) goRemit.addProperty(field, text(goRemit, field));
                goRemit.addProperty("WcIsQRCodeUploaded", user.isQRCodeUploaded());
                return Reply.ok(goRemit);
            }
            case "POST api/payments/goremit/wechat":
                return weChat(user, parse(body));
            case "POST api/payments/goremit/manual":
                return manual(user, parse(body));
            case "POST api/polling/results":
                return pollResults(user, parse(body));
        }
        return Reply.error(404, 10404, "No call " + call);
    }

    private Reply register(JsonObject request) {
        if (request == null) return Reply.error(400, 10000, "Malformed request");
        String email = text(request, "Email").toLowerCase();
        String password = text(request, "Password");
        double latitude = request.has("Latitude") ? request.get("Latitude").getAsDouble() : 0;
        double longitude = request.has("Longitude") ? request.get("Longitude").getAsDouble() : 0;

        if (usersByEmail.containsKey(email)) return Reply.error(400, 10006, "E-mail already registered");
        if (password.length() < 6) return Reply.error(400, 10005, "Password shorter than 6 characters");
        if (!password.matches(".*\\d.*")) return Reply.error(400, 10038, "Password without a digit");
        if (latitude == 0 && longitude == 0) return Reply.error(400, 10007, "No location");

        User user = new User();
        user.email = email;
        user.password = password;
        user.referralCode = text(request, "ReferralCode");
        user.latitude = latitude;
        user.longitude = longitude;
        usersByEmail.put(email, user);
        return Reply.ok(null);
    }

    private Reply login(JsonObject request) {
        User user = request == null ? null : usersByEmail.get(text(request, "Email").toLowerCase());
        if (user == null || !user.password.equals(text(request, "Password"))) {
            return Reply.error(400, 10001, "Wrong e-mail or password");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Token", newToken(user));
        return Reply.ok(answer);
    }

    private JsonObject account(User user) {
        boolean china = user.isInChina();
        JsonObject account = new JsonObject();
        account.addProperty("Name", user.email.substring(0, Math.max(0, user.email.indexOf('@'))));
        account.addProperty("CountryName", china ? "China" : "United States");
        account.addProperty("Balance", CREDIT_PER_RESULT.multiply(BigDecimal.valueOf(user.resultsReceived)).doubleValue());
        account.addProperty("CurrencySign", china ? "CNY" : "USD");
        account.addProperty("IsNotTaggedToCommunity", user.referralCode.isEmpty());
        account.addProperty("PaymentInfoUpdateRequired", !user.isWeChatComplete());
        return account;
    }

    private Reply weChat(User user, JsonObject request) {
        if (request == null) return Reply.error(400, 10000, "Malformed request");
        for (String field : WECHAT_FIELDS) {
            if (text(request, field).isEmpty()) return Reply.error(400, 10020, field + " is empty");
        }
        String qrCode = text(request, "WcQRCodeBase64").replaceAll("\\s", "");
        if (qrCode.isEmpty() && !user.isQRCodeUploaded()) return Reply.error(400, 10020, "WcQRCodeBase64 is empty");
        if (!qrCode.isEmpty()) {
            try {
                if (Base64.getDecoder().decode(qrCode).length == 0) throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                return Reply.error(400, 10021, "The QR code is not base64");
            }
            user.goRemit.addProperty("WcQRCodeBase64", qrCode);
            user.goRemit.addProperty("WcIsQRCodeUploaded", true);
        }
        for (String field : WECHAT_FIELDS) user.goRemit.addProperty(field, text(request, field));
        return Reply.ok(null);
    }

    private Reply manual(User user, JsonObject request) {
        if (request == null) return Reply.error(400, 10000, "Malformed request");
        if (!user.isWeChatComplete()) return Reply.error(400, 10022, "WeChat details are not complete");
        for (String field : MANUAL_FIELDS) {
            if (text(request, field).isEmpty()) return Reply.error(400, 10020, field + " is empty");
        }
        for (String field : MANUAL_FIELDS) user.goRemit.addProperty(field, text(request, field));
        return Reply.ok(null);
    }

    private Reply pollResults(User user, JsonObject task) {
        if (task == null || !task.has("PollResults") || !task.get("PollResults").isJsonArray()) {
            return Reply.error(400, 10030, "No PollResults");
        }
        user.resultsReceived += task.getAsJsonArray("PollResults").size();
        return Reply.ok(null);
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        return token;
    }

    /** The configuration file, read anew on each use, with {port} replaced by this server's port. */
    private JsonObject configuration() throws IOException {
        String json = new String(Files.readAllBytes(configurationFile), StandardCharsets.UTF_8);
        return JsonParser.parseString(json.replace("{port}", String.valueOf(port))).getAsJsonObject();
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(JsonObject json, String field) {
        JsonElement value = json.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
