// Stands in for the app's REST backend (which can't be had): a small working server on 127.0.0.1 that keeps
// its data in memory and serves what APIService and the multipart uploads of the app call.
package com.brilevia.caoqing.backend;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static com.brilevia.caoqing.backend.Store.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {

    interface Handler {
        Object run(Req r) throws Exception;
    }

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply that is not JSON. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    /** list: the reply is a status list, so its errors go out as HTTP 200 with status "error". */
    private static final class Route {
        final String method;
        final String[] segs;
        final Handler h;
        final boolean list;

        Route(String spec, Handler h, boolean list) {
            method = spec.substring(0, spec.indexOf(' '));
            segs = spec.substring(spec.indexOf(' ') + 1).split("/", -1);
            this.h = h;
            this.list = list;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segs.length) return null;
            Map<String, String> p = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].startsWith("{")) p.put(segs[i].substring(1, segs[i].length() - 1),
                        URLDecoder.decode(path[i].replace("+", "%2B"), UTF_8));
                else if (!segs[i].equals(path[i])) return null;
            }
            return p;
        }
    }

    private static final Pattern SID = Pattern.compile("\\bsid=([0-9a-f]+)");
    private static final int PAGE = 10;
    /** The smallest amount a card is charged (ticket price; five times it for a circle). */
    static final String MINIMUM_CHARGE = "0.5";

    final class Req {
        final Map<String, String> params;
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        final List<String> cookies = new ArrayList<>();
        final String sid;

        Req(Map<String, String> params, HttpExchange ex) throws IOException {
            this.params = params;
            Matcher m = SID.matcher(String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())));
            sid = m.find() ? m.group(1) : null;
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct == null) return;
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                for (String kv : new String(body, UTF_8).split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    add(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
            } else if (ct.startsWith("multipart/")) {
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
                if (b.find()) multipart(body, ("--" + b.group(1)).getBytes(UTF_8));
            }
        }

        private void add(String k, String v) { form.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

        private void multipart(byte[] body, byte[] delim) {
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 >= body.length || body[start] == '-') return;
                int next = indexOf(body, delim, start), head = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
                if (next < 0 || head < 0) return;
                String h = new String(body, start, head - start, UTF_8);
                Part p = new Part();
                p.name = group(h, "(?<![A-Za-z])name=\"([^\"]*)\"");
                p.filename = group(h, "filename=\"([^\"]*)\"");
                p.type = group(h, "(?i)content-type:\\s*([^\\r\\n]+)");
                p.data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                if (p.filename != null || p.type != null && !p.type.startsWith("text/") && !p.type.contains("json")) parts.add(p);
                else add(p.name, new String(p.data, UTF_8));
                pos = next;
            }
        }

        String p(String k) { return params.get(k); }

        String f(String k) {
            List<String> v = form.get(k);
            return v == null ? null : v.get(0);
        }

        /** The field, or def when it is missing or empty. */
        String f(String k, String def) {
            String v = f(k);
            return v == null || v.isEmpty() ? def : v;
        }

        List<String> all(String k) { return form.getOrDefault(k, List.of()); }

        List<Part> files(String name) {
            return parts.stream().filter(p -> name.equals(p.name)).collect(Collectors.toList());
        }

        String uid() {
            String uid = sid == null ? null : s.sessions.get(sid);
            return uid != null && s.users.containsKey(uid) ? uid : null;
        }

        User me() {
            String uid = uid();
            if (uid == null) throw new Fail(401, "Please log in first");
            return s.users.get(uid);
        }

        void login(User u) {
            String id = UUID.randomUUID().toString().replace("-", "");
            s.sessions.put(id, u._id);
            cookies.add("sid=" + id + "; Path=/; HttpOnly");
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new Gson();
    /**
     * Charges here are settled by a Billing the caller installs, not by a card processor. By
     * default every charge is refused, so ticket purchases and paid circle subscriptions fail
     * until setBilling accepts them. Stripe in test mode, unlike this, accepts its tok_visa test
     * token.
     */
    private final Billing unpaid = (uid, source, amount, currency) -> false;
    private Billing billing = unpaid;
    private Store s = new Store();
    /** Paths (without the leading slash) that answer an HTTP error status, as a failing server does. */
    private final Map<String, Integer> outages = new java.util.concurrent.ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        routes();
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Drops all data and goes back to the unpaid billing. */
    public synchronized void reset() {
        s = new Store();
        billing = unpaid;
        outages.clear();
    }

    /** Until reset(), requests to the path (e.g. "activity/likeActivity") answer the status with an error body. */
    public void outage(String path, int status) { outages.put(path, status); }

    public synchronized void setBilling(Billing b) { billing = b == null ? unpaid : b; }

    public synchronized User user(String email) { return s.byEmail(email); }

    public synchronized Event event(String id) { return s.events.get(id); }

    public synchronized List<Event> events() { return new ArrayList<>(s.events.values()); }

    public synchronized Circle circle(String channelId) { return circleOf(channelId); }

    public synchronized List<Mail> mails() { return new ArrayList<>(s.mails); }

    public synchronized byte[] file(String name) { return s.files.get(name); }

    /** The app version member/checkVersionAndroid announces. */
    public synchronized void publishVersion(String version, String content) {
        s.version = version;
        s.versionNote = content;
    }

    // ---- plumbing ----

    private void on(String spec, Handler h) { routes.add(new Route(spec, h, false)); }

    private void msg(String spec, Handler h) { routes.add(new Route(spec, h, true)); }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        List<String> cookies = List.of();
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] segs = path.substring(1).split("/", -1);
            if (outages.containsKey(path.substring(1))) throw new Fail(outages.get(path.substring(1)), "Service unavailable");
            Route route = null;
            Map<String, String> params = null;
            for (Route rt : routes) if ((params = rt.match(ex.getRequestMethod(), segs)) != null) {
                route = rt;
                break;
            }
            if (route == null) throw new Fail(404, "No such endpoint: " + ex.getRequestMethod() + " " + path);
            Req r = new Req(params, ex);
            cookies = r.cookies;
            try {
                synchronized (this) {
                    out = route.h.run(r);
                }
            } catch (Fail f) {
                status = route.list ? 200 : f.status;
                out = error(f.getMessage());
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error(String.valueOf(e));
        }
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (out instanceof Raw) {
            status = ((Raw) out).status;
            type = ((Raw) out).type;
            body = ((Raw) out).body;
        } else {
            body = gson.toJson(out).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        for (String c : cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1).trim() : null;
    }

    static List<Map<String, Object>> ok(Object message) { return List.of(m("status", "success", "message", message)); }

    static List<Map<String, Object>> error(String message) { return List.of(m("status", "error", "message", message)); }

    static Fail fail(int status, String message) { return new Fail(status, message); }

    static int integer(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static <T> List<T> page(List<T> l, String index) {
        int from = Math.max(0, integer(index, 0)) * PAGE;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    static Raw qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return new Raw(200, "image/png", o.toByteArray());
    }

    private String need(Req r, String field) {
        String v = r.f(field, "").trim();
        if (v.isEmpty()) throw fail(400, field + " is required");
        return v;
    }

    private Event ev(String id) {
        Event e = s.events.get(id);
        if (e == null) throw fail(404, "No such event");
        return e;
    }

    /** The event, when the caller created it. */
    private Event own(Req r, String id) {
        Event e = ev(id);
        if (!e.creator.equals(r.me()._id)) throw fail(403, "Only the organizer can do this");
        return e;
    }

    private User who(String id) {
        User u = s.users.get(id);
        if (u == null) throw fail(404, "No such user");
        return u;
    }

    private Circle circleOf(String idOrChannel) {
        for (Circle c : s.circles.values())
            if (c._id.equals(idOrChannel) || c.channelId.equalsIgnoreCase(idOrChannel)) return c;
        return null;
    }

    private String store(Part p) {
        String name = s.id() + "_" + (p.filename == null ? p.name + ".png" : p.filename).replaceAll("[^A-Za-z0-9._-]", "_");
        s.files.put(name, p.data);
        return name;
    }

    private String link(User u, String kind) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.links.put(token, new String[]{u._id, kind});
        return baseUrl() + "member/verify/" + token;
    }

    private void activationMail(User u) {
        s.mail(u.email, "Please verify your e-mail", "Open " + link(u, "email") + " to verify " + u.email + ".");
    }

    private List<Map<String, Object>> loginReply(User u) {
        Set<String> acids = new LinkedHashSet<>();
        for (Purchase p : s.purchases) if (p.uid.equals(u._id) && !p.circle && s.events.containsKey(p.item)) acids.add(p.item);
        return List.of(m("status", "success", "message", u._id, "username", u.name(), "photo", u.photo, "acid", acids));
    }

    private boolean visible(Event e, String uid) { return !e.tags.contains("testEvent") || e.creator.equals(uid); }

    private static boolean speaks(Event e, String lang) {
        return lang == null || lang.isBlank() || e.language.isEmpty() || lang.contains(e.language);
    }

    private static boolean tagged(Event e, String tag) {
        for (String t : e.tags) if (t.equalsIgnoreCase(tag)) return true;
        return false;
    }

    private static final Comparator<Event> NEWEST = (a, b) -> b.postDate.compareTo(a.postDate);
    private static final Comparator<Event> HOT = Comparator.<Event>comparingInt(
            e -> -(e.likes.size() + e.comments.size() + e.viewers)).thenComparing(NEWEST);

    /** Feed of a type: "ac"/"globalhot"/"" all, else a tag, circle channel or series id; ads kept apart. */
    private List<Event> feed(String uid, String type, String lang, boolean ads) {
        // the feed's two fixed tabs ("Nearby", "Events") send their labels: neither filters by tag
        boolean all = ads || type.isEmpty() || type.equals("ac") || type.equals("globalhot")
                || type.equals("Nearby") || type.equals("Events");
        List<Event> l = newest(e -> e.ad == ads && visible(e, uid) && speaks(e, lang)
                && (all || !e._id.equals(type) && tagged(e, type)));
        if (type.equals("globalhot")) l.sort(HOT);
        return l;
    }

    private List<Event> newest(java.util.function.Predicate<Event> which) {
        List<Event> l = s.events.values().stream().filter(which).collect(Collectors.toList());
        l.sort(NEWEST);
        return l;
    }

    private List<Map<String, Object>> acts(Collection<Event> l) {
        List<Map<String, Object>> j = new ArrayList<>();
        for (Event e : l) j.add(s.activity(e));
        return j;
    }

    private List<Map<String, Object>> people(Collection<String> ids) {
        List<Map<String, Object>> j = new ArrayList<>();
        for (String id : ids) if (s.users.containsKey(id)) j.add(s.user(s.users.get(id)));
        return j;
    }

    private List<Map<String, Object>> circles(Collection<Circle> l) {
        List<Map<String, Object>> j = new ArrayList<>();
        for (Circle c : l) j.add(s.circle(c));
        return j;
    }

    private List<Circle> byFollowers() {
        List<Circle> l = new ArrayList<>(s.circles.values());
        l.sort(Comparator.comparingInt(c -> -c.followers.size()));
        return l;
    }

    private Map<String, Object> customer(User u) {
        List<Object> data = new ArrayList<>();
        for (String src : u.sources) data.add(m("id", src));
        return m("id", "cus_" + u._id, "default_source", u.defaultSource, "sources", m("data", data));
    }

    private Object join(Req r, String group) {
        User u = r.me();
        Event e = ev(group);
        if (!e.members.contains(u._id)) {
            if (!free(e) && !e.mixPayment && !u._id.equals(e.creator) && !s.hasTicket(u._id, e))
                throw fail(402, "Please buy a ticket first");
            e.members.add(u._id);
            s.notify(e.creator, "apply", u._id, e._id, u.name() + " joined " + e.title);
        }
        return m("code", "54321", "message", "joined", "groupId", e._id);
    }

    private Object cashout(User u, String currency, String amount, String notes) {
        BigDecimal a;
        try {
            a = new BigDecimal(amount.trim());
        } catch (Exception x) {
            throw fail(400, "Invalid amount");
        }
        if (a.signum() <= 0) throw fail(400, "Invalid amount");
        if (a.movePointRight(2).longValue() > s.balance(u._id)) throw fail(402, "Not enough balance");
        Payout p = new Payout();
        p._id = s.id();
        p.uid = u._id;
        p.currency = currency == null || currency.isEmpty() ? "CAD" : currency;
        p.amount = a.toPlainString();
        p.notes = notes;
        p.date = now();
        s.payouts.add(p);
        return m("status", "success", "message", p._id);
    }

    private List<Purchase> sales(String uid) {
        List<Purchase> l = new ArrayList<>();
        for (Purchase p : s.purchases) if (s.owner(p).equals(uid)) l.add(p);
        return l;
    }

    private List<Map<String, Object>> invoices(List<Purchase> l) {
        List<Map<String, Object>> j = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) j.add(s.invoice(l.get(i)));
        return j;
    }

    /** Ticket types, as BuyTicket/TicketInfo read them; quantity is what is left to sell. */
    private Map<String, Object> tickets(Event e) {
        List<String> names = new ArrayList<>(), prices = new ArrayList<>(), left = new ArrayList<>();
        List<String[]> seats = new ArrayList<>();
        for (Tier t : e.tiers) {
            names.add(t.name);
            prices.add(t.price);
            left.add(String.valueOf(Math.max(0, t.quantity - s.sold(e, t.name))));
            seats.add(t.seats);
        }
        return m("name", names, "price", prices, "quantity", left, "seatSelection", e.seatSelection, "seats", seats,
                "default_currency", e.currency, "taxNeeded", e.tax, "feePercentage", "0", "extrafeecollect", e.extraFee,
                "extrafeecollectTitle", e.extraFeeTitle, "promoteCode", e.promoCodes.keySet(), "promoteDiscount", e.promoCodes.values(), "numberPerRow", "",
                "startCol", "", "startRow", "", "ticketPicture", e.ticketPicture);
    }

    private void setTiers(Event e, String names, String prices, String quantities, boolean update) {
        List<String> n = Arrays.asList(names.split(",,", -1)), p = Arrays.asList(prices.split(",,", -1)),
                q = Arrays.asList(quantities.split(",,", -1));
        e.tiers.clear();
        BigDecimal min = null;
        for (int i = 0; i < n.size(); i++) {
            if (n.get(i).trim().isEmpty()) continue;
            Tier t = new Tier();
            t.name = n.get(i).trim();
            t.price = i < p.size() && !p.get(i).trim().isEmpty() ? p.get(i).trim() : "0";
            t.quantity = Math.max(0, integer(i < q.size() ? q.get(i) : "", 0)) + (update ? s.sold(e, t.name) : 0);
            t.seats = new String[e.seatSelection.equals("true") ? t.quantity : 0];
            Arrays.fill(t.seats, "0");
            for (Purchase b : s.purchases)
                if (!b.circle && b.item.equals(e._id) && b.section.equals(t.name))
                    for (String seat : split(b.seats, ",")) if (integer(seat, -1) >= 0 && integer(seat, -1) < t.seats.length) t.seats[integer(seat, 0)] = "1";
            e.tiers.add(t);
            try {
                if (min == null || new BigDecimal(t.price).compareTo(min) < 0) min = new BigDecimal(t.price);
            } catch (NumberFormatException ignored) {
            }
        }
        if (update) e.price = min == null ? "0" : min.toPlainString();
    }

    /** Creates an event or post from the upload's form fields and files. */
    private Object create(Req r) {
        User u = r.me();
        Event e = new Event();
        e.title = r.f("title", "");
        e.content = r.f("content", "");
        if (e.title.isBlank() && e.content.isBlank()) throw fail(400, "Title or content is required");
        e._id = s.id();
        e.creator = u._id;
        e.postDate = now();
        for (Map.Entry<String, List<String>> f : r.form.entrySet()) e.fields.put(f.getKey(), f.getValue().get(0));
        e.link = r.f("link", "");
        e.deadTime = date(r.f("DeadTime", ""), NO_DEADLINE);
        e.endsDate = r.f("endsDate") == null ? "" : date(r.f("endsDate"), "");
        e.price = r.f("priceTicket", "0");
        e.currency = r.f("default_currency", "CAD");
        e.serialAllowPost = r.f("serialAllowPost", "");
        e.uploadExtraInfo = r.f("uploadExtraInfo", "");
        e.language = r.f("language", "");
        e.seatSelection = r.f("seatSelection", "false");
        e.tax = r.f("taxNeeded", "0");
        e.mixPayment = "true".equals(r.f("mixPayment"));
        e.lat = num(r.f("latitudes", "0"));
        e.lng = num(r.f("longitudes", "0"));
        e.tags.addAll(split(r.f("tags", ""), ","));
        // type: the feed the post goes to (a category, circle or series id), read back as t/{tags}
        String type = r.f("type", "ac");
        if (!type.equals("ac") && !tagged(e, type)) e.tags.add(type);
        setTiers(e, r.f("ticketName", ""), r.f("ticketPrice", ""), r.f("ticketQuantity", ""), false);
        for (Part p : r.files("cover")) e.cover = store(p);
        for (Part p : r.files("activityPictures")) e.images.add(store(p));
        for (Part p : r.files("ticketPicture")) e.ticketPicture = store(p);
        e.members.add(u._id);
        s.events.put(e._id, e);
        return List.of(m("status", "success", "message", e._id, "content", e.content));
    }

    private void routes() {
        // ---- members ----
        msg("POST member/regNoInvite", r -> {
            String email = need(r, "email"), pw = r.f("password", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "Invalid email address");
            if (pw.isEmpty()) throw fail(400, "Password can not be empty");
            if (s.byEmail(email) != null) throw fail(409, "This email is already registered");
            User u = s.newUser(email);
            u.password = pw;
            u.profile.put("Systemlanguage", r.f("Systemlanguage", ""));
            activationMail(u);
            r.login(u);
            return ok(u._id);
        });
        msg("POST member/checkEmailDuplicate", r -> {
            if (s.byEmail(need(r, "email")) != null) throw fail(409, "This email is already registered");
            return ok("available");
        });
        msg("POST member/login", r -> {
            User u = s.byEmail(r.f("email", ""));
            if (u == null || u.password.isEmpty() || !u.password.equals(r.f("password", "")))
                throw fail(401, "Wrong email or password");
            r.login(u);
            return loginReply(u);
        });
        msg("POST member/regFromFacebook", r -> {
            String email = need(r, "email");
            User u = s.byEmail(email);
            if (u == null) {
                u = s.newUser(email);
                u.profile.put("username", r.f("first_name", ""));
                u.profile.put("gender", r.f("gender", ""));
                u.photo = r.f("userPhoto", "");
                u.emailVerified = !email.endsWith("@facebook.com");
            }
            r.login(u);
            return loginReply(u);
        });
        on("GET member/sendTempPassword/{email}", r -> {
            User u = s.byEmail(r.p("email"));
            if (u == null) throw fail(404, "No account with this email");
            u.tempPassword = String.format("%06d", new Random().nextInt(1000000));
            s.mail(u.email, "Your temporary password", "Your temporary password is " + u.tempPassword);
            return ok("sent");
        });
        msg("POST member/changePasswordFromIM", r -> {
            User u = s.byEmail(r.f("email", ""));
            String pw = r.f("password", "");
            if (u == null || pw.isEmpty() || !pw.equals(u.tempPassword) && !pw.equals(u.password))
                throw fail(401, "Wrong email or password");
            u.password = need(r, "newPassword");
            u.tempPassword = null;
            r.login(u);
            return loginReply(u);
        });
        on("GET logout", r -> {
            if (r.sid != null) s.sessions.remove(r.sid);
            return ok("logged out");
        });
        on("GET member/sendAnotherActiveEmailTome", r -> {
            activationMail(r.me());
            return ok("sent");
        });
        on("GET member/sendAnotherPayoutEmailTome", r -> {
            User u = r.me();
            s.mail(u.email, "Set up your payouts", "Open " + link(u, "payout") + " to connect your payout account.");
            return ok("sent");
        });
        on("GET member/verify/{token}", r -> {
            String[] t = s.links.remove(r.p("token"));
            User u = t == null ? null : s.users.get(t[0]);
            if (u == null) return new Raw(404, "text/html; charset=utf-8", "<p>This link is not valid.</p>".getBytes(UTF_8));
            if (t[1].equals("email")) u.emailVerified = true;
            else {
                u.payoutVerified = true;
                // The connect account id is made from the user id as soon as the link is opened,
                // whereas Stripe Connect assigns its own account id once onboarding on Stripe is
                // done.
                u.connectAccount = "acct_" + u._id;
            }
            return new Raw(200, "text/html; charset=utf-8", "<p>Verified.</p>".getBytes(UTF_8));
        });
        on("POST member/updateUserEmail", r -> {
            User u = r.me();
            String to = need(r, "newemail");
            if (!u.email.equalsIgnoreCase(r.f("email", ""))) throw fail(403, "Wrong current email");
            if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "Invalid email address");
            if (s.byEmail(to) != null) throw fail(409, "This email is already registered");
            u.email = to.toLowerCase(Locale.US);
            u.emailVerified = false;
            activationMail(u);
            return ok(u.email);
        });
        on("GET member/checkVersionAndroid", r -> m("version", s.version, "content", s.versionNote));
        on("GET member/getCities", r -> {
            Map<String, double[]> sum = new LinkedHashMap<>();
            for (User u : s.users.values()) {
                String c = u.profile.getOrDefault("cityToLive", "").trim();
                if (c.isEmpty()) continue;
                double[] a = sum.computeIfAbsent(c, k -> new double[3]);
                a[0] += u.lat;
                a[1] += u.lng;
                a[2]++;
            }
            List<Object> l = new ArrayList<>();
            sum.forEach((c, a) -> l.add(m("city", c, "geo", new String[]{String.valueOf(a[0] / a[2]), String.valueOf(a[1] / a[2])})));
            return l;
        });
        msg("POST uploadUserBasicInfo/", r -> {
            User u = r.me();
            r.form.forEach((k, v) -> {
                if (k.equals("latitude")) u.lat = num(v.get(0));
                else if (k.equals("longitude")) u.lng = num(v.get(0));
                else u.profile.put(k, v.get(0));
            });
            return ok("saved");
        });
        on("POST uploadphoto/", r -> {
            User u = r.me();
            List<Part> p = r.files("userPhoto");
            if (p.isEmpty()) throw fail(400, "No photo");
            u.photo = store(p.get(0));
            return ok(u.photo);
        });
        msg("POST uploadUserBasicInfo/tags", r -> {
            User u = r.me();
            u.tags.clear();
            u.tags.addAll(split(r.f("tags", ""), ","));
            return ok(String.join(",", u.tags));
        });
        msg("GET uploadUserBasicInfo/addTags/{tag}", r -> {
            User u = r.me();
            if (!u.tags.contains(r.p("tag").trim())) u.tags.addAll(split(r.p("tag"), ","));
            return ok(String.join(",", u.tags));
        });
        on("GET uploadUserBasicInfo/ulevel", r -> {
            User u = r.me();
            Set<String> tags = new LinkedHashSet<>(s.channels(u._id, true));
            tags.addAll(s.channels(u._id, false));
            // notification: the notices Activity/getMessages lists for the user
            long notices = s.notices.stream().filter(n -> n.to.equals(u._id) && (n.acid == null || s.events.containsKey(n.acid))).count();
            return m("viper", String.valueOf(viper(u)), "vipTags", tags, "connectAccount", u.connectAccount,
                    "minimumCharge", MINIMUM_CHARGE, "default_currency", u.currency,
                    "promoBalance", String.valueOf(s.balance(u._id) / 100.0), "notification", notices);
        });
        on("GET uploadUserBasicInfo/u/{uid}", r -> s.user(who(r.p("uid"))));
        on("GET uploadUserBasicInfo/tagsRecommended/{lang}/lat/{lat}/log/{log}", r -> {
            boolean zh = r.p("lang").equals("Chinese");
            double lat = num(r.p("lat")), lng = num(r.p("log"));
            Map<String, Integer> hot = new HashMap<>();
            Set<String> near = new LinkedHashSet<>();
            for (Event e : feed(r.uid(), "ac", "", false))
                for (String t : e.tags) {
                    if (t.equals("testEvent") || s.events.containsKey(t)) continue;
                    hot.merge(t, 1, Integer::sum);
                    if ((lat != 0 || lng != 0) && km(lat, lng, e.lat, e.lng) <= 50) near.add(t);
                }
            List<String> top = new ArrayList<>(hot.keySet());
            top.sort(Comparator.comparingInt(t -> -hot.get(t)));
            Map<String, Object> map = new LinkedHashMap<>();
            if (!top.isEmpty()) map.put(zh ? "热门" : "Popular", top.subList(0, Math.min(20, top.size())));
            if (!near.isEmpty()) map.put(zh ? "附近" : "Nearby", near);
            return m("map", map);
        });
        on("GET uploadUserBasicInfo/tagsVIPRecommended/{lan}/lat/{lat}/log/{log}",
                r -> m("map", m("trending", circles(byFollowers()))));
        msg("POST uploadUserBasicInfo/follow", r -> {
            User u = r.me();
            Circle c = circleOf(r.f("idbeingfollowed", ""));
            if (c == null) throw fail(404, "No such circle");
            if (c.followers.remove(u._id)) return ok("unfollowed");
            if (num(c.price) > 0) throw fail(402, "This circle needs a subscription");
            c.followers.add(u._id);
            return ok("followed");
        });

        // ---- friends and notices ----
        on("GET member/myFriends", r -> people(r.me().friends));
        msg("GET member/addFriend/id/{id}", r -> {
            User u = r.me(), t = who(r.p("id"));
            if (t == u) throw fail(400, "You can't add yourself");
            if (u.friends.contains(t._id)) throw fail(409, "You are already friends");
            if (t.blocked.contains(u._id)) throw fail(403, "This user does not accept your requests");
            if (!t.requests.contains(u._id)) {
                t.requests.add(u._id);
                s.notify(t._id, "addFriends", u._id, null, u.name() + " wants to add you as a friend");
            }
            return ok("requested");
        });
        msg("GET member/responseToAddFriendsMessage/id/{id}", r -> {
            User u = r.me();
            if (!u.requests.remove(r.p("id"))) throw fail(404, "No friend request from this user");
            User t = who(r.p("id"));
            u.friends.add(t._id);
            t.friends.add(u._id);
            s.notify(t._id, "addFriendsDone", u._id, null, u.name() + " accepted your friend request");
            return ok("friends");
        });
        msg("GET IM//blacklist/add/{uid}", r -> {
            User u = r.me(), t = who(r.p("uid"));
            u.friends.remove(t._id);
            t.friends.remove(u._id);
            u.requests.remove(t._id);
            t.requests.remove(u._id);
            if (!u.blocked.contains(t._id)) u.blocked.add(t._id);
            return ok("removed");
        });
        on("GET Activity/getMessages", r -> {
            User u = r.me();
            List<Object> l = new ArrayList<>();
            for (int i = s.notices.size() - 1; i >= 0; i--) {
                Notice n = s.notices.get(i);
                Event e = n.acid == null ? null : s.events.get(n.acid);
                if (!n.to.equals(u._id) || n.acid != null && e == null) continue;
                User f = s.users.get(n.from);
                l.add(m("_id", n._id, "type", n.type, "attendedAc", e == null ? null : s.created(e, n.type.equals("apply") ? n.fans : e.likes),
                        "fromId", m("_id", n.from, "username", f == null ? "" : f.name(), "userPhoto", f == null ? "" : f.photo),
                        "forAddFrd", n.forAddFrd, "image", f == null ? "" : f.photo, "content", n.content, "date", n.date));
            }
            return l;
        });
        msg("GET Activity/clearMessagesForAddedFrd/{id}", r -> {
            User u = r.me();
            for (Notice n : s.notices)
                if (n._id.equals(r.p("id")) && n.to.equals(u._id)) {
                    n.forAddFrd = "true";
                    return ok("cleared");
                }
            throw fail(404, "No such notice");
        });
        msg("GET Activity/clearMessages/t/{type}", r -> {
            User u = r.me();
            s.notices.removeIf(n -> n.to.equals(u._id) && (r.p("type").equals("all") || n.type.equals(r.p("type"))));
            return ok("cleared");
        });

        // ---- events and posts ----
        msg("POST Activity/uploadActivity", this::create);
        msg("POST Activity/uploadActivityNoImage", this::create);
        on("GET Activity/getAllActivitiesAndAds/{page}/latitude/{lat}/longitude/{lng}/timezone/{tz}/l/{lang}/t/{tags}/count/{count}",
                r -> m("feed", acts(page(feed(r.uid(), r.p("tags"), r.p("lang"), false), r.p("page"))),
                        "ads", acts(feed(r.uid(), "", r.p("lang"), true))));
        on("GET Activity/getAllActivities/{page}/latitude/{lat}/longitude/{lng}/timezone/{tz}/l/{lang}/t/{tags}",
                r -> acts(page(feed(r.uid(), r.p("tags"), r.p("lang"), false), r.p("page"))));
        on("GET Activity/getExplore/{language}/lat/{lat}/log/{log}", r -> {
            String uid = r.uid(), now = now();
            double lat = num(r.p("lat")), lng = num(r.p("log"));
            List<Event> all = feed(uid, "ac", r.p("language"), false), hot = new ArrayList<>(all);
            hot.sort(HOT);
            Set<String> channels = new HashSet<>();
            for (Circle c : s.circles.values()) channels.add(c.channelId.toLowerCase(Locale.ROOT));
            return m("feature", acts(hot.stream().filter(e -> !e.cover.isEmpty() && e.deadTime.compareTo(now) >= 0).limit(5).collect(Collectors.toList())),
                    "myEvents", acts(all.stream().filter(e -> uid != null && e.members.contains(uid)).collect(Collectors.toList())),
                    "local", acts(all.stream().filter(e -> (lat != 0 || lng != 0) && km(lat, lng, e.lat, e.lng) <= 50).collect(Collectors.toList())),
                    "popular", acts(hot.stream().limit(PAGE).collect(Collectors.toList())),
                    "circles", acts(all.stream().filter(e -> e.tags.stream().anyMatch(t -> channels.contains(t.toLowerCase(Locale.ROOT)))).collect(Collectors.toList())));
        });
        on("POST Activity/fetchExplorerInfoPachong", r -> {
            String uid = r.uid();
            if (uid != null) {
                s.users.get(uid).lat = num(r.f("lat", "0"));
                s.users.get(uid).lng = num(r.f("lng", "0"));
            }
            return m("status", "success");
        });
        on("GET Activity/search/{q}/index/{i}", r -> {
            String q = r.p("q").toLowerCase(Locale.ROOT);
            List<Event> found = feed(r.uid(), "ac", "", false).stream().filter(e -> (e.title + " " + e.content + " "
                    + String.join(" ", e.tags)).toLowerCase(Locale.ROOT).contains(q)).collect(Collectors.toList());
            List<String> users = s.users.values().stream().filter(u -> u.name().toLowerCase(Locale.ROOT).contains(q))
                    .map(u -> u._id).collect(Collectors.toList());
            return m("feed", acts(page(found, r.p("i"))), "users", people(page(users, r.p("i"))));
        });
        on("GET Activity/searchUser/{q}/index/{i}", r -> {
            String q = r.p("q").toLowerCase(Locale.ROOT);
            return m("users", people(page(s.users.values().stream().filter(u -> u.name().toLowerCase(Locale.ROOT).contains(q)
                    || u.email.equals(q)).map(u -> u._id).collect(Collectors.toList()), r.p("i"))));
        });
        on("GET Activity/searchCircle/{q}/index/{i}", r -> {
            String q = r.p("q").toLowerCase(Locale.ROOT);
            return circles(page(s.circles.values().stream().filter(c -> (c.channelId + " " + c.des).toLowerCase(Locale.ROOT)
                    .contains(q)).collect(Collectors.toList()), r.p("i")));
        });
        on("POST Activity/recommendUsers", r -> {
            User me = r.me();
            List<String> tags = split(r.f("tags", ""), "[#,]");
            return people(s.users.values().stream().filter(u -> u != me && u.tags.stream().anyMatch(tags::contains))
                    .map(u -> u._id).collect(Collectors.toList()));
        });
        on("GET Activity/acFullInfo/{id}", r -> {
            Event e = ev(r.p("id"));
            e.viewers++;
            return s.activity(e);
        });
        on("GET Activity/getComments/{acid}", r -> {
            List<Object> l = new ArrayList<>();
            Event e = s.events.get(r.p("acid"));
            if (e != null) for (Comment c : e.comments) {
                User u = s.users.get(c.uid);
                l.add(m("_id", c._id, "content", c.content, "postDate", c.date, "uid", c.uid,
                        "username", u == null ? "" : u.name(), "userPhoto", u == null ? "" : u.photo));
            }
            return l;
        });
        msg("POST activity/uploadComments", r -> {
            User u = r.me();
            Event e = ev(r.f("comment_id", ""));
            Comment c = new Comment();
            c._id = s.id();
            c.uid = u._id;
            c.content = need(r, "content");
            c.date = now();
            e.comments.add(c);
            s.notify(e.creator, "comments", u._id, e._id, c.content);
            return ok(c._id);
        });
        msg("GET Activity/uploadLikes/{uname}/ac/{acid}", r -> {
            User u = r.me();
            Event e = ev(r.p("acid"));
            if (e.likes.remove(u._id)) return ok("unliked");
            e.likes.add(u._id);
            s.notify(e.creator, "likes", u._id, e._id, u.name() + " likes " + e.title);
            return ok("liked");
        });
        on("GET Activity/getMyAllCreatedActivities", r -> {
            String uid = r.me()._id;
            List<Object> l = new ArrayList<>();
            for (Event e : newest(e -> e.creator.equals(uid))) l.add(s.created(e, s.guests(e)));
            return l;
        });
        msg("POST Activity/removePostfromMe", r -> {
            s.events.remove(own(r, r.f("idforremove", ""))._id);
            return ok("removed");
        });
        on("GET Activity/getHistoryattended", r -> {
            String uid = r.me()._id;
            return acts(newest(e -> e.members.contains(uid) && !e.creator.equals(uid)));
        });
        on("GET Activity/getMyHistoryattendedEvents", r -> {
            String uid = r.me()._id;
            List<Object> l = new ArrayList<>();
            for (Event e : newest(e -> !e.creator.equals(uid) && (e.members.contains(uid) || s.hasTicket(uid, e))))
                l.add(s.created(e, s.guests(e)));
            return m("tickets", l);
        });
        on("GET Activity/qrImgshow/{id}", r -> qr("http://www.app.example/Activity/" + ev(r.p("id"))._id));
        on("GET ActivityWeb/showRegistrationForm/{acid}", r -> {
            Event e = ev(r.p("acid"));
            return m("questions", e.questions, "defined_answers", e.options, "types", e.types);
        });
        on("POST StripePlan/registerEventsFromApp_new", r -> {
            User u = r.me();
            Event e = ev(r.f("acWebId", ""));
            Map<String, String> a = new LinkedHashMap<>();
            r.form.forEach((k, v) -> a.put(k, v.get(0)));
            e.answers.put(u._id, a);
            return ok("registered");
        });
        on("GET Activity/group/joinWithoutPay/groupid/{group}/groupname/{groupname}", r -> join(r, r.p("group")));

        // ---- tickets and money ----
        on("GET stripePlan/ticket/{acid}", r -> tickets(ev(r.p("acid"))));
        msg("POST stripePlan/ticketUpdate", r -> {
            Event e = own(r, r.f("acid", ""));
            setTiers(e, r.f("ticketName", ""), r.f("ticketPrice", ""), r.f("ticketQuantity", ""), true);
            return ok(e._id);
        });
        on("POST stripePlan/charge_new", r -> {
            User u = r.me();
            Event e = ev(r.f("group", ""));
            int qty = integer(r.f("numberSelect", "1"), 1), section = integer(r.f("sectionTicket", "0"), -1);
            if (section < 0 || section >= e.tiers.size() || qty < 1) throw fail(400, "No such ticket");
            Tier t = e.tiers.get(section);
            if (t.quantity - s.sold(e, t.name) < qty) throw fail(402, "Sold out");
            List<String> seats = e.seatSelection.equals("true") ? split(r.f("seatIndexArray", ""), ",") : List.of();
            for (String seat : seats) {
                int i = integer(seat, -1);
                if (i < 0 || i >= t.seats.length || t.seats[i].equals("1")) throw fail(402, "The seat is taken");
            }
            long cents;
            try {
                cents = new BigDecimal(r.f("price", "")).longValueExact();
            } catch (Exception x) {
                throw fail(400, "Invalid price");
            }
            String source = r.f("stripeToken", u.defaultSource);
            // 402 here means a seat or the stock is gone (the app reads it so); a refused charge is 403
            if (!billing.charge(u._id, source, cents / 100.0, e.currency)) throw fail(403, "The payment was refused");
            for (String seat : seats) t.seats[integer(seat, 0)] = "1";
            Purchase p = new Purchase();
            p._id = s.id();
            p.uid = u._id;
            p.item = e._id;
            p.title = e.title;
            p.section = t.name;
            p.seats = String.join(",", seats);
            p.qty = qty;
            p.amount = cents;
            p.currency = e.currency;
            p.date = now();
            s.purchases.add(p);
            return m("status", "success", "message", p._id);
        });
        on("GET stripePlan/ticketQrCode/{tid}", r -> {
            String uid = r.me()._id;
            for (Purchase p : s.purchases)
                if (p._id.equals(r.p("tid")) && (p.uid.equals(uid) || s.owner(p).equals(uid))) return qr(p._id);
            throw fail(404, "No such ticket");
        });
        msg("POST stripePlan/checkTicket", r -> {
            String uid = r.me()._id, id = need(r, "ticket");
            Purchase p = s.purchases.stream().filter(x -> !x.circle && x._id.equals(id)).findFirst().orElse(null);
            if (p == null || !s.events.containsKey(p.item)) throw fail(404, "Unknown ticket");
            Event e = s.events.get(p.item);
            if (!e.creator.equals(uid)) throw fail(403, "Only the organizer can check tickets");
            if (p.checkedIn) throw fail(409, "This ticket was already checked in");
            p.checkedIn = true;
            e.signedOn.add(p.uid);
            User b = s.users.get(p.uid);
            return List.of(m("status", "success", "message", p.qty + " x " + p.section, "ticket", p._id, "acid", e._id,
                    "title", e.title, "username", b == null ? "" : b.name(), "quantity", p.qty, "section", p.section, "seats", p.seats));
        });
        on("GET stripePlan/getInvoiceAnalysis/{acid}", r -> {
            Event e = own(r, r.p("acid"));
            List<Object> l = new ArrayList<>();
            // amount_due: the ticket's price in cents (the app multiplies it by the count sold)
            for (Tier t : e.tiers) {
                l.add(m("_id", t.name, "default_currency", e.currency, "amount_due", new BigDecimal(t.price).movePointRight(2).toBigInteger().toString(),
                        "recommendCount", String.valueOf(s.sold(e, t.name))));
            }
            return l;
        });
        on("GET stripePlan/getChargeOthersInvoices", r -> invoices(sales(r.me()._id)));
        on("GET stripePlan/getPayOthersInvoices", r -> {
            String uid = r.me()._id;
            return invoices(s.purchases.stream().filter(p -> p.uid.equals(uid)).collect(Collectors.toList()));
        });
        on("GET stripePlan/getChargeOthersInvoicesByLimit", r -> {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DATE, -6);
            String first = day.format(from.getTime());
            long total = 0;
            Map<String, Long> days = new TreeMap<>();
            for (Purchase p : sales(r.me()._id)) {
                total += p.amount;
                SimpleDateFormat f = new SimpleDateFormat(DATE_FORMATS[0], Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                String d = day.format(f.parse(p.date));
                if (d.compareTo(first) >= 0) days.merge(d, p.amount, Long::sum);
            }
            List<Object> recent = new ArrayList<>();
            days.forEach((d, c) -> recent.add(m("calDate", d + "T00:00:00.000Z", "totalRevenue", c)));
            return m("revData", m("totalRevenue", total), "recentEarnings", recent);
        });
        on("GET stripePlan/getCashout", r -> {
            String uid = r.me()._id;
            List<Object> l = new ArrayList<>();
            for (Payout p : s.payouts)
                if (p.uid.equals(uid)) l.add(m("_id", p._id, "currency", p.currency, "amount", p.amount,
                        "approvestatus", p.approved, "notes", p.notes, "date", p.date));
            return l;
        });
        on("POST stripePlan/applyCashout", r -> cashout(r.me(), r.f("currency"), r.f("amount", ""), r.f("notes", "")));
        on("GET stripePlan/testSub/{planName}/tags/{planTag}", r -> {
            User u = r.me();
            Circle c = circleOf(r.p("planName"));
            if (c == null) c = circleOf(r.p("planTag"));
            if (c == null) throw fail(404, "No such circle");
            if (c.followers.contains(u._id)) return m("status", "success", "message", c._id);
            if (!billing.charge(u._id, u.defaultSource, num(c.price), c.currency)) throw fail(402, "The payment was refused");
            c.followers.add(u._id);
            Purchase p = new Purchase();
            p._id = s.id();
            p.uid = u._id;
            p.item = c._id;
            p.title = c.channelId;
            p.qty = 1;
            p.amount = new BigDecimal(c.price).movePointRight(2).longValue();
            p.currency = c.currency;
            p.date = now();
            p.circle = true;
            s.purchases.add(p);
            return m("status", "success", "message", c._id);
        });
        on("GET stripePlan//CanclePlanFromApp/{planId}", r -> {
            User u = r.me();
            Circle c = circleOf(r.p("planId"));
            if (c == null || !c.followers.remove(u._id)) throw fail(404, "No such subscription");
            return m("status", "success", "message", c._id);
        });
        on("POST stripeCustomer/customer/sources", r -> {
            User u = r.me();
            String src = need(r, "source");
            if (!u.sources.contains(src)) u.sources.add(src);
            if (u.defaultSource.isEmpty()) u.defaultSource = src;
            return customer(u);
        });
        on("POST stripeCustomer/customer/default_source", r -> {
            User u = r.me();
            u.defaultSource = need(r, "source");
            if (!u.sources.contains(u.defaultSource)) u.sources.add(u.defaultSource);
            return customer(u);
        });
        on("GET stripeCustomer/customer", r -> customer(r.me()));
        on("GET stripeCustomer/partnerPartnership", r -> {
            String uid = r.me()._id;
            List<Object> l = new ArrayList<>();
            for (Promo p : s.promos)
                if (p.partner.equals(uid)) l.add(m("_id", p._id, "acid", s.events.containsKey(p.acid) ? s.activity(s.events.get(p.acid)) : null,
                        "postDate", p.date, "partner", p.partner, "numberOrPercentage", p.numberOrPercentage, "digit", p.digit));
            return l;
        });
        // What the organizer's web dashboard sends to invite a promoter (partner: user id or e-mail).
        msg("POST stripeCustomer/partnerPartnership", r -> {
            Event e = own(r, r.f("acid", ""));
            User partner = s.users.containsKey(r.f("partner", "")) ? s.users.get(r.f("partner")) : s.byEmail(r.f("partner", ""));
            if (partner == null) throw fail(404, "No such user");
            String kind = need(r, "numberOrPercentage");
            if (!kind.equals("number") && !kind.equals("percentage")) throw fail(400, "numberOrPercentage is number or percentage");
            Promo p = new Promo();
            p._id = s.id();
            p.acid = e._id;
            p.partner = partner._id;
            p.numberOrPercentage = kind;
            p.digit = need(r, "digit");
            p.date = now();
            s.promos.add(p);
            return ok(p._id);
        });
        on("GET connectStripe/balance/{acct}", r -> {
            User u = r.me();
            if (u.connectAccount.isEmpty() || !u.connectAccount.equals(r.p("acct"))) throw fail(404, "No such account");
            // The balance is the server's own in-memory figure, and no Stripe call is made.
            return m("available", List.of(m("amount", s.balance(u._id), "currency", "cad")), "pending", List.of());
        });
        on("GET Activity/showDetails", r -> {
            User u = r.me();
            List<String[]> rows = new ArrayList<>();
            for (Purchase p : sales(u._id))
                rows.add(new String[]{p.date, "+" + BigDecimal.valueOf(p.amount, 2).toPlainString(), (p.circle ? "Circle: " : "Ticket: ") + p.title});
            for (Payout p : s.payouts) if (p.uid.equals(u._id)) rows.add(new String[]{p.date, "-" + p.amount, "Payout"});
            rows.sort(Comparator.comparing(x -> x[0]));
            return m("amountinAccount", BigDecimal.valueOf(s.balance(u._id), 2).toPlainString(),
                    "date", rows.stream().map(x -> x[0]).toArray(), "credits", rows.stream().map(x -> x[1]).toArray(),
                    "details", rows.stream().map(x -> x[2]).toArray());
        });
        msg("GET Activity/getRankAndroid", r -> {
            long mine = s.balance(r.me()._id);
            return ok(String.valueOf(1 + s.users.keySet().stream().filter(id -> s.balance(id) > mine).count()));
        });
        on("POST Activity/bankWithdraw", r -> cashout(r.me(), "CAD", r.f("credit", ""), r.f("email", "")));

        // ---- circles ----
        // What the circle creation screens send (channelId, des, price, currency; optional cover file).
        msg("POST uploadCircle/createCircle", r -> {
            User u = r.me();
            String name = need(r, "channelId");
            if (circleOf(name) != null) throw fail(409, "This circle name is taken");
            Circle c = new Circle();
            c._id = s.id();
            c.channelId = name;
            c.des = r.f("des", "");
            c.price = r.f("price", "0");
            if (!c.price.matches("[0-9]+(\\.[0-9]+)?")) throw fail(400, "Invalid price");
            c.currency = r.f("currency", "CAD");
            c.creator = u._id;
            c.postDate = now();
            for (Part p : r.files("cover")) c.cover = store(p);
            s.circles.put(c._id, c);
            return ok(c._id);
        });
        on("GET uploadCircle/myfollowingXiaomiquan/{id}",
                r -> circles(s.circles.values().stream().filter(c -> c.followers.contains(r.p("id"))).collect(Collectors.toList())));
        on("GET uploadCircle/myXiaomiquan/{id}",
                r -> circles(s.circles.values().stream().filter(c -> c.creator.equals(r.p("id"))).collect(Collectors.toList())));
        on("GET uploadCircle/RecommendCircles", r -> circles(byFollowers().subList(0, Math.min(PAGE, s.circles.size()))));
        on("GET uploadCircle/getMyChannel", r -> {
            String uid = r.me()._id;
            return circles(s.circles.values().stream().filter(c -> c.creator.equals(uid) && num(c.price) == 0).collect(Collectors.toList()));
        });

        // ---- groups (chat) ----
        msg("GET IM/getToken", r -> ok("rctoken:" + r.me()._id));
        on("POST IM/group/join", r -> join(r, r.f("group", "")));
        on("POST IM/group/createMultipleUser_laterJoined", r -> {
            User u = r.me();
            Event e = ev(r.f("groupid", ""));
            if (!e.members.contains(u._id) && !e.creator.equals(u._id)) throw fail(403, "Only members can invite");
            for (String id : split(r.f("usersId", ""), ",")) if (s.users.containsKey(id) && !e.members.contains(id)) e.members.add(id);
            return m("code", "200", "groupId", e._id);
        });
        on("GET IM/group/returngroupnamefromid/group/{group}", r -> {
            Event e = s.events.get(r.p("group"));
            return e == null ? List.of() : List.of(m("groupId", e._id, "groupName", e.title, "photo", e.cover,
                    "userId", e.creator, "canJoined", free(e) || e.mixPayment));
        });
        on("GET IM/group/user/query/groupAllInfo/{groupid}", r -> {
            r.me();
            Event e = ev(r.p("groupid"));
            boolean[] signOn = new boolean[e.members.size()], paid = new boolean[e.members.size()];
            for (int i = 0; i < signOn.length; i++) {
                signOn[i] = e.signedOn.contains(e.members.get(i));
                paid[i] = e.paid.contains(e.members.get(i)) || s.hasTicket(e.members.get(i), e);
            }
            return m("userinfo", people(e.members), "signOn", signOn, "checkPaymentAlready", paid, "groupPublicInfo", e.groupPublicInfo);
        });
        on("GET IM/group/user/query/group/{group}", r -> {
            Event e = s.events.get(r.p("group"));
            List<Object> users = new ArrayList<>();
            if (e != null) for (String id : e.members) users.add(m("id", id));
            return m("code", e == null ? "404" : "200", "users", users);
        });
        on("GET IM/group/quit/group/{group}", r -> {
            if (!ev(r.p("group")).members.remove(r.me()._id)) throw fail(404, "You are not in this group");
            return m("code", "200");
        });
        on("GET IM/group/quit/group/{group}/kickoutuser/{uid}", r -> {
            Event e = own(r, r.p("group"));
            if (!e.members.remove(r.p("uid"))) throw fail(404, "Not a member");
            e.signedOn.remove(r.p("uid"));
            e.paid.remove(r.p("uid"));
            return m("code", "200");
        });
        on("POST IM/uploadGroupPublicInfo", r -> {
            own(r, r.f("groupid", "")).groupPublicInfo = r.f("groupPublicInfo", "");
            return ok("saved");
        });
        on("POST IM/group/signOnFromAndroid", r -> {
            Event e = own(r, r.f("groupId", ""));
            e.signedOn.clear();
            for (String id : split(r.f("signOnArray", ""), ",")) if (e.members.contains(id)) e.signedOn.add(id);
            return ok(e.signedOn.size());
        });
        on("POST IM/group/confirmPayFromAndroid", r -> {
            Event e = own(r, r.f("groupId", ""));
            e.paid.clear();
            for (String id : split(r.f("BuyArray", ""), ",")) if (e.members.contains(id)) e.paid.add(id);
            return ok(e.paid.size());
        });
        on("POST IM/group/dismissNotPayMembers", r -> {
            Event e = own(r, r.f("groupId", ""));
            int before = e.members.size();
            e.members.removeIf(id -> !id.equals(e.creator) && !e.paid.contains(id) && !s.hasTicket(id, e));
            e.signedOn.retainAll(e.members);
            return ok(before - e.members.size());
        });
        on("GET IM/returnUserGroupRelations", r -> {
            String uid = r.me()._id;
            List<Object> l = new ArrayList<>();
            for (Event e : s.events.values())
                if (e.members.contains(uid)) l.add(m("groupId", e._id, "groupName", e.title, "photo", e.cover, "userId", e.creator));
            return l;
        });
        on("GET IM/qrImgshow/{acid}/title/{title}", r -> qr("http://www.app.example/Activity/" + ev(r.p("acid"))._id));

        // ---- files: the uploads, by the names handed out ----
        on("GET {name}", r -> {
            byte[] data = s.files.get(r.p("name"));
            if (data == null) throw fail(404, "No such file");
            String type = URLConnection.guessContentTypeFromName(r.p("name"));
            return new Raw(200, type == null ? "application/octet-stream" : type, data);
        });
    }
}
