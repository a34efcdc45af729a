/*
 * Stand-in for the ElbeDex Android TV app's backend, written from the app's callers (its Retrofit
 * interfaces, its model classes and the screens that read them), not from any published source of
 * the product. It keeps a live state loaded from a data file
 * (stubs/backend/data.json) and answers every endpoint the app calls under /api/ (form-encoded POST
 * in, JSON out) with logic over that state. It also serves what the URLs it hands out point at:
 * /img/* (a small PNG), /media/*.m3u8 (an HLS playlist) with its .ts segments and .vtt subtitles,
 * /apk/*.apk, /speedtest/* (zero bytes) and /pay/* (the payment stand-in's page).
 * Strings of the data file may hold "{base}", replaced when served by http://127.0.0.1:<port>, and
 * "{tls}", replaced by the https address where it serves the same paths (the app downloads its
 * update over https) with a self-signed certificate for 127.0.0.1 made by the JDK's keytool at start;
 * tls() is an SSLContext that trusts it.
 *
 * Run:  java -cp gson-2.8.5.jar stubs/backend/java/backend/Backend.java stubs/backend/data.json [port]
 * In tests: Backend b = Backend.start(0, new File("stubs/backend/data.json")); b.baseUrl(); b.state(); b.stop();
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every request on either server goes through one handler, which picks a reply by path prefix.
 * Under /api/, a trailing "/index.php" or slash is stripped from the endpoint name. Then, while
 * holding the lock on the shared state object, the handler either takes a queued one-off answer or
 * asks the dispatcher. The dispatcher answers sign-in, version and now-playing calls without a
 * session; every other endpoint first resolves the "session_id" form field to a user and otherwise
 * fails with "no_session". Handlers read and change the one JSON state in place, which normalise()
 * fills in at start and again on reset(). Before the JSON is sent, the "{base}" and "{tls}"
 * placeholders are swapped for the live http and https addresses.
 */
public final class Backend {
  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  private static final SecureRandom RNG = new SecureRandom();

  private final JsonObject st;
  private final HttpServer server;
  private final HttpsServer secure;
  private final SSLContext tls;
  private final ExecutorService pool;
  private final String base, tlsBase;
  private final ZoneId zone;
  private File file;
  /** A test's next answer for an endpoint (as "contents/sub_categories"), served once in place of the state's; an "_http" member sets its HTTP status. */
  public final Map<String, JsonObject> once = Collections.synchronizedMap(new HashMap<>());

  private Backend(JsonObject st, int port) throws Exception {
    this.st = st;
    this.zone = ZoneId.of(str(obj(st, "settings"), "timezone", "Asia/Bangkok"));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-http"); t.setDaemon(true); return t; });
    server.setExecutor(pool);
    server.createContext("/", this::handle);
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    tls = selfSigned();
    secure = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    secure.setHttpsConfigurator(new HttpsConfigurator(tls));
    secure.setExecutor(pool);
    secure.createContext("/", this::handle);
    tlsBase = "https://127.0.0.1:" + secure.getAddress().getPort();
    normalise();
    server.start();
    secure.start();
  }

  /** A new RSA key and self-signed certificate for 127.0.0.1, as server keys and as the one trusted certificate. */
  private static SSLContext selfSigned() throws Exception {
    File store = File.createTempFile("backend-tls", ".p12");
    store.delete();
    store.deleteOnExit();
    char[] pass = "backend".toCharArray();
    try {
      Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
          "-storetype", "PKCS12", "-storepass", "backend", "-alias", "backend", "-keyalg", "RSA", "-validity", "3650",
          "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").redirectErrorStream(true).start();
      String out = new String(k.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (k.waitFor() != 0) throw new IOException("keytool: " + out);
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(store)) { keys.load(in, pass); }
      KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509");
      km.init(keys, pass);
      TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
      tm.init(keys);
      SSLContext c = SSLContext.getInstance("TLS");
      c.init(km.getKeyManagers(), tm.getTrustManagers(), null);
      return c;
    } finally {
      store.delete();
    }
  }

  /** Starts the server on 127.0.0.1 (port 0 = a free port) over the state of the data file; -Dbackend.data names another. */
  public static Backend start(int port, File dataFile) {
    String prop = System.getProperty("backend.data");
    File f = prop != null && !prop.isEmpty() ? new File(prop) : dataFile != null ? dataFile : new File("stubs/backend/data.json");
    try {
      Backend b = new Backend(load(f), port);
      b.file = f;
      return b;
    } catch (Exception e) {
      throw new IllegalStateException("backend: cannot start with " + f + ": " + e, e);
    }
  }

  private static JsonObject load(File f) throws IOException {
    try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
      return GSON.fromJson(r, JsonObject.class);
    }
  }

  /** Puts the state back to what the data file holds, as at start. */
  public void reset() throws IOException {
    JsonObject fresh = load(file);
    synchronized (st) {
      once.clear();
      for (String k : new ArrayList<>(st.keySet())) st.remove(k);
      for (Map.Entry<String, JsonElement> e : fresh.entrySet()) st.add(e.getKey(), e.getValue());
      normalise();
    }
  }

  public String baseUrl() { return base + "/api/"; }

  /** Trusts this backend's https address (and holds its key). */
  public SSLContext tls() { return tls; }

  public void stop() { server.stop(0); secure.stop(0); pool.shutdownNow(); }

  /** The live state (users, sessions, profiles, favourites, history, otps, reset_codes, reports...). */
  public JsonObject state() { return st; }

  public static void main(String[] args) throws Exception {
    File f = args.length > 0 ? new File(args[0]) : null;
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
    Backend b = start(port, f);
    System.out.println("backend: listening on " + b.baseUrl() + " and " + b.tlsBase);
    Thread.currentThread().join();
  }

  // ------------------------------------------------------------------ HTTP

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, String> p = params(ex);
      if (path.startsWith("/api/")) {
        String ep = path.substring(5).replaceAll("(/index\\.php)?/*$", "");
        JsonObject out;
        synchronized (st) { out = once.containsKey(ep) ? once.remove(ep) : api(ep, p); }
        int code = out.has("_http") ? out.remove("_http").getAsInt() : 200;
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(out).replace("{base}", base).replace("{tls}", tlsBase).getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/img/")) {
        send(ex, 200, "image/png", png(path.hashCode()));
      } else if (path.startsWith("/media/") && path.endsWith(".m3u8")) {
        String pl = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n"
            + "#EXTINF:6.0,\nseg0.ts\n#EXTINF:6.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
        send(ex, 200, "application/vnd.apple.mpegurl", pl.getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/media/") && path.endsWith(".ts")) {
        byte[] ts = new byte[188 * 7];
        for (int i = 0; i < ts.length; i += 188) { ts[i] = 0x47; ts[i + 1] = 0x1F; ts[i + 2] = (byte) 0xFF; ts[i + 3] = 0x10;
          for (int k = 4; k < 188; k++) ts[i + k] = (byte) 0xFF; }
        // A PAT and a PMT (one ID3 metadata stream) lead the segment, so a player can prepare it.
        String[] psi = {"474000100000b00d0001c100000001f0002ab104b2", "475000100002b0120001c10000e100f00015e100f000e6ba06c9"};
        for (int j = 0; j < psi.length; j++) for (int k = 0; k < psi[j].length() / 2; k++) ts[j * 188 + k] = (byte) Integer.parseInt(psi[j].substring(2 * k, 2 * k + 2), 16);
        send(ex, 200, "video/mp2t", ts);
      } else if (path.startsWith("/media/") && path.endsWith(".vtt")) {
        send(ex, 200, "text/vtt", "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\nSubtitle\n".getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
        byte[] apk = new byte[4096];
        apk[0] = 'P'; apk[1] = 'K'; apk[2] = 5; apk[3] = 6;
        send(ex, 200, "application/vnd.android.package-archive", apk);
      } else if (path.startsWith("/speedtest/")) {
        long n = Math.min(50L << 20, Math.max(0, num(p.getOrDefault("bytes", p.getOrDefault("size", "1048576")), 1048576)));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, n == 0 ? -1 : n);
        try (OutputStream o = ex.getResponseBody()) {
          byte[] z = new byte[65536];
          for (long left = n; left > 0; left -= z.length) o.write(z, 0, (int) Math.min(z.length, left));
        }
      } else if (path.startsWith("/pay/")) {
        String txn = path.substring(5);
        String html = "<html><body><h1>Payment " + txn.replaceAll("[^0-9A-Za-z]", "")
            + "</h1><p>Billing stand-in: this payment stays pending.</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
      } else {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
      }
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, "application/json", GSON.toJson(o("status", "fail", "message", "server_error: " + e)).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(body); }
  }

  private static Map<String, String> params(HttpExchange ex) throws IOException {
    Map<String, String> m = new HashMap<>();
    parseForm(ex.getRequestURI().getRawQuery(), m);
    parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), m);
    return m;
  }

  private static void parseForm(String s, Map<String, String> m) {
    if (s == null || s.isEmpty()) return;
    for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
      m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
    }
  }

  /** A solid 8x8 RGB PNG, colour from the seed. */
  static byte[] png(int seed) {
    try {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      for (int y = 0; y < 8; y++) {
        raw.write(0);
        for (int x = 0; x < 8; x++) { raw.write(seed >> 16 & 0xFF); raw.write(seed >> 8 & 0xFF); raw.write(seed & 0xFF); }
      }
      Deflater d = new Deflater();
      d.setInput(raw.toByteArray()); d.finish();
      byte[] buf = new byte[512];
      int len = d.deflate(buf);
      byte[] idat = Arrays.copyOf(buf, len);
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bo);
      out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
      chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
      chunk(out, "IDAT", idat);
      chunk(out, "IEND", new byte[0]);
      return bo.toByteArray();
    } catch (IOException e) { throw new IllegalStateException(e); }
  }

  private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    out.writeInt(data.length); out.write(t); out.write(data);
    CRC32 c = new CRC32(); c.update(t); c.update(data);
    out.writeInt((int) c.getValue());
  }

  /** link_crypt: Base64(8-byte IV + Blowfish/CBC/PKCS5Padding of the UTF-8 link), key = UTF-8 bytes of the stream key, as the players decrypt it. */
  static String encryptLink(String link) throws Exception {
    String key = System.getProperty("elbedex.stream.key");
    if (key == null || key.isEmpty()) key = System.getenv("ELBEDEX_STREAM_KEY");
    if (key == null || key.isEmpty())
      throw new IllegalStateException("no stream key: set -Delbedex.stream.key=... or ELBEDEX_STREAM_KEY (the key the app's native getNativeKey1 returns)");
    byte[] iv = new byte[8];
    RNG.nextBytes(iv);
    Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"), new IvParameterSpec(iv));
    byte[] ct = c.doFinal(link.getBytes(StandardCharsets.UTF_8));
    byte[] all = new byte[8 + ct.length];
    System.arraycopy(iv, 0, all, 0, 8);
    System.arraycopy(ct, 0, all, 8, ct.length);
    return Base64.getEncoder().encodeToString(all);
  }

  // ------------------------------------------------------------------ JSON helpers

  static JsonObject o(Object... kv) {
    JsonObject r = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], j(kv[i + 1]));
    return r;
  }

  static JsonElement j(Object v) {
    if (v == null) return JsonNull.INSTANCE;
    if (v instanceof JsonElement) return (JsonElement) v;
    if (v instanceof Number) return new JsonPrimitive((Number) v);
    if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
    if (v instanceof List) { JsonArray a = new JsonArray(); for (Object x : (List<?>) v) a.add(j(x)); return a; }
    return new JsonPrimitive(v.toString());
  }

  static String str(JsonObject o, String k) { return str(o, k, ""); }

  static String str(JsonObject o, String k, String def) {
    if (o == null) return def;
    JsonElement e = o.get(k);
    return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  static long lng(JsonObject o, String k) {
    if (o == null) return 0;
    JsonElement e = o.get(k);
    if (e == null || e.isJsonNull()) return 0;
    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
    return num(e.getAsString(), 0);
  }

  static int in(JsonObject o, String k) { return (int) lng(o, k); }

  static boolean bool(JsonObject o, String k) { return lng(o, k) != 0; }

  static long num(String s, long def) {
    try { return s == null || s.trim().isEmpty() ? def : (long) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
  }

  static JsonObject obj(JsonObject o, String k) {
    if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
    return o.getAsJsonObject(k);
  }

  static JsonArray arr(JsonObject o, String k) {
    if (o == null) return new JsonArray();
    if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
    return o.getAsJsonArray(k);
  }

  static List<JsonObject> list(JsonObject o, String k) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonElement e : arr(o, k)) if (e.isJsonObject()) r.add(e.getAsJsonObject());
    return r;
  }

  static boolean contains(JsonArray a, String v) {
    for (JsonElement e : a) if (!e.isJsonNull() && e.getAsString().equals(v)) return true;
    return false;
  }

  static void removeValue(JsonArray a, String v) {
    for (int i = a.size() - 1; i >= 0; i--) if (!a.get(i).isJsonNull() && a.get(i).getAsString().equals(v)) a.remove(i);
  }

  private JsonObject find(String coll, String key, String val) {
    for (JsonObject x : list(st, coll)) if (str(x, key).equals(val)) return x;
    return null;
  }

  /** A category in the Categories / AllCat shape (from a data-file category: cat_id, name_en, name_th, cat_type). */
  static JsonObject catJson(JsonObject c, String type, boolean sub) {
    JsonObject r = o("cat_id", str(c, "cat_id"), "cat_name_en", str(c, "name_en"), "cat_name_th", str(c, "name_th"), "cat_type", type != null ? type : str(c, "cat_type"));
    if (sub) { r.addProperty("cat_subtitle_en", ""); r.addProperty("cat_subtitle_th", ""); }
    return r;
  }

  /** Adds "" for each missing key of strings and 0 for each missing key of ints. */
  static JsonObject fill(JsonObject r, String strings, String ints) {
    for (String k : strings.split(" ")) if (!r.has(k)) r.addProperty(k, "");
    for (String k : ints.split(" ")) if (!r.has(k)) r.addProperty(k, 0);
    return r;
  }

  /** A form field, trimmed ("" when absent). */
  static String q(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }

  static JsonObject fail(String msg) { return o("status", "fail", "message", msg); }

  static long now() { return System.currentTimeMillis() / 1000; }

  private String fmt(long epoch, String pattern) {
    return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochSecond(epoch).atZone(zone));
  }

  private long parseTime(JsonElement e) {
    if (e == null || e.isJsonNull()) return 0;
    String s = e.getAsString().trim();
    if (s.isEmpty()) return 0;
    if (s.matches("\\+\\d+d")) return now() + 86400L * Long.parseLong(s.substring(1, s.length() - 1));
    if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(s).atTime(23, 59, 59).atZone(zone).toEpochSecond();
    return num(s, 0);
  }

  private static String randDigits(int n) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < n; i++) b.append(RNG.nextInt(10));
    return b.toString();
  }

  /** Fills in what the data file may leave out, and turns package expiries into epoch seconds. */
  private void normalise() {
    for (String k : new String[]{"otps", "reset_codes", "tm_codes", "sessions", "users"}) obj(st, k);
    for (String k : new String[]{"reports", "import_requests", "speedtest_results", "payments"}) arr(st, k);
    for (Map.Entry<String, JsonElement> e : obj(st, "users").entrySet()) {
      JsonObject u = e.getValue().getAsJsonObject();
      u.addProperty("user_id", e.getKey());
      u.addProperty("package_expire", parseTime(u.get("package_expire")));
      arr(u, "profiles");
      arr(obj(u, "favourites"), "titles");
      arr(obj(u, "favourites"), "channels");
      obj(u, "history");
    }
    for (JsonObject t : list(st, "titles")) {
      int i = 0;
      for (JsonObject c : list(t, "contents")) c.addProperty("content_id", num(str(t, "title_id"), 0) * 100 + ++i);
    }
  }

  // ------------------------------------------------------------------ users, sessions, packages

  private JsonObject users() { return obj(st, "users"); }

  private JsonObject userByPhone(String phone) {
    for (Map.Entry<String, JsonElement> e : users().entrySet()) {
      JsonObject u = e.getValue().getAsJsonObject();
      if (!bool(u, "is_guest") && !phone.isEmpty() && str(u, "phone").equals(phone)) return u;
    }
    return null;
  }

  private JsonObject newUser(String phone, String pass, String ref) {
    long id = 1000;
    for (String k : users().keySet()) id = Math.max(id, num(k, 0));
    JsonObject u = o("user_id", String.valueOf(++id), "phone", phone, "password", pass, "email", "", "firstname", "", "lastname", "", "balance", 0,
        "package_id", 0, "package_expire", 0, "referral_code", "R" + id, "referred_by", ref, "vod_language", "th", "sub_language", "none",
        "is_guest", false, "allow_payment", 1, "register_date", fmt(now(), "yyyy-MM-dd"), "current_profile_id", 0, "profiles", new JsonArray(),
        "favourites", o("titles", new JsonArray(), "channels", new JsonArray()), "history", new JsonObject());
    users().add(String.valueOf(id), u);
    return u;
  }

  private String newSession(JsonObject u, String device) {
    byte[] b = new byte[16];
    RNG.nextBytes(b);
    StringBuilder sid = new StringBuilder();
    for (byte x : b) sid.append(String.format("%02x", x));
    obj(st, "sessions").add(sid.toString(), o("user_id", str(u, "user_id"), "device_id", device, "created", now(), "live_at", 0, "live_channel", ""));
    return sid.toString();
  }

  private JsonObject session(Map<String, String> p) {
    String sid = q(p, "session_id");
    JsonObject s = obj(st, "sessions");
    return sid.isEmpty() || !s.has(sid) ? null : s.getAsJsonObject(sid);
  }

  private boolean guest(JsonObject u) { return bool(u, "is_guest"); }

  private JsonObject pkg(JsonObject u) { return u == null || in(u, "package_id") == 0 ? null : find("packages", "package_id", str(u, "package_id")); }

  private boolean validPackage(JsonObject u) { return !guest(u) && pkg(u) != null && lng(u, "package_expire") > now(); }

  private boolean hasVod(JsonObject u) { return validPackage(u) && str(pkg(u), "content").contains("vod"); }

  private JsonObject profile(JsonObject u) {
    for (JsonObject pr : list(u, "profiles")) if (in(pr, "profile_id") == in(u, "current_profile_id")) return pr;
    return null;
  }

  private int daysLeft(JsonObject u) {
    return validPackage(u) ? (int) Math.ceil((lng(u, "package_expire") - now()) / 86400.0) : 0;
  }

  private JsonObject summary(JsonObject u, String sid) {
    boolean g = guest(u), valid = validPackage(u);
    JsonObject pk = pkg(u), pr = profile(u);
    long exp = lng(u, "package_expire");
    int days = daysLeft(u);
    long left = valid ? exp - now() : 0;
    int count = 0;
    for (Map.Entry<String, JsonElement> e : users().entrySet())
      if (!str(u, "referral_code").isEmpty() && str(e.getValue().getAsJsonObject(), "referred_by").equals(str(u, "referral_code"))) count++;
    JsonArray profiles = new JsonArray();
    for (JsonObject x : list(u, "profiles")) profiles.add(profileJson(x));
    String image = pr == null ? "" : str(pr, "profile_image");
    return o("package", valid ? str(pk, "name_en") : "",
        "user_money", in(u, "balance"),
        "days_left_en", days + " days", "days_left_th", days + " วัน", "days_left", days,
        "email", str(u, "email"), "firstname", str(u, "firstname"), "user_id", str(u, "user_id"), "lastname", str(u, "lastname"),
        "user_register_date_formatted", str(u, "register_date"), "newsletter", in(u, "newsletter"),
        "next_billing_date_en", valid ? fmt(exp, "d MMM yyyy") : "", "next_billing_date_th", valid ? fmt(exp, "dd/MM/yyyy") : "",
        "user_package_expire", valid ? fmt(exp, "yyyy-MM-dd HH:mm:ss") : "",
        "user_package_expire_formatted", valid ? fmt(exp, "d MMM yyyy HH:mm") : "",
        "user_package_time_left", valid ? left / 86400 + " days " + left % 86400 / 3600 + " hours" : "0 days",
        "user_package_time_left_th", valid ? left / 86400 + " วัน " + left % 86400 / 3600 + " ชั่วโมง" : "0 วัน",
        "user_package_name_en", valid ? str(pk, "name_en") : "", "user_package_name_th", valid ? str(pk, "name_th") : "",
        "package_recurring", 0, "payment_method", "", "phone", str(u, "phone"), "session_id", sid,
        "user_username", g ? "guest-" + str(u, "user_id") : str(u, "phone"), "user_isguest", g ? "1" : "0",
        "vod_language", str(u, "vod_language", "th"), "sub_language", str(u, "sub_language", "none"),
        "reseller_contact", str(obj(st, "settings"), "reseller_contact"), "user_referral_code", str(u, "referral_code"),
        "user_referrals_count", count, "user_referrals_total", count * in(obj(st, "settings"), "referral_bonus"),
        "current_profile_id", pr == null ? (int) num(str(u, "user_id"), 0) : in(pr, "profile_id"),
        "current_profile_name", pr == null ? (str(u, "firstname").isEmpty() ? str(u, "phone") : str(u, "firstname")) : str(pr, "profile_name"),
        "current_profile_image", image, "current_profile_image_url", image.isEmpty() ? "" : "{base}/img/avatars/" + image,
        "current_profile_pref_lang", pr == null ? str(u, "vod_language") : str(pr, "profile_pref_lang"),
        "current_profile_pref_sub", pr == null ? str(u, "sub_language") : str(pr, "profile_pref_sub"),
        "current_profile_hide_foreign", pr == null ? 0 : in(pr, "profile_pref_hide_foreign"),
        "profiles", profiles, "user_agent_contact", str(obj(st, "settings"), "user_agent_contact"),
        "user_allow_payment", g ? 0 : u.has("allow_payment") ? in(u, "allow_payment") : 1);
  }

  private static JsonObject profileJson(JsonObject x) {
    String img = str(x, "profile_image");
    return o("profile_id", in(x, "profile_id"), "profile_name", str(x, "profile_name"), "profile_image", img,
        "profile_pref_lang", str(x, "profile_pref_lang"), "profile_pref_sub", str(x, "profile_pref_sub"),
        "profile_pref_hide_foreign", in(x, "profile_pref_hide_foreign"), "profile_pref_server", in(x, "profile_pref_server"),
        "profile_image_url", img.isEmpty() ? "" : "{base}/img/avatars/" + img);
  }

  private JsonObject datap(JsonObject u, String sid) {
    boolean valid = validPackage(u);
    return o("balance", in(u, "balance"), "email", str(u, "email"), "firstname", str(u, "firstname"), "id", str(u, "user_id"),
        "lastname", str(u, "lastname"), "newsletter", in(u, "newsletter"), "package", valid ? str(pkg(u), "name_en") : "",
        "package_expire", valid ? fmt(lng(u, "package_expire"), "yyyy-MM-dd HH:mm:ss") : "", "phone", str(u, "phone"),
        "session_id", sid, "user", guest(u) ? "guest" : "member");
  }

  // ------------------------------------------------------------------ dispatch

  private JsonObject api(String ep, Map<String, String> p) {
    switch (ep) {
      case "version": return o("status", "ok", "message", "", "data", obj(st, "app").deepCopy());
      case "user/login_guest": return loginGuest(p);
      case "user/login": return login(p);
      case "user/register_otp": return registerOtp(p);
      case "user/otp_verify": return otpVerify(p);
      case "user/register": return register(p);
      case "user/resetrequest": return resetRequest(p);
      case "user/resetprocess": return resetProcess(p);
      case "livetv/nowplaying": return nowPlaying(p);
      default: break;
    }
    JsonObject s = session(p);
    JsonObject u = s == null ? null : users().getAsJsonObject(str(s, "user_id"));
    if (u == null) return fail("no_session");
    String sid = p.get("session_id");
    switch (ep) {
      case "user/summary": return o("status", "ok", "message", "", "data", summary(u, sid));
      case "user/setlanguage": u.addProperty("vod_language", p.getOrDefault("language", "th")); return o("status", "success", "message", "language_saved", "data", summary(u, sid));
      case "user/setsub": u.addProperty("sub_language", p.getOrDefault("language", "none")); return o("status", "success", "message", "subtitle_saved", "data", summary(u, sid));
      case "user/modify": return modify(u, p);
      case "user/changepass": return changePass(u, p);
      case "user/coupon_use": return coupon(u, p);
      case "user/tm_use": return tmUse(u, p);
      case "user/tm_check": return tmCheck(u, p);
      case "user/remove_history": return removeHistory(u, p);
      case "user/play_listener": return playListener(s, u, p);
      case "packages/list": return packages(u);
      case "packages/buy_simple": return buy(u, p);
      case "payments/centralpay_initiate": return payInit(u, p);
      case "payments/centralpay_check_status": return payStatus(p);
      case "profiles/list_avatars": return o("status", "ok", "message", "", "data", arr(st, "avatars").deepCopy());
      case "profiles/create": case "profiles/edit": case "profiles/delete": case "profiles/select": return profiles(ep.substring(9), u, p);
      case "titles/togglefav": return toggleFav(u, "titles", q(p, "title_id"));
      case "livetv/togglefav": return toggleFav(u, "channels", q(p, "channel_id"));
      case "contents/main_slider": return slider(u, p);
      case "contents/content_counts_legacy": return studios();
      case "contents/main_categories": return mainCategories(u, p);
      case "main_categories": { // TvType: ChannelTvT.channel_number is text
        JsonObject r = mainCategories(u, p);
        for (JsonElement c : r.getAsJsonObject("data").getAsJsonArray("result_cats"))
          for (JsonElement ch : arr(c.getAsJsonObject(), "channels")) ch.getAsJsonObject().addProperty("channel_number", str(ch.getAsJsonObject(), "channel_number"));
        return r;
      }
      case "contents/sub_categories": return subCategories(u, p);
      case "contents/title_details_legacy": return details(u, p);
      case "contents/person_titles_legacy": return personTitles(u, p);
      case "contents/search_legacy": return search(u, p);
      case "contents/search_external_legacy": return searchExternal(p);
      case "contents/import_external": return importExternal(u, p);
      case "contents/sport_schedule": return sport();
      case "banners": return banners(p);
      case "contents/play_vod_legacy": return playVod(u, p);
      case "contents/play_tv": return playTv(u, p);
      case "play/live": return playLive(s, u, p);
      case "livetv/sub_category": return liveSubCategory(u, p);
      case "livetv/epg": return epg(p);
      case "play/error_report":
        arr(st, "reports").add(o("user_id", str(u, "user_id"), "content_hash", q(p, "content_hash"), "error", q(p, "error"),
            "last_position", num(p.get("last_position"), 0), "time", now()));
        return o("status", "success", "message", "Report received, thank you");
      case "play/speedtest_servers": return speedServers();
      case "play/speedtest_results": return speedResults(u, p);
      default: { JsonObject r = fail("unknown_endpoint"); r.addProperty("_http", 404); return r; }
    }
  }

  // ------------------------------------------------------------------ sign-in

  private JsonObject loginGuest(Map<String, String> p) {
    String dev = q(p, "device_id");
    if (dev.isEmpty()) return fail("device_id_required");
    JsonObject g = null;
    for (Map.Entry<String, JsonElement> e : users().entrySet()) {
      JsonObject u = e.getValue().getAsJsonObject();
      if (guest(u) && str(u, "device_id").equals(dev)) g = u;
    }
    if (g == null) {
      g = newUser("", "", "");
      g.addProperty("is_guest", true);
      g.addProperty("device_id", dev);
      g.addProperty("firstname", "Guest");
      g.addProperty("referral_code", "");
      g.addProperty("allow_payment", 0);
    }
    String sid = null;
    for (Map.Entry<String, JsonElement> e : obj(st, "sessions").entrySet())
      if (str(e.getValue().getAsJsonObject(), "user_id").equals(str(g, "user_id"))) sid = e.getKey();
    if (sid == null) sid = newSession(g, dev);
    return o("status", "ok", "message", "guest_login", "data", o("session_id", sid, "user", "guest", "email", ""));
  }

  private JsonObject login(Map<String, String> p) {
    String phone = q(p, "username"), pass = q(p, "password");
    if (phone.isEmpty() || pass.isEmpty()) return fail("Please enter phone number and password");
    JsonObject u = userByPhone(phone);
    if (u == null || !str(u, "password").equals(pass)) return fail("Wrong phone number or password");
    String sid = newSession(u, "");
    return o("status", "ok", "message", "login_success", "data", o("session_id", sid, "user", "member", "email", str(u, "email")));
  }

  private JsonObject registerOtp(Map<String, String> p) {
    String phone = q(p, "phone");
    if (!phone.matches("\\d{9,10}")) return fail("Invalid phone number");
    if (userByPhone(phone) != null) return fail("This phone number is already registered");
    String code = randDigits(6);
    obj(st, "otps").add(phone, o("code", code, "expires", now() + 600, "verified", false));
    System.err.println("backend: SMS to " + phone + ": OTP " + code);
    return o("status", "ok", "message", "OTP sent to " + phone);
  }

  private JsonObject otpFor(String phone, String code) {
    JsonObject e = obj(st, "otps").has(phone) ? obj(st, "otps").getAsJsonObject(phone) : null;
    return e != null && !code.isEmpty() && str(e, "code").equals(code) && lng(e, "expires") > now() ? e : null;
  }

  private JsonObject otpVerify(Map<String, String> p) {
    String id = q(p, "user_id");
    JsonObject u = users().has(id) ? users().getAsJsonObject(id) : null;
    JsonObject e = otpFor(u != null ? str(u, "phone") : id, q(p, "otp"));
    if (e == null) return fail("otp_wrong");
    e.addProperty("verified", true);
    return o("status", "success", "message", "otp_verified");
  }

  private JsonObject register(Map<String, String> p) {
    String phone = q(p, "phone"), pass = q(p, "password"), ref = q(p, "ref_id");
    if (!phone.matches("\\d{9,10}")) return fail("Invalid phone number");
    if (userByPhone(phone) != null) return fail("This phone number is already registered");
    if (otpFor(phone, q(p, "otp")) == null) return fail("Wrong or expired OTP");
    if (pass.isEmpty()) return fail("Please enter a password");
    if (!pass.equals(q(p, "password2"))) return fail("Passwords do not match");
    boolean refOk = ref.isEmpty();
    for (Map.Entry<String, JsonElement> e : users().entrySet())
      if (!ref.isEmpty() && str(e.getValue().getAsJsonObject(), "referral_code").equalsIgnoreCase(ref)) { refOk = true; ref = str(e.getValue().getAsJsonObject(), "referral_code"); }
    if (!refOk) return fail("Unknown referral code");
    newUser(phone, pass, ref);
    obj(st, "otps").remove(phone);
    return o("status", "ok", "message", "Registration complete, please log in");
  }

  private JsonObject resetRequest(Map<String, String> p) {
    JsonObject u = userByPhone(q(p, "phone_no"));
    if (u == null) return o("status", "fail", "message", "Phone number not found", "data", 0, "debug", false);
    String code = randDigits(6);
    obj(st, "reset_codes").add(code, o("user_id", str(u, "user_id"), "expires", now() + 900));
    System.err.println("backend: SMS to " + str(u, "phone") + ": reset code " + code);
    return o("status", "success", "message", "Reset code sent by SMS", "data", (int) num(str(u, "user_id"), 0), "debug", false);
  }

  private JsonObject resetProcess(Map<String, String> p) {
    String code = q(p, "resetcode"), pass = q(p, "newpassword");
    JsonObject rc = obj(st, "reset_codes");
    JsonObject e = rc.has(code) ? rc.getAsJsonObject(code) : null;
    if (e == null || lng(e, "expires") <= now() || !users().has(str(e, "user_id"))) return fail("Wrong or expired reset code");
    if (pass.isEmpty()) return fail("Please enter a new password");
    JsonObject u = users().getAsJsonObject(str(e, "user_id"));
    u.addProperty("password", pass);
    rc.remove(code);
    return o("status", "success", "message", "Password changed", "data", datap(u, newSession(u, "")));
  }

  // ------------------------------------------------------------------ account

  private JsonObject modify(JsonObject u, Map<String, String> p) {
    if (guest(u)) return fail("login_required");
    for (String k : new String[]{"email", "firstname", "lastname"}) if (p.containsKey("update_" + k)) u.addProperty(k, p.get("update_" + k));
    return o("status", "ok", "message", "Profile updated");
  }

  private JsonObject changePass(JsonObject u, Map<String, String> p) {
    if (guest(u)) return fail("login_required");
    String pw = q(p, "password");
    if (!str(u, "password").equals(q(p, "old_password"))) return fail("Wrong current password");
    if (pw.isEmpty()) return fail("Please enter a new password");
    if (!pw.equals(q(p, "password2"))) return fail("Not match");
    u.addProperty("password", pw);
    return o("status", "ok", "message", "Password changed");
  }

  /** Sets the user's package; days are added to what is left of a valid package. */
  private void grant(JsonObject u, int packageId, int days) {
    long from = validPackage(u) ? Math.max(lng(u, "package_expire"), now()) : now();
    u.addProperty("package_id", packageId);
    u.addProperty("package_expire", from + 86400L * days);
  }

  private JsonObject coupon(JsonObject u, Map<String, String> p) {
    String code = q(p, "coupon_code");
    if (code.isEmpty()) return fail("coupon_nocode");
    JsonObject c = null;
    for (JsonObject x : list(st, "coupons")) if (str(x, "code").equalsIgnoreCase(code)) c = x;
    if (c == null) return fail("coupon_wrongcode");
    if (!str(c, "used_by").isEmpty()) return fail("coupon_already_used");
    if (parseTime(c.get("expires")) > 0 && parseTime(c.get("expires")) < now()) return fail("coupon_expired");
    JsonObject pk = find("packages", "package_id", str(c, "package_id"));
    if (pk == null || in(pk, "status") == 0) return fail("coupon_wrongpackage");
    JsonArray only = arr(c, "for_packages");
    if (only.size() > 0 && !(validPackage(u) && contains(only, str(u, "package_id")))) return fail("coupon_wrongpackage");
    if (guest(u)) return fail("login_required");
    if (only.size() == 0 && validPackage(u) && in(u, "package_id") != in(c, "package_id")) return fail("coupon_package_not_match");
    grant(u, in(c, "package_id"), in(c, "days"));
    c.addProperty("used_by", str(u, "user_id"));
    c.addProperty("used_at", now());
    return o("status", "success", "message", "coupon_applied: " + str(pk, "name_en") + " +" + in(c, "days") + " days");
  }

  private JsonObject packages(JsonObject u) {
    JsonArray a = new JsonArray();
    for (JsonObject x : list(st, "packages")) {
      if (in(x, "status") == 0) continue;
      int days = in(x, "days");
      a.add(o("package_status", 1, "concurrency", str(x, "concurrency", "1"), "content", str(x, "content"),
          "current", validPackage(u) && in(u, "package_id") == in(x, "package_id") ? 1 : 0, "max_res", str(x, "max_res"),
          "package_days", String.valueOf(days), "package_desc_en", str(x, "desc_en"), "package_desc_th", str(x, "desc_th"),
          "package_id", in(x, "package_id"), "package_name_en", str(x, "name_en"), "package_name_th", str(x, "name_th"),
          "package_price", in(x, "price"), "package_price_unit_en", "THB / " + days + " days", "package_price_unit_th", "บาท / " + days + " วัน",
          "package_recommended", in(x, "recommended"), "package_type", str(x, "type")));
    }
    return o("status", "ok", "message", "", "data", o("packages", a));
  }

  private JsonObject buy(JsonObject u, Map<String, String> p) {
    if (guest(u)) return fail("login_required");
    JsonObject pk = find("packages", "package_id", String.valueOf(num(p.get("package_id"), -1)));
    if (pk == null || in(pk, "status") == 0) return fail("package_not_found");
    int price = in(pk, "price"), bal = in(u, "balance");
    if (bal < price) return o("status", "need_payment", "message", "need_payment", "data", o("pay_amount", price - bal));
    u.addProperty("balance", bal - price);
    grant(u, in(pk, "package_id"), in(pk, "days"));
    return o("status", "ok", "message", "Package " + str(pk, "name_en") + " active until " + fmt(lng(u, "package_expire"), "d MMM yyyy"), "data", o("pay_amount", 0));
  }

  private JsonObject payInit(JsonObject u, Map<String, String> p) {
    if (guest(u)) return fail("login_required");
    long amount = num(p.get("amount"), 0);
    if (amount <= 0) return fail("amount_invalid");
    int txn = 70001 + arr(st, "payments").size();
    arr(st, "payments").add(o("txn_id", txn, "user_id", str(u, "user_id"), "amount", amount, "package_id", num(p.get("package_id"), 0),
        "txn_status", "pending", "created", now()));
    return o("status", "ok", "message", "", "data", o("txn_id", txn, "redirect_url", "{base}/pay/" + txn));
  }

  private JsonObject payStatus(Map<String, String> p) {
    JsonObject t = find("payments", "txn_id", String.valueOf(num(p.get("txn_id"), -1)));
    if (t == null) return fail("txn_not_found");
    return o("status", "ok", "message", "", "data", o("txn_status", str(t, "txn_status")));
  }

  /** Takes any code for checking; tm_check tells what became of it (NUMBER_INVALID, ALREADY_USED, pending), as the app reads it there. */
  private JsonObject tmUse(JsonObject u, Map<String, String> p) {
    String code = q(p, "tm_code");
    if (code.matches("\\d{14}") && !obj(st, "tm_codes").has(code))
      obj(st, "tm_codes").add(code, o("user_id", str(u, "user_id"), "status", "pending", "time", now()));
    return o("status", "success", "message", "pending");
  }

  private JsonObject tmCheck(JsonObject u, Map<String, String> p) {
    String code = q(p, "tm_code");
    if (!code.matches("\\d{14}")) return fail("NUMBER_INVALID");
    if (!obj(st, "tm_codes").has(code)) return fail("WRONG_CODE");
    if (!str(obj(obj(st, "tm_codes"), code), "user_id").equals(str(u, "user_id"))) return fail("ALREADY_USED");
    return o("status", "pending", "message", "pending");
  }

  private JsonObject profiles(String op, JsonObject u, Map<String, String> p) {
    if (guest(u)) return o("status", "fail", "data", "login_required");
    JsonArray ps = arr(u, "profiles");
    int id = (int) num(p.get("profile_id"), -1), at = -1;
    for (int i = 0; i < ps.size(); i++) if (in(ps.get(i).getAsJsonObject(), "profile_id") == id) at = i;
    if (op.equals("create")) {
      int max = obj(st, "settings").has("max_profiles") ? in(obj(st, "settings"), "max_profiles") : 4;
      if (ps.size() >= max) return o("status", "fail", "data", "max_profiles");
      if (q(p, "profile_name").isEmpty()) return o("status", "fail", "data", "name_required");
      int next = 2000;
      for (Map.Entry<String, JsonElement> e : users().entrySet())
        for (JsonObject x : list(e.getValue().getAsJsonObject(), "profiles")) next = Math.max(next, in(x, "profile_id"));
      JsonObject np = o("profile_id", next + 1, "profile_pref_server", 1, "profile_pref_hide_foreign", 0);
      fillProfile(np, p);
      ps.add(np);
      return o("status", "ok", "data", "success");
    }
    if (at < 0) return o("status", "fail", "data", "profile_not_found");
    switch (op) {
      case "edit": fillProfile(ps.get(at).getAsJsonObject(), p); break;
      case "delete": ps.remove(at); if (in(u, "current_profile_id") == id) u.addProperty("current_profile_id", 0); break;
      default: u.addProperty("current_profile_id", id);
    }
    return o("status", "ok", "data", "success");
  }

  private static void fillProfile(JsonObject pr, Map<String, String> p) {
    for (String k : new String[]{"profile_name", "profile_image", "profile_pref_lang", "profile_pref_sub"})
      if (p.containsKey(k)) pr.addProperty(k, p.get(k));
    for (String k : new String[]{"profile_pref_server", "profile_pref_hide_foreign"})
      if (p.containsKey(k)) pr.addProperty(k, num(p.get(k), 0));
  }

  // ------------------------------------------------------------------ titles

  private JsonObject title(String id) { return find("titles", "title_id", id); }

  private JsonObject category(String id) { return find("categories", "cat_id", id); }

  private JsonObject studio(String code) { return code.isEmpty() ? null : find("studios", "studio_code", code); }

  private static String img(JsonObject t, String kind, String id) {
    String v = str(t, kind);
    return v.isEmpty() ? "{base}/img/" + kind + "/" + id + ".png" : v;
  }

  private int fav(JsonObject u, String kind, String id) { return u != null && contains(arr(obj(u, "favourites"), kind), id) ? 1 : 0; }

  private JsonObject hist(JsonObject u, String hash) {
    JsonObject h = u == null ? null : obj(u, "history");
    return h != null && h.has(hash) ? h.getAsJsonObject(hash) : null;
  }

  /** The user's most recent history entry for a title, or null. */
  private JsonObject lastHist(JsonObject u, String titleId) {
    JsonObject best = null;
    if (u != null) for (Map.Entry<String, JsonElement> e : obj(u, "history").entrySet()) {
      JsonObject h = e.getValue().getAsJsonObject();
      if (str(h, "title_id").equals(titleId) && (best == null || lng(h, "time") > lng(best, "time"))) best = h;
    }
    return best;
  }

  private static int pct(JsonObject h) {
    return h == null || lng(h, "duration") <= 0 ? 0 : (int) Math.min(100, lng(h, "position") * 100 / lng(h, "duration"));
  }

  private JsonObject content(JsonObject t, String hash) {
    for (JsonObject c : list(t, "contents")) if (str(c, "hash").equals(hash)) return c;
    return null;
  }

  private JsonArray cats(JsonObject t) {
    JsonArray a = new JsonArray();
    for (JsonElement e : arr(t, "categories")) {
      JsonObject c = category(e.getAsString());
      if (c != null) a.add(catJson(c, null, false));
    }
    return a;
  }

  /** A title in the Title shape (also used, with title_id as a number, for Related). */
  private JsonObject titleJson(JsonObject t, JsonObject u, JsonObject rowCat, boolean withRelated) {
    String id = str(t, "title_id");
    JsonObject cat = rowCat != null ? rowCat : arr(t, "categories").size() > 0 ? category(arr(t, "categories").get(0).getAsString()) : null;
    JsonObject h = lastHist(u, id);
    JsonObject hc = h == null ? null : content(t, str(h, "content_hash"));
    JsonObject sd = studio(str(t, "studio"));
    List<JsonObject> cs = list(t, "contents");
    int season = hc == null ? 0 : in(hc, "season");
    JsonObject r = o("age_rating", str(t, "age_rating"), "cat_type", str(t, "cat_type"),
        "cat_name", cat == null ? "" : str(cat, "name_en"), "cat_id", cat == null ? "" : str(cat, "cat_id"),
        "display_type", cat == null ? "poster" : str(cat, "display_type", "poster"), "categories", cats(t),
        "content_hash", cs.isEmpty() ? "" : str(cs.get(0), "hash"), "country", str(t, "country"),
        "exclusive_tag", bool(t, "exclusive") ? "ElbeDex Exclusive" : "", "hero_image", img(t, "hero", id),
        "is_favorite", fav(u, "titles", id), "last_position", h == null ? 0 : in(h, "position"), "percentage_watched", pct(h),
        "newrelease", in(t, "newrelease"), "poster", img(t, "poster", id), "recommended", in(t, "recommended"),
        "recommended_tag", bool(t, "recommended") ? "Recommended" : "",
        "resume_episode", hc == null ? 0 : in(hc, "episode"), "resume_episode_name_en", hc == null ? "" : str(hc, "name"),
        "resume_episode_name_th", hc == null ? "" : str(hc, "name"), "resume_season", season,
        "resume_season_name_en", season == 0 ? "" : "Season " + season, "resume_season_name_th", season == 0 ? "" : "ซีซั่น " + season,
        "runtime", in(t, "runtime"), "synopsis_en", str(t, "synopsis_en"), "synopsis_th", str(t, "synopsis_th"),
        "studio", sd == null ? "" : str(sd, "studio_name"), "thumb_title", img(t, "thumb", id),
        "title_id", withRelated ? id : (Object) (int) num(id, 0), "title_name_en", str(t, "name_en"), "title_name_th", str(t, "name_th"),
        "title_status", 1, "title_type", str(t, "title_type"), "title_packages", str(t, "packages"), "year", in(t, "year"),
        "resume_thumb", hc == null ? img(t, "thumb", id) : "{base}/img/thumb/" + str(hc, "hash") + ".png",
        "thai_dub", in(t, "thai_dub"), "thai_sub", in(t, "thai_sub"), "ep_count", "series".equals(str(t, "title_type")) ? cs.size() : 0,
        "studio_img", sd == null ? "" : img(sd, "studio_image", str(sd, "studio_code")));
    if (withRelated) {
      JsonArray rel = new JsonArray();
      for (JsonElement e : arr(t, "related")) { JsonObject x = title(e.getAsString()); if (x != null) rel.add(titleJson(x, u, null, false)); }
      r.add("related", rel);
    }
    return r;
  }

  private JsonObject contentJson(JsonObject t, JsonObject c, JsonObject u) {
    JsonObject h = hist(u, str(c, "hash"));
    return o("content_desc", str(c, "desc"), "content_duration", String.valueOf(lng(c, "duration")), "content_episode", in(c, "episode"),
        "content_hash", str(c, "hash"), "content_is_watched", pct(h) >= 90, "content_lastposition", h == null ? 0 : in(h, "position"),
        "content_name", str(c, "name"), "content_season", in(c, "season"), "content_season_type_en", "Season", "content_season_type_th", "ซีซั่น",
        "content_thumb", "{base}/img/thumb/" + str(c, "hash") + ".png",
        "content_type", "series".equals(str(t, "title_type")) ? "episode" : str(t, "title_type"), "percentage_watched", pct(h));
  }

  private JsonArray groups(JsonObject t, JsonObject u, int currentSeason) {
    Map<Integer, List<JsonObject>> by = new LinkedHashMap<>();
    for (JsonObject c : list(t, "contents")) by.computeIfAbsent(in(c, "season"), k -> new ArrayList<>()).add(c);
    JsonArray a = new JsonArray();
    for (Map.Entry<Integer, List<JsonObject>> e : by.entrySet()) {
      JsonArray items = new JsonArray();
      boolean watched = true;
      for (JsonObject c : e.getValue()) { JsonObject cj = contentJson(t, c, u); watched &= cj.get("content_is_watched").getAsBoolean(); items.add(cj); }
      int n = e.getKey();
      a.add(o("content_is_watched", watched, "content_items", items, "current_group", n == currentSeason,
          "group_desc_en", str(t, "synopsis_en"), "group_desc_th", str(t, "synopsis_th"), "group_number", n,
          "group_poster", img(t, "poster", str(t, "title_id")), "group_sub_title_en", e.getValue().size() + " episodes",
          "group_sub_title_th", e.getValue().size() + " ตอน", "group_thumb", img(t, "thumb", str(t, "title_id")),
          "group_title_en", n == 0 ? str(t, "name_en") : "Season " + n, "group_title_th", n == 0 ? str(t, "name_th") : "ซีซั่น " + n));
    }
    return a;
  }

  private JsonArray persons(JsonObject t) {
    JsonArray a = new JsonArray();
    for (JsonObject c : list(t, "persons")) {
      JsonObject pe = find("persons", "person_id", str(c, "person_id"));
      if (pe == null) continue;
      String ch = str(c, "character");
      a.add(o("date_added", str(pe, "date_added"), "hits", in(pe, "hits"), "person_id", in(pe, "person_id"),
          "person_name_en", str(pe, "name_en"), "person_name_th", str(pe, "name_th"), "person_role", str(c, "role"),
          "person_character", ch, "person_thumb", img(pe, "thumb", "person-" + str(pe, "person_id")),
          "person_tmdb_id", str(pe, "tmdb_id"), "sub_title", ch.isEmpty() ? str(c, "role") : ch));
    }
    return a;
  }

  /** Which titles a section (cat_type of main_categories) shows. */
  private Predicate<JsonObject> section(String ct) {
    switch (ct) {
      case "home": return t -> !"xxx".equals(str(t, "cat_type"));
      case "exclusive": return t -> bool(t, "exclusive") && !"xxx".equals(str(t, "cat_type"));
      default:
        if (studio(ct) != null) return t -> str(t, "studio").equals(ct) && !"xxx".equals(str(t, "cat_type"));
        return t -> str(t, "cat_type").equals(ct);
    }
  }

  private JsonObject row(String id, String en, String th, String type, String display, List<JsonObject> titles, List<JsonObject> chans,
             int show, int total, int pages) {
    JsonArray ta = new JsonArray(), ca = new JsonArray();
    for (int i = 0; i < titles.size() && i < show; i++) ta.add(titles.get(i));
    for (int i = 0; i < chans.size() && i < show; i++) ca.add(chans.get(i));
    return o("row_order", 0, "cat_id", id, "cat_name_en", en, "cat_name_th", th, "cat_subtitle_en", "", "cat_subtitle_th", "",
        "cat_type", type, "show_more", total > show ? 1 : 0, "display_type", display, "title_count", total,
        "titles", ta, "channels", ca, "page_count", pages);
  }

  private static JsonObject allCat(JsonObject r) {
    return o("cat_id", str(r, "cat_id"), "cat_name_en", str(r, "cat_name_en"), "cat_name_th", str(r, "cat_name_th"), "cat_subtitle_en", "", "cat_subtitle_th", "", "cat_type", str(r, "cat_type"));
  }

  private List<JsonObject> historyTitles(JsonObject u) {
    List<JsonObject[]> hs = new ArrayList<>();
    for (Map.Entry<String, JsonElement> e : obj(u, "history").entrySet()) hs.add(new JsonObject[]{e.getValue().getAsJsonObject()});
    hs.sort(Comparator.comparingLong((JsonObject[] h) -> lng(h[0], "time")).reversed());
    List<JsonObject> r = new ArrayList<>();
    for (JsonObject[] h : hs) { JsonObject t = title(str(h[0], "title_id")); if (t != null && !r.contains(t)) r.add(t); }
    return r;
  }

  private List<JsonObject> favTitles(JsonObject u) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonElement e : arr(obj(u, "favourites"), "titles")) { JsonObject t = title(e.getAsString()); if (t != null) r.add(t); }
    return r;
  }

  private static String typeName(String type, boolean th) {
    switch (type) {
      case "movie": return th ? "ภาพยนตร์" : "Movies";
      case "series": return th ? "ซีรีส์" : "Series";
      case "knowledge": return th ? "สารคดี" : "Knowledge";
      case "kids": return th ? "เด็ก" : "Kids";
      case "xxx": return "18+";
      default: return type;
    }
  }

  private JsonObject slider(JsonObject u, Map<String, String> p) {
    String ct = p.getOrDefault("cat_type", "home");
    Predicate<JsonObject> f = ct.isEmpty() || ct.equals("home") ? section("home") : section(ct);
    List<JsonObject> items = list(st, "slider");
    items.sort(Comparator.comparingInt(x -> in(x, "sort_order")));
    JsonArray a = new JsonArray();
    for (JsonObject s : items) {
      JsonObject t = title(str(s, "title_id"));
      if (t == null || !f.test(t)) continue;
      String id = str(t, "title_id");
      List<JsonObject> cs = list(t, "contents");
      JsonObject sd = studio(str(t, "studio"));
      a.add(o("is_favorite", fav(u, "titles", id), "slider_blurb_en", str(s, "blurb_en"), "slider_blurb_th", str(s, "blurb_th"),
          "slider_cat_type", str(t, "cat_type"), "slider_content_hash", cs.isEmpty() ? "" : str(cs.get(0), "hash"),
          "slider_content_trailer", "{base}/media/trailer/" + id + ".m3u8", "slider_embed_title_id", id,
          "slider_image", img(t, "hero", id), "slider_logo", "{base}/img/logo/" + id + ".png", "slider_poster", img(t, "poster", id),
          "slider_sort_order", in(s, "sort_order"), "slider_title_en", str(t, "name_en"), "slider_title_th", str(t, "name_th"),
          "slider_title_thumb", img(t, "thumb", id), "slider_video", "", "title_id", id, "title_type", str(t, "title_type"),
          "title_year", str(t, "year"), "title_studio_img", sd == null ? "" : img(sd, "studio_image", str(sd, "studio_code")),
          "title_country", str(t, "country"), "title_thai_dub", in(t, "thai_dub"), "title_thai_sub", in(t, "thai_sub")));
    }
    return o("status", "ok", "message", "", "data", a);
  }

  private JsonObject studios() {
    JsonArray a = new JsonArray();
    for (JsonObject s : list(st, "studios")) {
      String code = str(s, "studio_code");
      int mv = 0, se = 0, lv = 0;
      for (JsonObject t : list(st, "titles")) if (str(t, "studio").equals(code) && !"xxx".equals(str(t, "cat_type"))) { if ("series".equals(str(t, "title_type"))) se++; else mv++; }
      for (JsonObject c : list(st, "channels")) if (str(c, "studio").equals(code)) lv++;
      a.add(o("studio_cat_type", str(s, "studio_cat_type", "vod"), "studio_image", img(s, "studio_image", code), "studio_name", str(s, "studio_name"),
          "studio_code", code, "studio_count_live", lv, "studio_count_movie", mv, "studio_count_series", se));
    }
    return o("status", "ok", "message", "", "data", a);
  }

  private JsonObject mainCategories(JsonObject u, Map<String, String> p) {
    String ct = p.getOrDefault("cat_type", "home");
    int show = (int) num(p.get("show_titles"), 20);
    JsonArray rows = new JsonArray(), all = new JsonArray();
    if (ct.equals("live") || ct.equals("livetv")) {
      List<JsonObject> favs = favChannels(u);
      if (ct.equals("livetv") && !favs.isEmpty()) rows.add(liveRow("livetv-favorites", "Favorites", "รายการโปรด", favs, u, show));
      for (JsonObject lc : list(st, "live_categories")) {
        List<JsonObject> chans = channelsOf(c -> str(c, "cat_id").equals(str(lc, "cat_id")));
        if (chans.isEmpty()) continue;
        JsonObject r = liveRow(str(lc, "cat_id"), str(lc, "name_en"), str(lc, "name_th"), chans, u, show);
        rows.add(r);
        all.add(allCat(r));
      }
    } else if (ct.equals("mylist")) {
      // One row of every favourite title: its callers (Mylist_Fragment, AccountFragment) read the first row with titles.
      List<JsonObject> ts = new ArrayList<>();
      for (JsonObject t : favTitles(u)) ts.add(titleJson(t, u, null, true));
      if (!ts.isEmpty()) rows.add(row("mylist", "My List", "รายการของฉัน", "mylist", "poster", ts, List.of(), show, ts.size(), 1));
      List<JsonObject> chans = new ArrayList<>();
      for (JsonObject c : favChannels(u)) chans.add(channelTv(c, u));
      if (!chans.isEmpty()) rows.add(row("livetv-favorites", "Favorites", "รายการโปรด", "live", "channel", List.of(), chans, show, chans.size(), 1));
    } else {
      Predicate<JsonObject> f = section(ct);
      if (!guest(u) && !ct.equals("home")) { // Home asks sub_categories vod_recent for its own row
        List<JsonObject> ts = new ArrayList<>();
        for (JsonObject t : historyTitles(u)) if (f.test(t)) ts.add(titleJson(t, u, null, true));
        if (!ts.isEmpty()) rows.add(row("vod_recent", "Continue Watching", "ดูต่อ", ct, "poster", ts, List.of(), show, ts.size(), 1));
      }
      for (JsonObject c : list(st, "categories")) {
        List<JsonObject> ts = new ArrayList<>();
        for (JsonObject t : list(st, "titles")) if (contains(arr(t, "categories"), str(c, "cat_id")) && f.test(t)) ts.add(titleJson(t, u, c, true));
        if (ts.isEmpty()) continue;
        JsonObject r = row(str(c, "cat_id"), str(c, "name_en"), str(c, "name_th"), str(c, "cat_type"), str(c, "display_type", "poster"), ts, List.of(), show, ts.size(), 1);
        rows.add(r);
        all.add(allCat(r));
      }
      for (JsonObject lc : list(st, "live_categories")) {
        if (!contains(arr(lc, "show_in"), ct)) continue;
        List<JsonObject> chans = channelsOf(c -> str(c, "cat_id").equals(str(lc, "cat_id")));
        if (!chans.isEmpty()) rows.add(liveRow(str(lc, "cat_id"), str(lc, "name_en"), str(lc, "name_th"), chans, u, show));
      }
    }
    return o("status", "ok", "message", "", "data", o("all_cats", all, "result_cats", rows));
  }

  private static List<JsonObject> page(List<JsonObject> xs, String size, long index, int[] pages) {
    int n = size == null || size.equals("all") || size.isEmpty() ? Integer.MAX_VALUE : (int) Math.max(1, num(size, 20));
    pages[0] = n == Integer.MAX_VALUE || xs.isEmpty() ? 1 : (xs.size() + n - 1) / n;
    int from = (int) Math.min(xs.size(), Math.max(0, index - 1) * (long) n);
    return xs.subList(from, (int) Math.min(xs.size(), (long) from + n));
  }

  private JsonObject subCategories(JsonObject u, Map<String, String> p) {
    String ct = p.getOrDefault("cat_type", "vod"), sub = q(p, "sub_cat"), sort = q(p, "sort_name");
    long index = num(p.get("page_index"), 1);
    int[] pages = new int[1];
    JsonArray all = new JsonArray();
    String id = sub, en = sub, th = sub, type = ct;
    if (ct.equals("live") || ct.equals("livetv")) {
      List<JsonObject> chans;
      JsonObject lc = find("live_categories", "cat_id", sub), sd = studio(sub);
      if (sub.equals("livetv-favorites")) { chans = favChannels(u); en = "Favorites"; th = "รายการโปรด"; }
      else if (lc != null) { chans = channelsOf(c -> str(c, "cat_id").equals(sub)); en = str(lc, "name_en"); th = str(lc, "name_th"); }
      else if (sd != null) { chans = channelsOf(c -> str(c, "studio").equals(sub)); en = th = str(sd, "studio_name"); }
      else chans = channelsOf(c -> sub.isEmpty());
      if (sort.equals("a2z")) chans.sort(Comparator.comparing(c -> str(c, "name_en").toLowerCase()));
      else if (sort.equals("pop")) chans.sort(Comparator.comparingInt(c -> -viewers(c)));
      for (JsonObject x : list(st, "live_categories")) all.add(catJson(x, "live", true));
      List<JsonObject> pg = page(chans, p.get("page_size"), index, pages), ts = new ArrayList<>(), cs = new ArrayList<>();
      for (JsonObject c : pg) { ts.add(channelTitle(c, u)); cs.add(channelTv(c, u)); }
      JsonObject r = row(id, en, th, "live", "channel", ts, cs, Integer.MAX_VALUE, chans.size(), pages[0]);
      return o("status", "ok", "message", "", "data", o("all_cats", all, "category", r));
    }
    boolean xxx = ct.equals("xxx");
    List<JsonObject> ts = new ArrayList<>();
    JsonObject cat = category(sub), sd = studio(sub);
    boolean keepOrder = false;
    switch (sub) {
      case "vod_private": ts = favTitles(u); en = "My List"; th = "รายการของฉัน"; break;
      case "vod_recent": case "continue": ts = historyTitles(u); en = "Continue Watching"; th = "ดูต่อ"; keepOrder = sort.equals("recent") || sort.isEmpty(); break;
      case "recommended": for (JsonObject t : list(st, "titles")) if (bool(t, "recommended")) ts.add(t); en = "Recommended"; th = "แนะนำ"; break;
      case "exclusive-all": for (JsonObject t : list(st, "titles")) if (bool(t, "exclusive")) ts.add(t); en = "ElbeDex Exclusive"; th = "เอ็กซ์คลูซีฟ"; break;
      default:
        if (cat != null) {
          for (JsonObject t : list(st, "titles")) if (contains(arr(t, "categories"), sub)) ts.add(t);
          en = str(cat, "name_en"); th = str(cat, "name_th"); type = str(cat, "cat_type"); xxx |= type.equals("xxx");
        } else if (sd != null) {
          for (JsonObject t : list(st, "titles")) if (str(t, "studio").equals(sub)) ts.add(t);
          en = th = str(sd, "studio_name");
        } else {
          Predicate<JsonObject> f = section(sub.isEmpty() ? ct : sub);
          for (JsonObject t : list(st, "titles")) if (f.test(t)) ts.add(t);
          en = typeName(sub, false); th = typeName(sub, true);
        }
    }
    final boolean adult = xxx;
    ts.removeIf(t -> !adult && "xxx".equals(str(t, "cat_type")));
    if (!keepOrder) {
      switch (sort) {
        case "recent": ts.sort(Comparator.comparing((JsonObject t) -> str(t, "added")).reversed()); break;
        case "a2z": ts.sort(Comparator.comparing(t -> str(t, "name_en").toLowerCase())); break;
        case "new": ts.sort(Comparator.comparingInt((JsonObject t) -> -in(t, "newrelease")).thenComparing(Comparator.comparing((JsonObject t) -> str(t, "added")).reversed())); break;
        case "pop": ts.sort(Comparator.comparingLong(t -> -lng(t, "hits"))); break;
        case "year": ts.sort(Comparator.comparingInt(t -> -in(t, "year"))); break;
        default: break;
      }
    }
    for (JsonObject c : list(st, "categories"))
      if (adult == "xxx".equals(str(c, "cat_type"))) all.add(catJson(c, null, true));
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject t : page(ts, p.get("page_size"), index, pages)) out.add(titleJson(t, u, cat, true));
    JsonObject r = row(id, en, th, type, cat == null ? "poster" : str(cat, "display_type", "poster"), out, List.of(), Integer.MAX_VALUE, ts.size(), pages[0]);
    return o("status", "ok", "message", "", "data", o("all_cats", all, "category", r));
  }

  private JsonObject details(JsonObject u, Map<String, String> p) {
    JsonObject t = title(q(p, "title_id"));
    if (t == null) return fail("title_not_found");
    String id = str(t, "title_id");
    List<JsonObject> cs = list(t, "contents");
    JsonObject h = lastHist(u, id);
    JsonObject cur = h == null ? null : content(t, str(h, "content_hash"));
    if (cur == null && !cs.isEmpty()) cur = cs.get(0);
    boolean series = "series".equals(str(t, "title_type"));
    JsonObject cj = cur == null ? null : contentJson(t, cur, u);
    String play = h == null ? (series && cur != null ? "Play S" + in(cur, "season") + " E" + in(cur, "episode") : "Play")
        : series ? "Resume S" + in(cur, "season") + " E" + in(cur, "episode") : "Resume";
    JsonObject feature = cj == null ? new JsonObject() : cj.deepCopy();
    if (cur != null) feature.addProperty("content_duration", lng(cur, "duration"));
    JsonArray rel = new JsonArray();
    for (JsonElement e : arr(t, "related")) { JsonObject x = title(e.getAsString()); if (x != null) rel.add(titleJson(x, u, null, false)); }
    for (JsonElement e : rel) { JsonObject x = e.getAsJsonObject(); x.addProperty("title_id", x.get("title_id").getAsString()); }
    JsonObject sd = studio(str(t, "studio"));
    StringBuilder audio = new StringBuilder(), subs = new StringBuilder();
    for (JsonObject a : list(t, "audio")) audio.append(audio.length() > 0 ? ", " : "").append(str(a, "name"));
    for (JsonObject a : list(t, "subtitles")) subs.append(subs.length() > 0 ? ", " : "").append(str(a, "name"));
    List<String> res = new ArrayList<>();
    for (JsonElement e : arr(t, "resolutions")) res.add(e.getAsString());
    String added = str(t, "added");
    JsonArray tcats = cats(t);
    return o("status", "ok", "message", "", "data", o(
        "add_date", added, "age_rating", str(t, "age_rating"), "audio_badge", list(t, "audio").size() > 1 ? "Multi audio" : str(t, "audio_badge", "Stereo"),
        "boomshop_url", "", "categories", tcats, "content_groups", groups(t, u, cur == null ? 0 : in(cur, "season")), "country", str(t, "country"),
        "date_lastcontent", added, "eps_per_part", 0, "exclusive", in(t, "exclusive"), "exclusive_tag", bool(t, "exclusive") ? "ElbeDex Exclusive" : "",
        "feature", feature, "has_package", hasVod(u) || "free".equals(str(t, "packages")), "hero_image", img(t, "hero", id),
        "hero_mobile", img(t, "hero", id), "hero_title", "", "hide_date", 0, "imdb_id", str(t, "imdb_id"), "is_favorite", fav(u, "titles", id),
        "main_cat_id", tcats.size() > 0 ? str(tcats.get(0).getAsJsonObject(), "cat_id") : "", "persons", persons(t),
        "playcontent", o("content_hash", cur == null ? "" : str(cur, "hash"), "play_title", play,
            "last_position", h == null ? 0 : in(h, "position"), "last_percent", pct(h)),
        "poster", img(t, "poster", id), "recommended", in(t, "recommended"), "related", rel,
        "released_date", added.isEmpty() ? 0 : LocalDate.parse(added).atStartOfDay(zone).toEpochSecond(),
        "resolution_badge", res.contains("1080") ? "Full HD" : res.contains("720") ? "HD" : "SD", "runtime", in(t, "runtime"),
        "show_date", added, "showstudio", sd == null ? 0 : 1, "studio", sd == null ? "" : str(sd, "studio_name"),
        "synopsis_en", str(t, "synopsis_en"), "synopsis_th", str(t, "synopsis_th"), "thumb_bg", img(t, "hero", id),
        "thumb_title", img(t, "thumb", id), "thumb_title_2", img(t, "thumb", id), "thumb_title_3", img(t, "thumb", id), "thumb_title_4", img(t, "thumb", id),
        "title_audio", audio.toString(), "title_firstcontent", cs.isEmpty() ? "" : str(cs.get(0), "hash"), "title_id", id,
        "title_lastcontent", cs.isEmpty() ? "" : str(cs.get(cs.size() - 1), "hash"), "title_name_en", str(t, "name_en"), "title_name_th", str(t, "name_th"),
        "title_status", 1, "title_subtitles", subs.toString(), "title_type", str(t, "title_type"), "tmdb_id", str(t, "tmdb_id"),
        "tryfree", "free".equals(str(t, "packages")) ? 1 : 0, "viewers", in(t, "hits"), "year", str(t, "year"),
        "thai_dub", in(t, "thai_dub"), "thai_sub", in(t, "thai_sub"), "ep_count", series ? cs.size() : 0));
  }

  private JsonObject personTitles(JsonObject u, Map<String, String> p) {
    JsonObject pe = find("persons", "person_id", String.valueOf(num(p.get("person_id"), -1)));
    if (pe == null) return fail("person_not_found");
    List<JsonObject> ts = new ArrayList<>();
    String role = "";
    for (JsonObject t : list(st, "titles"))
      for (JsonObject c : list(t, "persons"))
        if (str(c, "person_id").equals(str(pe, "person_id")) && !ts.contains(t)) { ts.add(t); if (role.isEmpty()) role = str(c, "role"); }
    int[] pages = new int[1];
    JsonArray out = new JsonArray();
    for (JsonObject t : page(ts, p.get("page_size"), num(p.get("page_index"), 1), pages)) out.add(titleJson(t, u, null, true));
    return o("status", "ok", "message", "", "data", o("date_added", str(pe, "date_added"), "hits", in(pe, "hits"), "page_count", pages[0],
        "person_id", in(pe, "person_id"), "person_name_en", str(pe, "name_en"), "person_name_th", str(pe, "name_th"), "person_role", role,
        "person_thumb", img(pe, "thumb", "person-" + str(pe, "person_id")), "person_tmdb_id", str(pe, "tmdb_id"),
        "sub_title", ts.size() + " titles", "titles", out));
  }

  private JsonObject search(JsonObject u, Map<String, String> p) {
    String k = q(p, "keyword").toLowerCase(Locale.ROOT);
    JsonArray out = new JsonArray();
    if (!k.isEmpty()) for (JsonObject t : list(st, "titles"))
      if (!"xxx".equals(str(t, "cat_type")) && (str(t, "name_en").toLowerCase(Locale.ROOT).contains(k) || str(t, "name_th").toLowerCase(Locale.ROOT).contains(k)))
        out.add(titleJson(t, u, null, true));
    return o("status", "ok", "message", "", "data", o("result_count", out.size(), "result_titles", out));
  }

  private JsonObject searchExternal(Map<String, String> p) {
    String k = q(p, "keyword").toLowerCase(Locale.ROOT);
    JsonArray out = new JsonArray();
    if (!k.isEmpty()) for (JsonObject x : list(st, "external_titles")) {
      if (!str(x, "name_en").toLowerCase(Locale.ROOT).contains(k) && !str(x, "name_th").toLowerCase(Locale.ROOT).contains(k)) continue;
      JsonObject t = x.deepCopy();
      t.addProperty("cat_type", "external");
      t.addProperty("packages", "");
      t.add("categories", new JsonArray());
      t.add("contents", new JsonArray());
      t.add("related", new JsonArray());
      out.add(titleJson(t, null, null, true));
    }
    return o("status", "ok", "message", "", "data", o("result_count", out.size(), "result_titles", out));
  }

  private JsonObject importExternal(JsonObject u, Map<String, String> p) {
    String id = q(p, "title_id");
    JsonObject x = find("external_titles", "title_id", id);
    if (x == null) return fail("Title not found in the external catalogue");
    for (JsonObject r : list(st, "import_requests"))
      if (str(r, "title_id").equals(id) && str(r, "user_id").equals(str(u, "user_id")))
        return o("status", "ok", "message", str(x, "name_en") + " is already requested");
    arr(st, "import_requests").add(o("title_id", id, "user_id", str(u, "user_id"), "time", now()));
    return o("status", "ok", "message", str(x, "name_en") + " has been requested; it will be added soon");
  }

  private JsonObject sport() {
    JsonArray a = new JsonArray();
    LocalDate today = LocalDate.now(zone);
    for (JsonObject m : list(st, "sport_schedule")) {
      ZonedDateTime s = today.plusDays(lng(m, "day_offset")).atTime(LocalTime.parse(str(m, "time", "00:00"))).atZone(zone);
      long start = s.toEpochSecond(), end = start + 60 * lng(m, "minutes");
      long dd = lng(m, "day_offset");
      JsonObject ch = channel(str(m, "channel_id"));
      a.add(o("match_id", in(m, "match_id"), "match_country", str(m, "country"), "match_sport", str(m, "sport"), "match_league", str(m, "league"),
          "match_title", str(m, "home") + " vs " + str(m, "away"), "match_home", str(m, "home"),
          "match_home_emblem", "{base}/img/emblem/" + str(m, "home") + ".png", "match_away", str(m, "away"),
          "match_away_emblem", "{base}/img/emblem/" + str(m, "away") + ".png", "match_date", fmt(start, "yyyy-MM-dd HH:mm"),
          "match_date_human", (dd == 0 ? "Today " : dd == 1 ? "Tomorrow " : fmt(start, "EEE d MMM ")) + fmt(start, "HH:mm"),
          "match_date_end", fmt(end, "yyyy-MM-dd HH:mm"),
          "match_status", now() < start ? "upcoming" : now() < end ? "live" : "ended",
          "match_main_channel_code", str(m, "channel_id"), "match_main_channel_icon", ch == null ? "" : icon(ch),
          "match_main_channel_name", ch == null ? "" : str(ch, "name_en")));
    }
    return o("status", "ok", "message", "", "data", a);
  }

  private JsonObject banners(Map<String, String> p) {
    String shape = q(p, "shape");
    long amount = num(p.get("amount"), 0);
    List<JsonObject> bs = list(st, "banners"), pick = new ArrayList<>();
    for (JsonObject b : bs) if (str(b, "shape").equals(shape)) pick.add(b);
    if (pick.isEmpty()) pick = bs;
    JsonArray a = new JsonArray();
    for (JsonObject b : pick) if (amount <= 0 || a.size() < amount) a.add(o("click_url", str(b, "click_url"), "img_url", str(b, "img_url")));
    return o("status", "success", "message", "", "data", a);
  }

  private JsonObject toggleFav(JsonObject u, String kind, String id) {
    if (kind.equals("titles") ? title(id) == null : channel(id) == null) return fail(kind.equals("titles") ? "title_not_found" : "channel_not_found");
    JsonArray a = arr(obj(u, "favourites"), kind);
    boolean had = contains(a, id);
    if (had) removeValue(a, id); else a.add(id);
    return o("status", "success", "message", "", "data", had ? "removed" : "added");
  }

  private JsonObject removeHistory(JsonObject u, Map<String, String> p) {
    String id = q(p, "title_id");
    JsonObject h = obj(u, "history");
    for (String k : new ArrayList<>(h.keySet())) if (str(h.getAsJsonObject(k), "title_id").equals(id)) h.remove(k);
    return o("status", "success", "message", "history_removed");
  }

  private JsonObject playListener(JsonObject s, JsonObject u, Map<String, String> p) {
    String type = q(p, "content_type"), cid = q(p, "content_id");
    if (type.equals("live") || channel(cid) != null && title(q(p, "title_id")) == null) {
      s.addProperty("live_at", now());
      s.addProperty("live_channel", cid);
      return o("status", "success", "message", "recorded");
    }
    for (JsonObject t : list(st, "titles"))
      for (JsonObject c : list(t, "contents"))
        if (str(c, "hash").equals(cid) || str(c, "content_id").equals(cid)) {
          long dur = num(p.get("content_duration"), 0);
          obj(u, "history").add(str(c, "hash"), o("title_id", str(t, "title_id"), "content_hash", str(c, "hash"), "content_id", lng(c, "content_id"),
              "position", num(p.get("last_position"), 0), "duration", dur > 1 ? dur : lng(c, "duration"), "time", now()));
          return o("status", "success", "message", "recorded");
        }
    return fail("content_not_found");
  }

  // ------------------------------------------------------------------ playback

  private static JsonObject pick(List<JsonObject> xs, String want) {
    for (JsonObject x : xs) if (str(x, "code").equalsIgnoreCase(want) || str(x, "name").equalsIgnoreCase(want)) return x;
    return null;
  }

  private JsonObject playVod(JsonObject u, Map<String, String> p) {
    String hash = q(p, "content_hash");
    JsonObject t = null, c = null;
    for (JsonObject x : list(st, "titles")) { JsonObject y = content(x, hash); if (y != null) { t = x; c = y; } }
    if (c == null) return fail("content_not_found");
    if (guest(u)) return fail("login_required");
    if (!hasVod(u) && !"free".equals(str(t, "packages"))) return fail("no_package");
    String id = str(t, "title_id");
    JsonObject pk = pkg(u), pr = profile(u);
    long cap = num(hasVod(u) ? str(pk, "max_res") : "720", 720);
    List<String> res = new ArrayList<>();
    for (JsonElement e : arr(t, "resolutions")) { String r = e.getAsString(); if (num(r, 0) <= cap) res.add(r); }
    if (res.isEmpty()) res.add("Auto");
    String selRes = res.get(0);
    for (String r : res) if (r.equalsIgnoreCase(q(p, "res")) || ("automatic".equalsIgnoreCase(p.get("res")) && num(r, 0) == 0)) selRes = r;
    List<JsonObject> auds = list(t, "audio"), subs = list(t, "subtitles");
    String wantA = q(p, "audio");
    if (wantA.isEmpty()) wantA = pr != null ? str(pr, "profile_pref_lang") : str(u, "vod_language");
    JsonObject orig = auds.isEmpty() ? o("code", "und", "name", "Original") : auds.get(0);
    for (JsonObject a : auds) if (bool(a, "original")) orig = a;
    JsonObject aud = wantA.equals("st") ? orig : pick(auds, wantA);
    if (aud == null) aud = orig;
    String wantS = q(p, "sub");
    if (wantS.isEmpty()) wantS = pr != null ? str(pr, "profile_pref_sub") : str(u, "sub_language");
    JsonObject sub = pick(subs, wantS);
    if (wantS.equals("auto")) sub = str(aud, "code").equals("th") ? null : pick(subs, "th");
    StringBuilder langs = new StringBuilder(), langsFull = new StringBuilder(), subsFull = new StringBuilder("None");
    JsonObject ext = new JsonObject();
    for (JsonObject a : auds) { langs.append(langs.length() > 0 ? ", " : "").append(str(a, "code")); langsFull.append(langsFull.length() > 0 ? ", " : "").append(str(a, "name")); }
    for (JsonObject s : subs) {
      subsFull.append(", ").append(str(s, "name"));
      ext.add(str(s, "code"), o("label", str(s, "name"), "url", "{base}/media/sub/" + hash + "_" + str(s, "code") + ".vtt"));
    }
    String url = "{base}/media/vod/" + hash + "/" + (num(selRes, 0) == 0 ? "auto" : selRes) + ".m3u8";
    List<JsonObject> cs = list(t, "contents");
    int at = cs.indexOf(c);
    JsonObject next = at + 1 < cs.size() && "series".equals(str(t, "title_type")) ? cs.get(at + 1) : null;
    JsonObject nj = next != null ? contentJson(t, next, u) : fill(o("content_duration", "0", "content_is_watched", false),
        "content_desc content_hash content_name content_season_type_en content_season_type_th content_thumb content_type",
        "content_episode content_lastposition content_season percentage_watched");
    nj.addProperty("content_title_en", str(t, "name_en"));
    nj.addProperty("content_title_th", str(t, "name_th"));
    JsonObject h = hist(u, hash);
    JsonObject cue = c.has("cuepoints") ? c.getAsJsonObject("cuepoints") : new JsonObject();
    JsonObject playback = o("cuepoints", o("credits_start", in(cue, "credits_start"), "intro_end", in(cue, "intro_end"), "intro_start", in(cue, "intro_start"),
            "recap_end", in(cue, "recap_end"), "recap_start", in(cue, "recap_start")),
        "current_episode", in(c, "episode"), "current_season", in(c, "season"), "content_id", lng(c, "content_id"),
        "languages", langs.toString(), "languages_full", langsFull.toString(), "last_position", h == null ? 0 : in(h, "position"),
        "link", url, "link_crypt_web", "", "nextepisode", nj, "resolutions", String.join(", ", res),
        "selected_language", str(aud, "code"), "selected_language_full", str(aud, "name"), "selected_res", selRes,
        "selected_sub", sub == null ? "none" : str(sub, "code"), "selected_sub_full", sub == null ? "None" : str(sub, "name"),
        "status", "ok", "subtitles_full", subsFull.toString(), "thumbnails_link", "", "url_direct", url, "url_direct_secure", url,
        "subtitles_external", ext);
    JsonArray eps = new JsonArray();
    if ("series".equals(str(t, "title_type"))) for (JsonObject x : cs) if (in(x, "season") == in(c, "season")) {
      JsonObject e = contentJson(t, x, u);
      e.addProperty("current_episode", x == c);
      e.addProperty("current_season", true);
      eps.add(e);
    }
    t.addProperty("hits", lng(t, "hits") + 1);
    JsonObject data = o("audio_badge", auds.size() > 1 ? "Multi audio" : "Stereo", "content", contentJson(t, c, u), "content_groups", groups(t, u, in(c, "season")),
        "episodes", eps, "has_package", true, "is_admin", 0, "persons", persons(t), "playback", playback,
        "resolution_badge", res.contains("1080") ? "Full HD" : res.contains("720") ? "HD" : "SD", "title", titleJson(t, u, null, true),
        "title_audio", langsFull.toString(), "title_subtitles", subsFull.substring(Math.min(subsFull.length(), 6)));
    JsonArray debug = new JsonArray();
    debug.add(o("allow_surround", num(p.get("allow_surround"), 0), "audio", str(aud, "code"), "content_id", String.valueOf(lng(c, "content_id")),
        "ip", "127.0.0.1", "res", selRes, "sub", sub == null ? "none" : str(sub, "code"), "type", str(t, "title_type"), "ua", "leanback",
        "user_id", str(u, "user_id")));
    return o("status", "ok", "message", "", "data", data, "debug", debug);
  }

  // ------------------------------------------------------------------ live TV

  private JsonObject channel(String idOrNumber) {
    JsonObject c = find("channels", "channel_id", idOrNumber);
    return c != null ? c : find("channels", "channel_number", idOrNumber);
  }

  private List<JsonObject> channelsOf(Predicate<JsonObject> f) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonObject c : list(st, "channels")) if (f.test(c)) r.add(c);
    r.sort(Comparator.comparingLong(c -> lng(c, "channel_number")));
    return r;
  }

  private List<JsonObject> favChannels(JsonObject u) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonElement e : arr(obj(u, "favourites"), "channels")) { JsonObject c = channel(e.getAsString()); if (c != null) r.add(c); }
    return r;
  }

  private static String icon(JsonObject c) { return img(c, "icon", "channel-" + str(c, "channel_id")); }

  private int viewAllowed(JsonObject u, JsonObject c) {
    JsonArray ids = arr(c, "package_ids");
    if (ids.size() == 0) return 1;
    return validPackage(u) && contains(ids, str(u, "package_id")) ? 1 : 0;
  }

  private String packagesText(JsonObject c) {
    StringBuilder b = new StringBuilder();
    for (JsonElement e : arr(c, "package_ids")) { JsonObject pk = find("packages", "package_id", e.getAsString()); if (pk != null) b.append(b.length() > 0 ? ", " : "").append(str(pk, "name_en")); }
    return b.length() == 0 ? "free" : b.toString();
  }

  private int viewers(JsonObject c) {
    int n = in(c, "viewers_base");
    for (Map.Entry<String, JsonElement> e : obj(st, "sessions").entrySet()) {
      JsonObject s = e.getValue().getAsJsonObject();
      if (str(s, "live_channel").equals(str(c, "channel_id")) && now() - lng(s, "live_at") < 300) n++;
    }
    return n;
  }

  private int favCount(JsonObject c) {
    int n = 0;
    for (Map.Entry<String, JsonElement> e : users().entrySet()) n += fav(e.getValue().getAsJsonObject(), "channels", str(c, "channel_id"));
    return n;
  }

  /** Programmes of a channel on one local date, from its daily schedule: {start, end, title, desc}. */
  private List<Object[]> day(JsonObject c, LocalDate d) {
    List<JsonObject> sc = list(c, "schedule");
    sc.sort(Comparator.comparing(x -> str(x, "start")));
    List<Object[]> r = new ArrayList<>();
    for (int i = 0; i < sc.size(); i++) {
      long s = d.atTime(LocalTime.parse(str(sc.get(i), "start"))).atZone(zone).toEpochSecond();
      long e = i + 1 < sc.size() ? d.atTime(LocalTime.parse(str(sc.get(i + 1), "start"))).atZone(zone).toEpochSecond()
          : d.plusDays(1).atTime(LocalTime.parse(str(sc.get(0), "start"))).atZone(zone).toEpochSecond();
      r.add(new Object[]{s, e, str(sc.get(i), "title"), str(sc.get(i), "desc")});
    }
    return r;
  }

  /** The programme on air at a time and the ones after it (up to n). */
  private List<Object[]> onAir(JsonObject c, long when, int n) {
    LocalDate d = Instant.ofEpochSecond(when).atZone(zone).toLocalDate();
    List<Object[]> all = new ArrayList<>(day(c, d.minusDays(1)));
    all.addAll(day(c, d));
    all.addAll(day(c, d.plusDays(1)));
    List<Object[]> r = new ArrayList<>();
    for (Object[] x : all) if ((long) x[1] > when && r.size() < n) r.add(x);
    return r;
  }

  private JsonObject programJson(Object[] x) {
    long s = (long) x[0], e = (long) x[1];
    return o("title", x[2], "start_time", fmt(s, "HH:mm"), "end_time", fmt(e, "HH:mm"),
        "progress", (int) Math.max(0, Math.min(100, (now() - s) * 100 / Math.max(1, e - s))));
  }

  private JsonArray programs(JsonObject c, int n) {
    JsonArray a = new JsonArray();
    for (Object[] x : onAir(c, now(), n)) a.add(programJson(x));
    if (a.size() == 0) a.add(o("title", str(c, "name_en"), "start_time", null, "end_time", null, "progress", 0));
    return a;
  }

  private JsonObject channelTv(JsonObject c, JsonObject u) {
    return o("cat_id", str(c, "cat_id"), "channel_favorites", favCount(c), "channel_icon", icon(c), "channel_id", str(c, "channel_id"),
        "channel_name_en", str(c, "name_en"), "channel_name_th", str(c, "name_th"), "channel_number", in(c, "channel_number"),
        "channel_screenshot", "{base}/img/screenshot/" + str(c, "channel_id") + ".png", "channel_viewers", viewers(c),
        "is_favorite", fav(u, "channels", str(c, "channel_id")), "programs", programs(c, 1), "view_allowed", viewAllowed(u, c),
        "channel_resolutions", str(c, "resolutions", "auto"), "channel_have_rerun", in(c, "have_rerun"));
  }

  /** A channel in the Title shape, as live lists carry it (cat_type "live"). */
  private JsonObject channelTitle(JsonObject c, JsonObject u) {
    String id = str(c, "channel_id");
    JsonObject lc = find("live_categories", "cat_id", str(c, "cat_id"));
    JsonObject sd = studio(str(c, "studio"));
    JsonArray cats = new JsonArray();
    if (lc != null) cats.add(catJson(lc, "live", false));
    String shot = "{base}/img/screenshot/" + id + ".png", now = programs(c, 1).get(0).getAsJsonObject().get("title").getAsString();
    JsonObject r = o("cat_type", "live", "cat_name", lc == null ? "" : str(lc, "name_en"), "cat_id", str(c, "cat_id"), "display_type", "channel",
        "categories", cats, "content_hash", id, "hero_image", shot, "is_favorite", fav(u, "channels", id), "poster", icon(c),
        "synopsis_en", now, "synopsis_th", now, "studio", sd == null ? "" : str(sd, "studio_name"), "thumb_title", icon(c), "title_id", id,
        "title_name_en", str(c, "name_en"), "title_name_th", str(c, "name_th"), "title_status", 1, "title_type", "live",
        "title_packages", packagesText(c), "resume_thumb", shot, "studio_img", sd == null ? "" : img(sd, "studio_image", str(sd, "studio_code")),
        "related", new JsonArray(), "channel_number", in(c, "channel_number"), "view_allowed", viewAllowed(u, c));
    return fill(r, "age_rating country exclusive_tag recommended_tag resume_episode_name_en resume_episode_name_th resume_season_name_en resume_season_name_th",
        "last_position percentage_watched newrelease recommended resume_episode resume_season runtime year thai_dub thai_sub ep_count");
  }

  private JsonObject liveRow(String id, String en, String th, List<JsonObject> chans, JsonObject u, int show) {
    List<JsonObject> ts = new ArrayList<>(), cs = new ArrayList<>();
    for (JsonObject c : chans) { ts.add(channelTitle(c, u)); cs.add(channelTv(c, u)); }
    return row(id, en, th, "live", "channel", ts, cs, show, chans.size(), 1);
  }

  /** A channel in the Channel shape (play_tv, play/live): neighbours by number, indexes in the category lists. */
  private JsonObject channelFull(JsonObject c, JsonObject u, String res) {
    List<JsonObject> all = channelsOf(x -> true), inCat = channelsOf(x -> str(x, "cat_id").equals(str(c, "cat_id")));
    int i = all.indexOf(c), n = all.size(), ci = 0;
    List<JsonObject> lcs = list(st, "live_categories");
    for (int k = 0; k < lcs.size(); k++) if (str(lcs.get(k), "cat_id").equals(str(c, "cat_id"))) ci = k;
    return o("cat_id", str(c, "cat_id"), "channel_favorites", favCount(c), "channel_icon", icon(c), "channel_id", str(c, "channel_id"),
        "channel_name_en", str(c, "name_en"), "channel_name_th", str(c, "name_th"), "channel_number", str(c, "channel_number"),
        "channel_screenshot", "{base}/img/screenshot/" + str(c, "channel_id") + ".png", "channel_viewers", String.valueOf(viewers(c)),
        "is_favorite", fav(u, "channels", str(c, "channel_id")), "nowplaying", programs(c, 1).get(0).getAsJsonObject().get("title").getAsString(),
        "view_allowed", viewAllowed(u, c), "selected_resolution", res, "channel_resolutions", str(c, "resolutions", "auto"),
        "channel_id_next", n > 1 ? str(all.get((i + 1) % n), "channel_id") : null,
        "channel_id_prev", n > 1 ? str(all.get((i - 1 + n) % n), "channel_id") : null,
        "category_index", ci, "channel_index", inCat.indexOf(c));
  }

  private static String res(JsonObject c, String want) {
    String[] rs = str(c, "resolutions", "auto").split(",");
    for (String r : rs) if (r.trim().equalsIgnoreCase(want == null ? "" : want.trim())) return r.trim();
    return rs[0].trim();
  }

  private JsonObject playTv(JsonObject u, Map<String, String> p) {
    JsonObject c = channel(q(p, "channel_code"));
    if (c == null) return fail("channel_not_found");
    String r = res(c, p.get("res"));
    long start = num(p.get("start_time"), 0), dur = num(p.get("duration"), 0);
    boolean allowed = viewAllowed(u, c) == 1, rerun = start > 0;
    String url = rerun ? "{base}/media/rerun/" + str(c, "channel_id") + "/" + start + "_" + dur + ".m3u8"
        : "{base}/media/live/" + str(c, "channel_id") + "/" + r + ".m3u8";
    String msg = !allowed ? "package_not_allow" : rerun && !bool(c, "have_rerun") ? "no_rerun" : "";
    JsonObject data = o("channel", channelFull(c, u, r), "url", msg.isEmpty() ? url : "", "stream_id", str(c, "channel_id") + (rerun ? "-" + start : ""));
    // outside the package: "success" with view_allowed 0 and no url, as TVP2PPlayerActivity reads it
    return o("status", msg.isEmpty() || !allowed ? "success" : "fail", "message", msg, "data", data);
  }

  private JsonObject playLive(JsonObject s, JsonObject u, Map<String, String> p) {
    JsonObject c = channel(q(p, "channel_number"));
    if (c == null) return fail("channel_not_found");
    String r = res(c, p.get("res"));
    JsonObject pre = obj(obj(st, "settings"), "pre_roll");
    JsonObject data = o("channel", channelFull(c, u, r), "is_admin", 0, "link", "", "link_crypt", null,
        "pre_roll", o("click_link", str(pre, "click_link"), "vid_link", pre.has("vid_link") && !pre.get("vid_link").isJsonNull() ? str(pre, "vid_link") : null,
            "vid_link_web", str(pre, "vid_link_web")), "message", null);
    if (viewAllowed(u, c) != 1) return o("status", "fail", "message", "package_not_allow", "data", data);
    JsonObject pk = pkg(u);
    long limit = arr(c, "package_ids").size() == 0 || pk == null ? Long.MAX_VALUE : Math.max(1, num(str(pk, "concurrency"), 1));
    long window = obj(st, "settings").has("live_session_seconds") ? lng(obj(st, "settings"), "live_session_seconds") : 90;
    int active = 0;
    for (Map.Entry<String, JsonElement> e : obj(st, "sessions").entrySet()) {
      JsonObject o2 = e.getValue().getAsJsonObject();
      if (o2 != s && str(o2, "user_id").equals(str(u, "user_id")) && now() - lng(o2, "live_at") < window) active++;
    }
    if (active >= limit) return o("status", "fail", "message", "too_many_active_sessions", "data", data);
    String link = "{base}/media/live/" + str(c, "channel_id") + "/" + r + ".m3u8";
    try {
      data.addProperty("link_crypt", encryptLink(link.replace("{base}", base)));
    } catch (Exception e) { // no key, or a key Blowfish refuses (it takes 4 to 56 bytes)
      System.err.println("backend: cannot encrypt link_crypt: " + e.getMessage());
      return o("status", "fail", "message", "cannot encrypt link_crypt: " + e.getMessage(), "data", data);
    }
    s.addProperty("live_at", now());
    s.addProperty("live_channel", str(c, "channel_id"));
    return o("status", "success", "message", "", "data", data);
  }

  private JsonObject nowPlaying(Map<String, String> p) {
    JsonObject c = channel(q(p, "channel_id"));
    if (c == null) return o("status", "fail", "message", "channel_not_found",
        "data", o("programs", List.of(o("title", "No information", "start_time", null, "end_time", null))));
    return o("status", "success", "message", "", "data", o("programs", programs(c, 3)));
  }

  private JsonObject liveSubCategory(JsonObject u, Map<String, String> p) {
    String sub = q(p, "sub_cat");
    JsonObject lc = find("live_categories", "cat_id", sub);
    List<JsonObject> chans = sub.equals("livetv-favorites") ? favChannels(u) : lc != null ? channelsOf(c -> str(c, "cat_id").equals(sub)) : channelsOf(c -> sub.isEmpty());
    if (lc == null && !sub.isEmpty() && !sub.equals("livetv-favorites")) return fail("category_not_found");
    chans.sort(Comparator.comparingLong(c -> lng(c, "channel_number")));
    if ("true".equalsIgnoreCase(p.get("sort_desc"))) Collections.reverse(chans);
    JsonArray a = new JsonArray();
    for (JsonObject c : chans) a.add(channelTv(c, u));
    boolean fav = sub.equals("livetv-favorites");
    return o("status", "success", "message", "", "data", o("cat_id", sub, "cat_name_en", fav ? "Favorites" : lc == null ? "All channels" : str(lc, "name_en"),
        "cat_name_th", fav ? "รายการโปรด" : lc == null ? "ทุกช่อง" : str(lc, "name_th"), "cat_subtitle_en", "", "cat_subtitle_th", "",
        "channels", a, "title_count", a.size()));
  }

  private JsonObject epg(Map<String, String> p) {
    JsonObject c = channel(q(p, "channel_id"));
    if (c == null) return fail("channel_not_found");
    LocalDate d;
    try { d = LocalDate.parse(q(p, "date")); } catch (Exception e) { d = LocalDate.now(zone); }
    boolean rerun = "rerun".equals(p.get("mode"));
    JsonArray a = new JsonArray();
    for (Object[] x : day(c, d)) {
      long s = (long) x[0], e = (long) x[1];
      boolean recorded = e <= now() && bool(c, "have_rerun");
      if (rerun && !recorded) continue;
      a.add(o("desc", x[3], "duration", e - s, "end_time", e, "episode_id", str(c, "channel_id") + "-" + fmt(s, "yyyyMMddHHmm"),
          "episode_name", x[2], "recorded", recorded ? 1 : 0, "start_time", s, "start_time_human", fmt(s, "HH:mm"),
          "title_id", str(c, "channel_id"), "title_name_eng", x[2], "title_name_tha", x[2]));
    }
    // A day without reruns has no data, which the app reads as "no reruns".
    return rerun && a.size() == 0 ? o("status", "success", "message", "") : o("status", "success", "message", "", "data", a);
  }

  // ------------------------------------------------------------------ speed test

  private JsonObject speedServers() {
    JsonArray a = new JsonArray();
    for (JsonObject e : list(st, "speedtest_edges"))
      a.add(o("edge_group", str(e, "edge_group"), "edge_speedtest_url", "{base}/speedtest/" + str(e, "edge_group") + "?bytes=" + str(e, "bytes", "1048576")));
    return o("status", "success", "message", "", "data", a);
  }

  private JsonObject speedResults(JsonObject u, Map<String, String> p) {
    String results = q(p, "results");
    String best = "";
    double top = -1;
    for (String part : results.split(",")) {
      int i = part.lastIndexOf(':');
      if (i <= 0) continue;
      double v = num(part.substring(i + 1), -1);
      if (v > top) { top = v; best = part.substring(0, i).trim(); }
    }
    if (best.isEmpty()) return fail("results_invalid");
    arr(st, "speedtest_results").add(o("user_id", str(u, "user_id"), "results", results, "time", now()));
    u.addProperty("edge_group", best);
    return o("status", "success", "message", "Server " + best + " selected");
  }
}
