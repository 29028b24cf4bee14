// Stands in for the app's REST backend (which can't be had): the data BackendServer keeps in memory,
// and the JSON shapes of the app's models built from it.
package com.brilevia.caoqing.backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.*;

public final class Store {

    /** The deadline the app reads as "no deadline". */
    public static final String NO_DEADLINE = "2100-10-13T11:13:00.000Z";
    static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy年MM月dd日 HH:mm", "yyyy/MM/dd HH:mm", "MM-dd-yyyy hh:mm", "yyyy-MM-dd"};

    public static final class User {
        public String _id, email, password = "", tempPassword, photo = "", connectAccount = "", defaultSource = "", currency = "CAD";
        public boolean emailVerified, payoutVerified;
        public double lat, lng;
        /** editUserInfo's fields (username, gender, cityToLive, ...), and first_name/gender from Facebook. */
        public final Map<String, String> profile = new LinkedHashMap<>();
        public final List<String> tags = new ArrayList<>(), friends = new ArrayList<>(), requests = new ArrayList<>(),
                blocked = new ArrayList<>(), sources = new ArrayList<>();

        public String name() { return profile.getOrDefault("username", ""); }
    }

    public static final class Tier {
        public String name, price;
        public int quantity;
        public String[] seats;
    }

    public static final class Comment {
        public String _id, uid, content, date;
    }

    public static final class Event {
        public String _id, creator, title = "", content = "", link = "", cover = "", price = "0", currency = "CAD",
                deadTime = NO_DEADLINE, postDate, endsDate = "", serialAllowPost = "", uploadExtraInfo = "", language = "",
                seatSelection = "false", ticketPicture = "", tax = "0", groupPublicInfo = "";
        public double lat, lng;
        public boolean mixPayment, ad;
        public int viewers;
        public final List<String> images = new ArrayList<>(), tags = new ArrayList<>(), likes = new ArrayList<>(),
                members = new ArrayList<>();
        public final List<Tier> tiers = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
        public final Set<String> signedOn = new HashSet<>(), paid = new HashSet<>();
        /** The upload's form fields as sent. */
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String[] questions = {}, types = {};
        public String[][] options = {};
        /** Registration form answers by user id. */
        public final Map<String, Map<String, String>> answers = new LinkedHashMap<>();
        /** Promo codes set on the organizer's web dashboard, with their discount in percent. */
        public final Map<String, String> promoCodes = new LinkedHashMap<>();
        /** An extra fee per order and its title, set on the organizer's web dashboard. */
        public String extraFee = "0", extraFeeTitle = "";
    }

    public static final class Circle {
        public String _id, channelId, des = "", price = "0", cover = "", creator, currency = "CAD", postDate;
        public final List<String> followers = new ArrayList<>();
    }

    public static final class Notice {
        public String _id, to, type, from, acid, content, date, forAddFrd = "";
        public final List<String> fans = new ArrayList<>();
    }

    /** A paid ticket (item = event id) or circle subscription (item = circle id). */
    public static final class Purchase {
        public String _id, uid, item, title, section = "", seats = "", currency, date;
        public int qty;
        public long amount;
        public boolean circle, checkedIn;
    }

    public static final class Payout {
        public String _id, uid, currency, amount, notes, date;
        public boolean approved;
    }

    public static final class Promo {
        public String _id, acid, partner, numberOrPercentage, digit, date;
    }

    public static final class Mail {
        public String to, subject, body;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, Event> events = new LinkedHashMap<>();
    public final Map<String, Circle> circles = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Purchase> purchases = new ArrayList<>();
    public final List<Payout> payouts = new ArrayList<>();
    public final List<Promo> promos = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Mail link tokens: token to {uid, "email" | "payout"}. */
    public final Map<String, String[]> links = new HashMap<>();
    public String version = "1.0", versionNote = "";
    private long seq;

    String id() { return String.format("5a%022x", ++seq); }

    static String now() { return iso(new Date()); }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMATS[0], Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** A date in one of the app's formats as ISO, or the fallback. */
    static String date(String s, String fallback) {
        for (String p : DATE_FORMATS) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            try {
                return iso(f.parse(s.trim()));
            } catch (Exception ignored) {
            }
        }
        return fallback;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static List<String> split(String s, String sep) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String p : s.split(sep)) if (!p.trim().isEmpty()) l.add(p.trim());
        return l;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    User newUser(String email) {
        User u = new User();
        u._id = id();
        u.email = email.trim().toLowerCase(Locale.US);
        users.put(u._id, u);
        return u;
    }

    static int viper(User u) { return u.payoutVerified ? 7 : u.emailVerified ? 5 : 1; }

    static boolean free(Event e) {
        try {
            return new BigDecimal(e.price).signum() == 0;
        } catch (Exception x) {
            return true;
        }
    }

    boolean hasTicket(String uid, Event e) {
        for (Purchase p : purchases) if (!p.circle && p.item.equals(e._id) && p.uid.equals(uid)) return true;
        return false;
    }

    int sold(Event e, String tier) {
        int n = 0;
        for (Purchase p : purchases) if (!p.circle && p.item.equals(e._id) && p.section.equals(tier)) n += p.qty;
        return n;
    }

    String owner(Purchase p) {
        if (p.circle) return circles.containsKey(p.item) ? circles.get(p.item).creator : "";
        return events.containsKey(p.item) ? events.get(p.item).creator : "";
    }

    /** Sales to others minus payouts asked for, in cents. */
    long balance(String uid) {
        long c = 0;
        for (Purchase p : purchases) if (owner(p).equals(uid)) c += p.amount;
        for (Payout p : payouts) if (p.uid.equals(uid)) c -= Math.round(num(p.amount) * 100);
        return c;
    }

    /** Channel ids of the circles the user follows (own=false) or created (own=true). */
    List<String> channels(String uid, boolean own) {
        List<String> l = new ArrayList<>();
        for (Circle c : circles.values()) if (own ? c.creator.equals(uid) : c.followers.contains(uid)) l.add(c.channelId);
        return l;
    }

    void notify(String to, String type, String from, String acid, String content) {
        if (to == null || to.equals(from)) return;
        Notice n = new Notice();
        n._id = id();
        n.to = to;
        n.type = type;
        n.from = from;
        n.acid = acid;
        n.content = content;
        n.date = now();
        if ("addFriends".equals(type)) n.forAddFrd = "false";
        if ("apply".equals(type)) n.fans.add(from);
        notices.add(n);
    }

    void mail(String to, String subject, String body) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        mails.add(m);
    }

    // ---- JSON shapes of the app's models ----

    Map<String, Object> creator(String uid) {
        User u = users.get(uid);
        if (u == null) return m("_id", uid, "username", "", "userPhoto", "", "certificate", false, "viper", 0);
        return m("_id", u._id, "username", u.name(), "userPhoto", u.photo, "certificate", viper(u) >= 7, "viper", viper(u));
    }

    Map<String, Object> user(User u) {
        Map<String, Object> j = new LinkedHashMap<>(u.profile);
        int joined = 0;
        for (Event e : events.values()) if (e.members.contains(u._id) && !u._id.equals(e.creator)) joined++;
        j.putAll(creator(u._id));
        j.putAll(m("description", u.profile.getOrDefault("description", ""), "gender", u.profile.getOrDefault("gender", ""),
                "birthday", u.profile.getOrDefault("birthday", ""), "cityToLive", u.profile.getOrDefault("cityToLive", ""),
                "occupation", u.profile.getOrDefault("occupation", ""), "tags", u.tags, "vipTags", channels(u._id, false),
                "myVipChannel", channels(u._id, true), "acTotalNumberCount", String.valueOf(joined),
                "geo", new String[]{String.valueOf(u.lat), String.valueOf(u.lng)}));
        return j;
    }

    Map<String, Object> activity(Event e) {
        List<String> comments = new ArrayList<>();
        for (Comment c : e.comments) comments.add(c._id);
        return m("_id", e._id, "_creator", creator(e.creator), "title", e.title, "content", e.content, "link", e.link,
                "cover", e.cover, "image", e.images, "price", e.price, "default_currency", e.currency,
                "deadTime", e.deadTime, "DeadTime", e.deadTime, "postDate", e.postDate, "endsDate", e.endsDate,
                "serialAllowPost", e.serialAllowPost, "uploadExtraInfo", e.uploadExtraInfo, "likesUid", e.likes,
                "tags", e.tags, "comments", comments, "viewers", e.viewers, "geo", new double[]{e.lng, e.lat},
                "language", e.language, "mixPayment", e.mixPayment, "seatSelection", e.seatSelection);
    }

    /** The "Created" shape: an event with people (fans) and their names, contacts and photos. */
    Map<String, Object> created(Event e, List<String> fans) {
        List<String> names = new ArrayList<>(), desc = new ArrayList<>(), photos = new ArrayList<>();
        for (String f : fans) {
            User u = users.get(f);
            names.add(u == null ? "" : u.name());
            desc.add(u == null ? "" : u.email);
            photos.add(u == null ? "" : u.photo);
        }
        Map<String, Object> j = activity(e);
        j.putAll(m("fans", fans, "contactFans", desc, "contactFans_name", names, "contactFans_photo", photos));
        return j;
    }

    List<String> guests(Event e) {
        List<String> l = new ArrayList<>(e.members);
        l.remove(e.creator);
        return l;
    }

    Map<String, Object> circle(Circle c) {
        User u = users.get(c.creator);
        return m("_id", c._id, "channelId", c.channelId, "des", c.des, "price", c.price, "cover", c.cover,
                "followers", c.followers, "uid", c.creator, "default_currency", c.currency, "postDate", c.postDate,
                "user", m("_id", c.creator, "username", u == null ? "" : u.name()));
    }

    Map<String, Object> invoice(Purchase p) {
        User u = users.get(p.uid);
        return m("_id", p._id, "ticketId", p._id, "chargeItemId", p.item, "title", p.title, "section", p.section,
                "quantity", String.valueOf(p.qty), "amount_due", String.valueOf(p.amount), "default_currency", p.currency,
                "date", p.date, "username", u == null ? "" : u.name(), "checkedIn", p.checkedIn);
    }
}
