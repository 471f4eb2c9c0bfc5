/*
 * Stand-in for the app's web backend, which can't be had: one small HTTP server that does that
 * backend's work on what the app sends (config check and the banner image it hands out, speed test,
 * result upload, board list, posts and comments, notice and version checks), keeping its data in
 * memory. It answers whatever host a request names and dispatches by path, so the app keeps its own
 * addresses: point the JVM's http.proxyHost/http.proxyPort at it on 127.0.0.1.
 *
 * Start: java stubs/backend/BackendStub.java [port] [latest version] [notice]
 *        (defaults: 18089, 1.0.11, a notice held)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendStub {
  public static final int PORT = 18089;
  static final int PAGE_SIZE = 15;
  static final String EUC_KR = "EUC-KR";
  static final String RESULT_PAGE = "http://speedtest.mobile-net.example/result_view.php";
  static final String BANNER = "http://mobile-net.example/event/banner.png";
  static final String EVENT = "http://mobile-net.example/event/index.php";
  public static final int BANNER_WIDTH = 320;
  public static final int BANNER_HEIGHT = 48;

  /** Operator names as phones report them, to the carrier codes the app knows. */
  static final Map<String, String> CARRIERS = new HashMap<>();
  static {
    CARRIERS.put("SKTelecom", "SKT");
    CARRIERS.put("SK Telecom", "SKT");
    CARRIERS.put("KT", "KT");
    CARRIERS.put("olleh", "KT");
    CARRIERS.put("LG U+", "LGU");
    CARRIERS.put("LGU+", "LGU");
  }

  public String latestVersion;
  final String notice;
  public final List<Map<String, String>> results = new ArrayList<>();
  public final List<Map<String, String>> posts = new ArrayList<>();
  public final Map<String, List<String>> comments = new HashMap<>();

  BackendStub(String latestVersion, String notice) {
    this.latestVersion = latestVersion;
    this.notice = notice;
  }

  /** The stub this JVM started last. */
  public static BackendStub running;

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
    BackendStub stub = new BackendStub(args.length > 1 ? args[1] : "1.0.11",
        args.length > 2 ? args[2] : "New speed servers are up.");
    stub.listen(port);
    running = stub;
    System.out.println("backend stub on 127.0.0.1:" + port);
  }

  /** Starts a stub with the defaults on port, unless one already listens there. */
  public static void start(int port) throws IOException {
    try {
      main(new String[] {String.valueOf(port)});
    } catch (BindException alreadyRunning) {
      // a stub started earlier serves this port
    }
  }

  void listen(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      try {
        handle(exchange);
      } catch (RuntimeException e) {
        e.printStackTrace();
        reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
      }
    });
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "backend-stub");
      t.setDaemon(true);
      return t;
    }));
    server.start();
  }

  void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String query = ex.getRequestURI().getRawQuery();
    byte[] body = readAll(ex.getRequestBody());
    String name = path.substring(path.lastIndexOf('/') + 1);
    switch (name) {
      case "serverconf_check_test.php":
        text(ex, EUC_KR, configCheck(rawForm(new String(body, EUC_KR))));
        break;
      case "banner.png":
        reply(ex, 200, "image/png", banner());
        break;
      case "latency.php":
        text(ex, "US-ASCII", "OK");
        break;
      case "download.php":
        reply(ex, 200, "application/octet-stream", new byte[Integer.parseInt(rawForm(query).get("size"))]);
        break;
      case "upload.php":
        text(ex, "US-ASCII", String.valueOf(body.length));
        break;
      case "result_upload.php":
        text(ex, EUC_KR, resultUpload(multipart(ex, body)));
        break;
      case "m_4glte_list.php":
        text(ex, "UTF-8", boardList(Integer.parseInt(rawForm(query).get("page"))));
        break;
      case "app_write_update.php":
        text(ex, EUC_KR, boardWrite(multipart(ex, body)));
        break;
      case "app_write_comment_update_1130.php":
        text(ex, EUC_KR, comment(encodedForm(new String(body, EUC_KR))));
        break;
      case "noticheck.php":
        text(ex, EUC_KR, notice != null ? "NEW" : "FAIL");
        break;
      case "version.php":
        text(ex, EUC_KR, versionCheck(rawForm(new String(body, EUC_KR)).get("lte_version")));
        break;
      default:
        reply(ex, 404, "text/plain", ("not served: " + path).getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The reply's Telecom line comes first: a Model line reads the Korea flag it sets. */
  String configCheck(Map<String, String> form) {
    String telecom = form.getOrDefault("telecom", "");
    return "<tel>Telecom_" + CARRIERS.getOrDefault(telecom, telecom) + "</tel>\n"
        + "<result>Model_" + form.getOrDefault("model", "") + "</result>\n"
        + "<banner>BANNER_" + BANNER + "</banner>\n"
        + "<event>EVENT_" + EVENT + "</event>\n";
  }

  synchronized String resultUpload(Map<String, String> form) {
    results.add(form);
    return "<write_no>" + results.size() + "</write_no>\n<result>" + RESULT_PAGE + "</result>\n";
  }

  synchronized String boardWrite(Map<String, String> form) {
    Map<String, String> post = new HashMap<>(form);
    String code = String.valueOf(posts.size() + 1);
    post.put("code", code);
    post.put("img", "http://mobile-net.example/ltetracker/data/file/" + code + ".png");
    post.put("resdt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    posts.add(post);
    comments.put(code, new ArrayList<>());
    return "<write_no>" + code + "</write_no>\n";
  }

  synchronized String comment(Map<String, String> form) {
    List<String> list = comments.get(form.get("wr_id"));
    if (list == null || !"c".equals(form.get("w")) || form.getOrDefault("wr_content", "").isEmpty()) {
      return "FAIL";
    }
    list.add(form.get("mb_id") + ": " + form.get("wr_content"));
    return "OK";
  }

  /** Page n of the posts, newest first, each post's elements in the order the app reads them. */
  synchronized String boardList(int page) {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
    for (int i = posts.size() - 1 - (page - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
      Map<String, String> p = posts.get(i);
      String[][] item = {
        {"code", p.get("code")}, {"uname", p.get("wr_name")}, {"img", p.get("img")},
        {"title", p.get("wr_content")}, {"resdt", p.get("resdt")},
        {"recnt", String.valueOf(comments.get(p.get("code")).size())}, {"addr", p.get("wr_city")},
        {"tel", p.get("wr_telecom")}, {"down", p.get("wr_down")}, {"network", p.get("wr_network")}
      };
      xml.append("<item>");
      for (String[] e : item) {
        String v = e[1] == null ? "" : e[1];
        xml.append('<').append(e[0]).append('>').append(escape(v)).append("</").append(e[0]).append('>');
      }
      xml.append("</item>");
    }
    return xml.append("</list>").toString();
  }

  String versionCheck(String current) {
    return current != null && compareVersions(latestVersion, current) > 0
        ? "<result>UPDATE_" + latestVersion + "</result>" : "FAIL";
  }

  static int compareVersions(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
      if (d != 0) {
        return d;
      }
    }
    return 0;
  }

  /** The banner that the config check hands out: a plain solid-colour PNG. */
  static byte[] banner() throws IOException {
    BufferedImage image = new BufferedImage(BANNER_WIDTH, BANNER_HEIGHT, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < BANNER_WIDTH; x++) {
      for (int y = 0; y < BANNER_HEIGHT; y++) {
        image.setRGB(x, y, 0x1565C0);
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    return png.toByteArray();
  }

  /** name=value pairs as sent, without URL decoding (the config check posts its values raw). */
  static Map<String, String> rawForm(String body) {
    Map<String, String> form = new HashMap<>();
    if (body != null) {
      for (String pair : body.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          form.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
      }
    }
    return form;
  }

  static Map<String, String> encodedForm(String body) throws IOException {
    Map<String, String> form = rawForm(body);
    for (Map.Entry<String, String> e : form.entrySet()) {
      e.setValue(URLDecoder.decode(e.getValue(), EUC_KR));
    }
    return form;
  }

  /** Fields the app URL-encodes as EUC-KR before writing them into its multipart bodies. */
  static final List<String> ENCODED = List.of("devicemodel", "addr_si", "addr_gu", "addr_dong", "wr_address", "wr_name", "wr_city",
      "wr_content");

  /**
   * The parts of a multipart/form-data body, one byte a char; a file part's file name is kept under
   * its field name + "_filename".
   */
  static Map<String, String> multipart(HttpExchange ex, byte[] body) throws IOException {
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
    String all = new String(body, StandardCharsets.ISO_8859_1);
    Map<String, String> form = new HashMap<>();
    Pattern name = Pattern.compile("name=\"([^\"]*)\"(;\\s*filename=\"([^\"]*)\")?");
    for (String part : all.split(Pattern.quote(boundary))) {
      int headerEnd = part.indexOf("\r\n\r\n");
      if (headerEnd < 0) {
        continue;
      }
      Matcher m = name.matcher(part.substring(0, headerEnd));
      if (!m.find()) {
        continue;
      }
      String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
      if (m.group(3) != null) {
        form.put(m.group(1) + "_filename", m.group(3));
      }
      form.put(m.group(1), ENCODED.contains(m.group(1)) ? URLDecoder.decode(value, EUC_KR) : value);
    }
    return form;
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }

  static void text(HttpExchange ex, String charset, String text) throws IOException {
    reply(ex, 200, "text/plain; charset=" + charset, text.getBytes(charset));
  }

  static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(data);
    }
  }
}
