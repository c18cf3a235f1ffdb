/*
 * Stands in for the app's web API: the eight endpoints of util.RequestBuilder, served over HTTPS on
 * loopback from the data file stubs/api/api-data.json, and the equipment images of stubs/api/images.
 * The certificate (stubs/api/localhost.p12, CN and SAN localhost / 127.0.0.1) is trusted by the app's
 * JVM through stubs/api/truststore.p12 (javax.net.ssl.trustStore). Access tokens are those of the
 * sign-in stand-in (access.tokens in signin-user.properties).
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start()} (free port), point the app's preference
 * "apiBaseUrl" at {@link #getBaseUrl()}, and {@link #stop()} when done. Every answer is computed
 * from the request; errors are HTTP 400 with {"errorCode": "...", "description": "..."}:
 * 10 invalid request, 11 unknown customer, 12 unknown equipment, 13 no faults for the engine and
 * model, 14 unknown engine, 15 unknown grouping, 32 unknown access token, 34 app version below
 * {@link #setMinimumVersion}; 30 (HTTP 404) unknown
 * service.
 */
public class ApiServer {

    private static final String BASE_PATH = "/CTPMobileAPI/ctmp/v3";
    private static final String PASSWORD = "changeit";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> DATA_ONLY_KEYS = new HashSet<>(Arrays.asList(
            "lastHeardHoursAgo", "faultHoursAgo", "severeDerates", "occurrenceHoursAgo"));

    private final Path dir;
    private final JsonObject data;
    private final Set<String> accessTokens;
    private final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<Map.Entry<String, JsonObject>> requests = Collections.synchronizedList(new ArrayList<Map.Entry<String, JsonObject>>());
    private volatile String minimumVersion;
    private volatile boolean leaveOutEmptyLists;
    private final Map<String, Map.Entry<Integer, String>> nextAnswers = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ApiServer() throws IOException {
        dir = Paths.get("stubs/api");
        data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("api-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        expandCopies(data);
        accessTokens = loadAccessTokens();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext(BASE_PATH, this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the server on a free loopback port.
     */
    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    /**
     * The value for the app's "apiBaseUrl" preference, e.g. https://localhost:41234/CTPMobileAPI/ctmp/v3.
     */
    public String getBaseUrl() {
        return "https://localhost:" + server.getAddress().getPort() + BASE_PATH;
    }

    /**
     * The feedback bodies stored by saveFeedback, oldest first.
     */
    public List<JsonObject> getFeedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /**
     * The bodies received by one endpoint (e.g. "/equipments"), oldest first.
     */
    public List<JsonObject> getRequests(String endpoint) {
        List<JsonObject> bodies = new ArrayList<>();
        synchronized (requests) {
            for (Map.Entry<String, JsonObject> request : requests) {
                if (request.getKey().equals(endpoint)) {
                    bodies.add(request.getValue());
                }
            }
        }
        return bodies;
    }

    /**
     * Requests whose mobileVersion (or version) is lower, e.g. "V3.0" under "V3.1", get error 34
     * (app version no longer supported); null accepts every version.
     */
    public void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    /**
     * With true, an equipments page without rows has no "equipmentList" at all, as the app's model
     * allows (the list is then null), rather than an empty one.
     */
    public void setLeaveOutEmptyLists(boolean leaveOut) {
        leaveOutEmptyLists = leaveOut;
    }

    /**
     * The next request to the endpoint (e.g. "/equipment/count") gets this HTTP code and body
     * instead of its answer: 503 and "" for a service that is out, 200 and "null" for an answer
     * without data.
     */
    public void answerNext(String endpoint, int httpCode, String body) {
        nextAnswers.put(endpoint, new java.util.AbstractMap.SimpleEntry<>(httpCode, body));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Replaces each equipment with "copies": n by n numbered copies, a fleet of one kind (enough
     * rows for more than one page): the number, 01 to n, ends the equipmentSk, equipmentId, VIN
     * and engine serial numbers of each copy.
     */
    private static void expandCopies(JsonObject data) {
        JsonArray expanded = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("equipment")) {
            JsonObject equipment = element.getAsJsonObject();
            int copies = equipment.has("copies") ? equipment.get("copies").getAsInt() : 0;
            if (copies == 0) {
                expanded.add(equipment);
            }
            for (int i = 1; i <= copies; i++) {
                String number = String.format(Locale.ROOT, "%02d", i);
                JsonObject copy = equipment.deepCopy();
                copy.remove("copies");
                for (String key : Arrays.asList("equipmentSk", "equipmentId", "vin")) {
                    copy.addProperty(key, string(equipment, key) + number);
                }
                for (JsonElement engine : copy.getAsJsonArray("engines")) {
                    JsonObject fields = engine.getAsJsonObject();
                    fields.addProperty("engineSerialNumber", string(fields, "engineSerialNumber") + number);
                }
                expanded.add(copy);
            }
        }
        data.add("equipment", expanded);
    }

    private SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(dir.resolve("localhost.p12").toFile())) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * The sign-in stand-in's access tokens, from its settings on the class path.
     */
    private static Set<String> loadAccessTokens() throws IOException {
        Properties user = new Properties();
        try (InputStream in = ApiServer.class.getResourceAsStream("/signin-user.properties")) {
            user.load(in);
        }
        Set<String> tokens = new HashSet<>();
        for (String token : user.getProperty("access.tokens", "").split(",")) {
            if (!token.trim().isEmpty()) {
                tokens.add(token.trim());
            }
        }
        return tokens;
    }

    /** An answer with an application error code. */
    private static class ApiError extends Exception {
        final int httpCode;
        final String code;

        ApiError(int httpCode, String code, String description) {
            super(description);
            this.httpCode = httpCode;
            this.code = code;
        }

        ApiError(String code, String description) {
            this(400, code, description);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            if (path.startsWith("/images/")) {
                serveImage(exchange, path.substring("/images/".length()));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new ApiError("10", "Only POST is supported.");
            }
            JsonObject body;
            try {
                byte[] bytes = readAll(exchange.getRequestBody());
                body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError("10", "The request body is not a JSON object.");
            }
            String endpoint = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            requests.add(new java.util.AbstractMap.SimpleEntry<>(endpoint, body));
            Map.Entry<Integer, String> next = nextAnswers.remove(endpoint);
            if (next != null) {
                send(exchange, next.getKey(), "application/json; charset=UTF-8", next.getValue().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!accessTokens.contains(string(body, "accessToken"))) {
                throw new ApiError("32", "The access token is not valid.");
            }
            String version = string(body, body.has("mobileVersion") ? "mobileVersion" : "version");
            if (minimumVersion != null && versionNumber(version) < versionNumber(minimumVersion)) {
                throw new ApiError("34", "This app version is no longer supported.");
            }
            JsonElement answer;
            switch (endpoint) {
                case "/equipment/count":
                    answer = counts(body);
                    break;
                case "/equipments":
                    answer = equipments(body);
                    break;
                case "/equipment/engines":
                    answer = engines(body);
                    break;
                case "/diagnosticList":
                    answer = diagnostics(body);
                    break;
                case "/saveFeedback":
                    answer = saveFeedback(body);
                    break;
                case "/equipment/engines/autocomplete":
                    answer = autocomplete(body);
                    break;
                case "/customer/names":
                    answer = customerNames(body);
                    break;
                case "/supportInformation":
                    answer = supportInformation(body);
                    break;
                default:
                    throw new ApiError(404, "30", "Unknown service " + path);
            }
            send(exchange, 200, "application/json; charset=UTF-8",
                    new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", e.code);
            error.addProperty("description", e.getMessage());
            send(exchange, e.httpCode, "application/json; charset=UTF-8",
                    error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", "99");
            error.addProperty("description", String.valueOf(e));
            send(exchange, 500, "application/json; charset=UTF-8",
                    error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException, ApiError {
        Path file = dir.resolve("images").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
            throw new ApiError(404, "30", "Unknown image " + name);
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- request fields

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A list field; null when absent or empty, which means "no filter". */
    private static Set<String> list(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() == 0) {
            return null;
        }
        Set<String> values = new LinkedHashSet<>();
        for (JsonElement element : value.getAsJsonArray()) {
            values.add(element.getAsString());
        }
        return values;
    }

    private static int number(JsonObject body, String key, int defaultValue) throws ApiError {
        String value = string(body, key);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("10", key + " is not a number.");
        }
    }

    private String customer(JsonObject body) throws ApiError {
        String customerId = string(body, "customerId");
        for (JsonElement customer : data.getAsJsonArray("customers")) {
            if (customer.getAsJsonObject().get("customerSk").getAsString().equals(customerId)) {
                return customerId;
            }
        }
        throw new ApiError("11", "Unknown customer " + customerId + ".");
    }

    // ---- the data as the API shows it

    private static String time(long now, JsonElement hoursAgo) {
        if (hoursAgo == null || hoursAgo.isJsonNull()) {
            return null;
        }
        return LocalDateTime.ofEpochSecond(now / 1000 - hoursAgo.getAsLong() * 3600, 0, ZoneOffset.UTC).format(TIME);
    }

    private static boolean active(JsonObject item, int days) {
        JsonElement hoursAgo = item.get("lastHeardHoursAgo");
        return hoursAgo != null && !hoursAgo.isJsonNull() && hoursAgo.getAsLong() <= days * 24L;
    }

    /** "1" (stop now) is the most severe, then 2, 3, 4, 5 (ok); "0" (no status) counts least. */
    private static int severityRank(String priority) {
        return "0".equals(priority) || priority == null ? 9 : Integer.parseInt(priority);
    }

    private JsonObject engineJson(JsonObject engine, long now, int days) {
        JsonObject json = new JsonObject();
        for (String key : engine.keySet()) {
            if (!DATA_ONLY_KEYS.contains(key) && !"subComponent".equals(key)) {
                json.add(key, engine.get(key));
            }
        }
        json.addProperty("lastHeardTime", time(now, engine.get("lastHeardHoursAgo")));
        json.addProperty("occurrenceTime", time(now, engine.get("faultHoursAgo")));
        json.addProperty("engineStatus", active(engine, days) ? "1" : "0");
        if (engine.has("subComponent")) {
            JsonArray components = new JsonArray();
            for (JsonElement component : engine.getAsJsonArray("subComponent")) {
                components.add(engineJson(component.getAsJsonObject(), now, days));
            }
            json.add("subComponent", components);
        }
        return json;
    }

    private JsonObject equipmentJson(JsonObject equipment, long now, int days) {
        JsonObject json = new JsonObject();
        for (String key : Arrays.asList("equipmentSk", "equipmentId", "vin", "description")) {
            json.add(key, equipment.get(key));
        }
        json.addProperty("imageUrl", getBaseUrl() + "/images/" + equipment.get("image").getAsString());
        JsonArray engines = new JsonArray();
        String priority = "0";
        String lastHeard = null;
        String faultTime = null;
        boolean shutdown = false;
        boolean derate = false;
        boolean anyActive = false;
        for (JsonElement element : equipment.getAsJsonArray("engines")) {
            JsonObject engine = engineJson(element.getAsJsonObject(), now, days);
            engines.add(engine);
            String enginePriority = engine.get("mostSevereFaultPriority").getAsString();
            if (severityRank(enginePriority) < severityRank(priority)) {
                priority = enginePriority;
            }
            lastHeard = later(lastHeard, string(engine, "lastHeardTime"));
            faultTime = later(faultTime, string(engine, "occurrenceTime"));
            shutdown |= "true".equals(string(engine, "shutdownFlag"));
            derate |= "true".equals(string(engine, "derateFlag"));
            anyActive |= active(element.getAsJsonObject(), days);
        }
        json.addProperty("lastHeardTime", lastHeard);
        json.addProperty("faultOccurrenceTime", faultTime);
        json.addProperty("mostSevereFaultPriority", priority);
        json.addProperty("equipmentStatus", anyActive ? "1" : "0");
        json.addProperty("shutdownFlag", String.valueOf(shutdown));
        json.addProperty("derateFlag", String.valueOf(derate));
        json.add("engineList", engines);
        return json;
    }

    private static String later(String a, String b) {
        return a == null ? b : b == null ? a : (a.compareTo(b) >= 0 ? a : b);
    }

    /** Every engine and sub-component of one equipment. */
    private static List<JsonObject> allEngines(JsonObject equipment) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement engine : equipment.getAsJsonArray("engines")) {
            all.add(engine.getAsJsonObject());
            if (engine.getAsJsonObject().has("subComponent")) {
                for (JsonElement component : engine.getAsJsonObject().getAsJsonArray("subComponent")) {
                    all.add(component.getAsJsonObject());
                }
            }
        }
        return all;
    }

    private static boolean contains(String value, String word) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    /**
     * The customer's equipment that passes the request's filters: statusList (active "1" /
     * inactive "0" within activeEquipmentDuration days), priorityList (most severe fault
     * priority) and the search words over equipment id, VIN and engine serial numbers.
     */
    private List<JsonObject> select(JsonObject body, long now) throws ApiError {
        String customerId = customer(body);
        int days = number(body, "activeEquipmentDuration", 21);
        Set<String> statuses = list(body, "statusList");
        Set<String> priorities = list(body, "priorityList");
        String idWord = string(body, "equipmentIdSearchWord");
        String vinWord = string(body, "vinSearchWord");
        String esnWord = string(body, "esnSearchWord");
        boolean search = !isBlank(idWord) || !isBlank(vinWord) || !isBlank(esnWord);

        List<JsonObject> selected = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("equipment")) {
            JsonObject equipment = element.getAsJsonObject();
            if (!customerId.equals(equipment.get("customerSk").getAsString())) {
                continue;
            }
            JsonObject json = equipmentJson(equipment, now, days);
            if (statuses != null && !statuses.contains(json.get("equipmentStatus").getAsString())) {
                continue;
            }
            if (priorities != null && !priorities.contains(json.get("mostSevereFaultPriority").getAsString())) {
                continue;
            }
            if (search) {
                boolean found = !isBlank(idWord) && contains(string(json, "equipmentId"), idWord)
                        || !isBlank(vinWord) && contains(string(json, "vin"), vinWord);
                if (!isBlank(esnWord)) {
                    for (JsonObject engine : allEngines(equipment)) {
                        found |= contains(string(engine, "engineSerialNumber"), esnWord);
                    }
                }
                if (!found) {
                    continue;
                }
            }
            selected.add(json);
        }
        return selected;
    }

    /** "V3.0" as 3.0; a missing or unreadable version as 0. */
    private static double versionNumber(String version) {
        try {
            return Double.parseDouble(version.replaceAll("[^0-9.]", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    // ---- the endpoints

    /** equipment/count: counts of the selected equipment grouped by "priority" or "status". */
    private JsonElement counts(JsonObject body) throws ApiError {
        String groupBy = string(body, "groupBy");
        String key;
        if ("priority".equalsIgnoreCase(groupBy)) {
            key = "mostSevereFaultPriority";
        } else if ("status".equalsIgnoreCase(groupBy)) {
            key = "equipmentStatus";
        } else {
            throw new ApiError("15", "Unknown grouping " + groupBy + ".");
        }
        TreeMap<String, Integer> counts = new TreeMap<>();
        Set<String> asked = list(body, "priority".equalsIgnoreCase(groupBy) ? "priorityList" : "statusList");
        if (asked != null) {
            for (String label : asked) {
                counts.put(label, 0);
            }
        }
        for (JsonObject equipment : select(body, System.currentTimeMillis())) {
            counts.merge(equipment.get(key).getAsString(), 1, Integer::sum);
        }
        JsonArray countList = new JsonArray();
        for (String label : counts.keySet()) {
            JsonObject count = new JsonObject();
            count.addProperty("label", label);
            count.addProperty("count", String.valueOf(counts.get(label)));
            countList.add(count);
        }
        JsonObject answer = new JsonObject();
        answer.add("countList", countList);
        return answer;
    }

    /** equipments: one page (pageCount rows, page number index from 1) sorted as asked. */
    private JsonElement equipments(JsonObject body) throws ApiError {
        List<JsonObject> selected = select(body, System.currentTimeMillis());
        String sortBy = string(body, "sortBy");
        final String sortKey = sortBy == null ? null : sortKeys().get(sortBy.toUpperCase(Locale.ROOT));
        if (sortKey != null) {
            Comparator<String> order = "DESC".equalsIgnoreCase(string(body, "sortByType"))
                    ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder();
            selected.sort(Comparator.comparing((JsonObject e) -> string(e, sortKey),
                    Comparator.nullsLast(order)));
        }
        int pageSize = number(body, "pageCount", 30);
        int page = Math.max(1, number(body, "index", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(selected.size(), page * pageSize); i++) {
            list.add(selected.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("customerId", string(body, "customerId"));
        if (list.size() > 0 || !leaveOutEmptyLists) {
            answer.add("equipmentList", list);
        }
        return answer;
    }

    private static Map<String, String> sortKeys() {
        Map<String, String> keys = new HashMap<>();
        keys.put("EQUIP_FAULT_OCCURRENCE_TIME", "faultOccurrenceTime");
        keys.put("LAST_HEARD_TIME", "lastHeardTime");
        keys.put("REPORTEDTIME", "lastHeardTime");
        keys.put("EQUIPMENTID", "equipmentId");
        keys.put("VIN", "vin");
        return keys;
    }

    /** equipment/engines: one equipment (equipmentSk) with its engines and sub-components. */
    private JsonElement engines(JsonObject body) throws ApiError {
        String equipmentSk = string(body, "equipmentSk");
        int days = number(body, "activeEquipmentDuration", 21);
        for (JsonElement element : data.getAsJsonArray("equipment")) {
            JsonObject equipment = element.getAsJsonObject();
            if (equipment.get("equipmentSk").getAsString().equals(equipmentSk)) {
                JsonObject json = equipmentJson(equipment, System.currentTimeMillis(), days);
                List<JsonElement> engines = new ArrayList<>();
                json.getAsJsonArray("engineList").forEach(engines::add);
                if ("ESN".equalsIgnoreCase(string(body, "sortBy"))) {
                    engines.sort(Comparator.comparing(e -> e.getAsJsonObject().get("engineSerialNumber").getAsString()));
                }
                JsonArray sorted = new JsonArray();
                engines.forEach(sorted::add);
                json.add("engineList", sorted);
                return json;
            }
        }
        throw new ApiError("12", "Unknown equipment " + equipmentSk + ".");
    }

    /** diagnosticList: the fault groups and severity of one engine (serial number and model). */
    private JsonElement diagnostics(JsonObject body) throws ApiError {
        String esn = string(body, "engineSerialNumber");
        String model = string(body, "serviceModelName");
        JsonObject engine = null;
        String equipmentId = null;
        for (JsonElement element : data.getAsJsonArray("equipment")) {
            for (JsonObject candidate : allEngines(element.getAsJsonObject())) {
                if (candidate.get("engineSerialNumber").getAsString().equals(esn)) {
                    engine = candidate;
                    equipmentId = element.getAsJsonObject().get("equipmentId").getAsString();
                }
            }
        }
        if (engine == null) {
            throw new ApiError("14", "Unknown engine " + esn + ".");
        }
        JsonObject faults = null;
        for (JsonElement element : data.getAsJsonArray("faults")) {
            JsonObject candidate = element.getAsJsonObject();
            if (esn.equals(string(candidate, "engineSerialNumber")) && candidate.get("serviceModelName").getAsString().equals(model)) {
                faults = candidate;
            }
        }
        if (faults == null || faults.getAsJsonArray("faultGroups").size() == 0) {
            throw new ApiError("13", "No faults found for engine " + esn + ".");
        }
        long now = System.currentTimeMillis();
        JsonArray groups = new JsonArray();
        for (JsonElement element : faults.getAsJsonArray("faultGroups")) {
            JsonObject group = new JsonObject();
            group.add("primaryFaultInfo", faultJson(element.getAsJsonObject().getAsJsonObject("primaryFaultInfo"), now));
            JsonArray related = new JsonArray();
            for (JsonElement fault : element.getAsJsonObject().getAsJsonArray("relatedFaultsInfo")) {
                related.add(faultJson(fault.getAsJsonObject(), now));
            }
            group.add("relatedFaultsInfo", related);
            groups.add(group);
        }
        JsonObject severity = new JsonObject();
        severity.add("severePriority", engine.get("mostSevereFaultPriority"));
        severity.add("shutDownFlag", engine.get("shutdownFlag"));
        severity.add("derateFlag", engine.get("derateFlag"));
        severity.add("severeShutDownDescription", engine.get("shutdownDesc"));
        severity.add("severeInstrnToFleetManager", engine.get("severeInstrnToFleetManager"));
        if (engine.has("severeDerates")) {
            JsonArray derates = engine.getAsJsonArray("severeDerates");
            for (int i = 0; i < Math.min(3, derates.size()); i++) {
                severity.add("severeDerate" + (i + 1), derates.get(i));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("equipmentId", equipmentId);
        answer.addProperty("esn", esn);
        answer.add("primaryRelatedFcInfo", groups);
        answer.add("engineSeverityInfo", severity);
        answer.add("serviceLocatorUrl", data.get("serviceLocatorUrl"));
        return answer;
    }

    private static JsonObject faultJson(JsonObject fault, long now) {
        JsonObject json = new JsonObject();
        for (String key : fault.keySet()) {
            if (!DATA_ONLY_KEYS.contains(key)) {
                json.add(key, fault.get(key));
            }
        }
        json.addProperty("occurrenceDateTime", time(now, fault.get("occurrenceHoursAgo")));
        return json;
    }

    /** saveFeedback: stores the feedback. */
    private JsonElement saveFeedback(JsonObject body) throws ApiError {
        if (isBlank(string(body, "feedback"))) {
            throw new ApiError("10", "The feedback is empty.");
        }
        JsonObject stored = new JsonObject();
        for (String key : Arrays.asList("userId", "fullName", "category", "feedback")) {
            stored.add(key, body.get(key));
        }
        feedback.add(stored);
        return new JsonObject();
    }

    /** equipment/engines/autocomplete: equipment ids, VINs and serial numbers containing searchWord. */
    private JsonElement autocomplete(JsonObject body) throws ApiError {
        String customerId = customer(body);
        String word = string(body, "searchWord");
        Set<String> inputs = new TreeSet<>();
        if (!isBlank(word)) {
            for (JsonElement element : data.getAsJsonArray("equipment")) {
                JsonObject equipment = element.getAsJsonObject();
                if (!customerId.equals(equipment.get("customerSk").getAsString())) {
                    continue;
                }
                List<String> values = new ArrayList<>(Arrays.asList(string(equipment, "equipmentId"), string(equipment, "vin")));
                for (JsonObject engine : allEngines(equipment)) {
                    values.add(string(engine, "engineSerialNumber"));
                }
                for (String value : values) {
                    if (contains(value, word.trim())) {
                        inputs.add(value);
                    }
                }
            }
        }
        JsonArray searchInputs = new JsonArray();
        inputs.forEach(searchInputs::add);
        JsonObject answer = new JsonObject();
        answer.add("searchInputs", searchInputs);
        return answer;
    }

    /** customer/names: the names of the customers in custSkList, in that order. */
    private JsonElement customerNames(JsonObject body) throws ApiError {
        Set<String> skList = list(body, "custSkList");
        if (skList == null) {
            throw new ApiError("10", "custSkList is empty.");
        }
        JsonArray customers = new JsonArray();
        for (String sk : skList) {
            for (JsonElement customer : data.getAsJsonArray("customers")) {
                if (customer.getAsJsonObject().get("customerSk").getAsString().equals(sk)) {
                    customers.add(customer);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("customerList", customers);
        return answer;
    }

    /** supportInformation: support numbers of every country, texts in the preferredLocale language. */
    private JsonElement supportInformation(JsonObject body) {
        String locale = string(body, "preferredLocale");
        String language = locale == null ? "en" : locale.split("[_-]")[0].toLowerCase(Locale.ROOT);
        JsonObject texts = data.getAsJsonObject("supportTexts").getAsJsonObject(language);
        if (texts == null) {
            texts = data.getAsJsonObject("supportTexts").getAsJsonObject("en");
        }
        JsonArray countries = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("support")) {
            JsonObject country = element.getAsJsonObject().deepCopy();
            String code = country.get("countryCode").getAsString();
            country.add("countryName", texts.getAsJsonObject("names").get(code));
            if (!isBlank(string(country, "tollFreePhoneNumber"))) {
                country.add("tollFreeDispTxt", texts.get("tollFree"));
            }
            if (!isBlank(string(country, "directDialPhoneNumber"))) {
                country.add("directDialDispTxt", texts.get("directDial"));
            }
            countries.add(country);
        }
        JsonObject answer = new JsonObject();
        answer.add("globalLocatorUrl", data.get("globalLocatorUrl"));
        answer.add("cumminsSupportInfoList", countries);
        return answer;
    }
}
