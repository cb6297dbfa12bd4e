/*
 * Stand-in for the app's back end (the real one cannot be had here): a small working HTTP server
 * on this machine, answering each call RestService makes in the shapes the app reads. Its state
 * lives in memory, seeded from stubs/server/seed.json. One-time codes go to an SMS gateway
 * stand-in: the server prints each code it sends, and lastOtp tells it. See stubs/README.md.
 *
 * Start it with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=stubserver.StubServer [-Dstub.port=8080]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";

    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();

    /** A member as the server keeps it; the transient fields are its sign-in state. */
    public static class Member {
        public String id, title = "", first_name = "", last_name = "", gender = "", dob = "", contact = "", email = "";
        public String fb_id = "", third_party_id = "", fb_photo = "", consent_result = "", member_referral = "";
        public double credit;
        public boolean suspended;
        transient String session, device_id = "", api_token, refresh_token;

        /** The member as the app's UserProfile reads it, dob as dd/MM/yyyy. */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title);
            o.addProperty("name", first_name + " " + last_name);
            o.addProperty("first_name", first_name);
            o.addProperty("last_name", last_name);
            o.addProperty("gender", gender);
            o.addProperty("dob", dob);
            o.addProperty("contact", contact);
            o.addProperty("email", email);
            o.addProperty("fb_id", fb_id);
            o.addProperty("third_party_id", third_party_id);
            o.addProperty("fb_photo", fb_photo);
            return o;
        }
    }

    /** A bill that calculate_order priced and confirm_order may pay. */
    static class Bill {
        String memberId;
        double payable, discount;
        JsonObject transaction;
    }

    private final HttpServer http;
    private JsonObject seed;
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> verifiedContacts = new HashSet<>();
    private final Map<String, Bill> bills = new HashMap<>();
    private final Map<String, List<JsonObject>> transactions = new HashMap<>();
    private final List<JsonObject> songDedications = new ArrayList<>();
    private int nextMemberId, nextReference;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        reset();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.getInteger("stub.port", 8080));
        server.start();
        System.out.println("Stand-in back end on " + server.baseUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** Forgets everything said since the start and loads the seed data afresh. */
    public synchronized void reset() throws IOException {
        seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8), JsonObject.class);
        members.clear();
        otps.clear();
        verifiedContacts.clear();
        bills.clear();
        transactions.clear();
        songDedications.clear();
        nextMemberId = seed.get("next_member_id").getAsInt();
        nextReference = 1;
        for (JsonElement m : seed.getAsJsonArray("members")) {
            Member member = gson.fromJson(m, Member.class);
            members.put(member.id, member);
        }
        for (JsonElement t : seed.getAsJsonArray("transactions")) {
            JsonObject transaction = t.getAsJsonObject().deepCopy();
            Calendar when = Calendar.getInstance();
            when.add(Calendar.DAY_OF_MONTH, -transaction.remove("days_ago").getAsInt());
            transaction.addProperty("created_at", timestamp(when.getTime()));
            transactions.computeIfAbsent(transaction.remove("member_id").getAsString(), k -> new ArrayList<>()).add(transaction);
        }
    }

    /** The last one-time code sent to contact, or null. */
    public synchronized String lastOtp(String contact) {
        return otps.get(contact);
    }

    public synchronized Member member(String id) {
        return members.get(id);
    }

    public synchronized List<JsonObject> songDedications() {
        return new ArrayList<>(songDedications);
    }

    /** Issues fresh tokens to member id, as fetch_token does, and returns {api_token, refresh_token}. */
    public synchronized String[] issueTokens(String id, String deviceId) {
        Member member = members.get(id);
        member.device_id = deviceId;
        member.api_token = token();
        member.refresh_token = token();
        return new String[]{member.api_token, member.refresh_token};
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject in = body(exchange);
        JsonElement out;
        try {
            out = answer(path, in, exchange);
        } catch (Refused refused) {
            send(exchange, refused.status, refused.body);
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error("server_error"));
            return;
        }
        if (out == null) {
            send(exchange, 404, error("not_found"));
        } else {
            send(exchange, 200, out);
        }
    }

    private JsonElement answer(String path, JsonObject in, HttpExchange exchange) {
        switch (path) {
            case "/check_contact": return checkContact(in);
            case "/verify_otp": return verifyOtp(in);
            case "/register": return register(in);
            case "/fb_register": return fbRegister(in);
            case "/login": return login(in);
            case "/fb_login": return fbLogin(in);
            case "/fb_update_id": return fbUpdateId(in);
            case "/fetch_token": return fetchToken(in);
            case "/fetch_latest_member_data": return fetchLatestMemberData(in);
            case "/qr_code": return qrCode(in);
            case "/update_profile": return updateProfile(in);
            case "/get_notification": return getNotification(in);
            case "/delete_notification": return deleteNotification(in);
            case "/get_song_dedication_url": return songDedicationUrl(exchange);
            case "/song_dedication": return songDedication(in);
            case "/get_all_data": return getAllData(in);
            case "/calculate_order": return calculateOrder(in);
            case "/confirm_order": return confirmOrder(in);
            case "/past_transaction": return pastTransaction(in);
        }
        if (path.startsWith("/pdpa/")) {
            return seedList("pdpa", path.substring("/pdpa/".length()));
        }
        if (path.startsWith("/mobile_group_restaurants/")) {
            return seedList("restaurants", path.substring("/mobile_group_restaurants/".length()));
        }
        return null;
    }

    // ---------------------------------------------------------------- sign-in

    private JsonObject checkContact(JsonObject in) {
        String contact = text(in, "contact").trim();
        if (contact.isEmpty()) {
            return result("code", 0);
        }
        Member member = memberWith("contact", contact);
        if (member != null && member.suspended) {
            JsonObject r = result("code", 1);
            r.getAsJsonObject("result").addProperty("exist", 2);
            return r;
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(contact, otp);
        System.out.println("SMS to " + contact + ": your one-time code is " + otp);
        JsonObject r = result("code", 1);
        r.getAsJsonObject("result").addProperty("exist", member == null ? 0 : 1);
        return r;
    }

    private JsonObject verifyOtp(JsonObject in) {
        String contact = text(in, "contact").trim();
        String otp = otps.get(contact);
        if (otp == null || !otp.equals(text(in, "otp").trim())) {
            throw new Refused(400, error("invalid_otp"));
        }
        otps.remove(contact);
        verifiedContacts.add(contact);
        JsonObject r = result("code", 1);
        Member member = memberWith("contact", contact);
        if (member != null) {
            member.session = token();
            member.device_id = text(in, "device_id");
            r.getAsJsonObject("result").addProperty("session", member.session);
            r.getAsJsonObject("result").addProperty("member_id", member.id);
        }
        return r;
    }

    private Member newMember(String contact, String deviceId) {
        if (!verifiedContacts.contains(contact) || memberWith("contact", contact) != null) {
            throw new Refused(400, error("contact_not_verified"));
        }
        Member member = new Member();
        member.id = String.valueOf(nextMemberId++);
        member.contact = contact;
        member.device_id = deviceId;
        member.session = token();
        members.put(member.id, member);
        verifiedContacts.remove(contact);
        return member;
    }

    private JsonObject register(JsonObject in) {
        Member member = newMember(text(in, "Contact").trim(), text(in, "device_id"));
        member.title = text(in, "Title");
        member.first_name = text(in, "FirstName");
        member.last_name = text(in, "LastName");
        member.gender = text(in, "Gender");
        member.email = text(in, "Email");
        member.dob = displayDate(text(in, "DOB"));
        member.consent_result = text(in, "consent_result");
        member.member_referral = text(in, "member_referral");
        JsonObject r = result("session", member.session);
        JsonObject response = new JsonObject();
        response.addProperty("member_id", member.id);
        r.getAsJsonObject("result").add("response", response);
        r.getAsJsonObject("result").addProperty("member_data", member.toJson().toString());
        return r;
    }

    private JsonObject fbRegister(JsonObject in) {
        Member member = newMember(text(in, "contact").trim(), text(in, "device_id"));
        member.title = text(in, "title");
        member.first_name = text(in, "first_name");
        member.last_name = text(in, "last_name");
        member.gender = text(in, "gender");
        member.email = text(in, "email");
        member.dob = displayDate(text(in, "dob"));
        member.fb_id = text(in, "fb_id");
        member.third_party_id = text(in, "fb_other_id");
        member.fb_photo = text(in, "fb_photo");
        member.consent_result = text(in, "consent_result");
        member.member_referral = text(in, "member_referral");
        JsonObject r = result("msg", member.session);
        r.getAsJsonObject("result").addProperty("member_data", member.toJson().toString());
        return r;
    }

    private JsonObject login(JsonObject in) {
        Member member = members.get(text(in, "member_id"));
        if (member != null && member.suspended) {
            JsonObject r = result("code", 2);
            r.getAsJsonObject("result").addProperty("msg", "suspended");
            return r;
        }
        JsonObject r = result("code", 1);
        if (member == null || member.session == null || !member.session.equals(text(in, "session_token"))) {
            r.getAsJsonObject("result").addProperty("msg", "login_fail");
            return r;
        }
        member.device_id = text(in, "device_id");
        r.getAsJsonObject("result").addProperty("msg", "login_success");
        r.getAsJsonObject("result").addProperty("member_data", member.toJson().toString());
        return r;
    }

    private JsonObject fbLogin(JsonObject in) {
        String fbId = text(in, "fb_id");
        Member member = fbId.isEmpty() ? null : memberWith("fb_id", fbId);
        if (member == null) {
            JsonObject r = result("code", 0);
            r.getAsJsonObject("result").addProperty("msg", "new_fb_user");
            return r;
        }
        JsonObject r = result("code", member.suspended ? 2 : 1);
        if (!member.suspended) {
            member.session = token();
        }
        r.getAsJsonObject("result").addProperty("msg", member.suspended ? "suspended" : member.session);
        return r;
    }

    private JsonObject fbUpdateId(JsonObject in) {
        Member member = knownMember(text(in, "member_id"));
        member.fb_id = text(in, "fb_id");
        member.third_party_id = text(in, "fb_other_id");
        member.fb_photo = text(in, "fb_photo");
        return result("code", 1);
    }

    /** A member's refresh token is the last one issued, or before any, md5(id + "PASS_KEY_PLACEHOLDER"). */
    private JsonObject fetchToken(JsonObject in) {
        Member member = members.get(text(in, "id"));
        String refresh = text(in, "refresh_token");
        JsonObject r = new JsonObject();
        if (member == null || member.suspended
                || !(refresh.equals(md5(member.id + "PASS_KEY_PLACEHOLDER")) || refresh.equals(member.refresh_token))) {
            r.addProperty("code", "0");
            return r;
        }
        String[] tokens = issueTokens(member.id, member.device_id);
        r.addProperty("code", "1");
        r.addProperty("api_token", tokens[0]);
        r.addProperty("refresh_token", tokens[1]);
        return r;
    }

    /** The member whose api token came with the call; refused when the token is not theirs. */
    private Member signedIn(JsonObject in) {
        Member member = members.get(text(in, "id"));
        if (member == null || member.api_token == null || !member.api_token.equals(text(in, "api_token"))) {
            return null;
        }
        return member;
    }

    private JsonObject fetchLatestMemberData(JsonObject in) {
        Member member = signedIn(in);
        JsonObject r = new JsonObject();
        r.addProperty("code", member == null ? "0" : "1");
        if (member != null) {
            r.add("member_data", member.toJson());
        }
        return r;
    }

    /** The credit and a fresh QR string, for a check of md5(id + device id + refresh token). */
    private JsonObject qrCode(JsonObject in) {
        Member member = signedIn(in);
        if (member == null || !text(in, "check").equals(md5((member.id + member.device_id + member.refresh_token).trim()))) {
            throw new Refused(401, error("invalid_token"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("credit", money(member.credit));
        r.addProperty("qr", "MEMBER:" + member.id + ":" + token());
        return r;
    }

    // ---------------------------------------------------------------- profile and messages

    private JsonObject updateProfile(JsonObject in) {
        Member member = knownMember(text(in, "member_id"));
        if (text(in, "email").isEmpty() || text(in, "contact").isEmpty()) {
            throw new Refused(400, error("email_and_contact_required"));
        }
        member.first_name = text(in, "first_name");
        member.last_name = text(in, "last_name");
        member.gender = text(in, "gender");
        member.dob = displayDate(text(in, "dob"));
        member.contact = text(in, "contact");
        member.email = text(in, "email");
        return result("code", 1);
    }

    private JsonObject getNotification(JsonObject in) {
        JsonArray data = new JsonArray();
        for (JsonElement n : seed.getAsJsonArray("notifications")) {
            if (text(n.getAsJsonObject(), "member_id").equals(text(in, "member_id"))) {
                data.add(n);
            }
        }
        JsonObject r = new JsonObject();
        JsonObject result = new JsonObject();
        result.add("data", data);
        r.add("result", result);
        return r;
    }

    private JsonObject deleteNotification(JsonObject in) {
        for (JsonElement n : seed.getAsJsonArray("notifications")) {
            if (text(n.getAsJsonObject(), "id").equals(text(in, "notification_id"))) {
                n.getAsJsonObject().addProperty("deleted", timestamp(new Date()));
                return result("code", 1);
            }
        }
        throw new Refused(404, error("no_such_notification"));
    }

    private JsonObject songDedicationUrl(HttpExchange exchange) {
        JsonObject url = new JsonObject();
        url.addProperty("url_song", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/song_dedication");
        JsonObject r = new JsonObject();
        r.add(seed.get("song_restaurant_id").getAsString(), url);
        return r;
    }

    private JsonObject songDedication(JsonObject in) {
        if (text(in, "message").trim().isEmpty()) {
            throw new Refused(400, error("message_required"));
        }
        JsonObject dedication = new JsonObject();
        dedication.addProperty("number", text(in, "number"));
        dedication.addProperty("message", text(in, "message"));
        songDedications.add(dedication);
        return result("code", 1);
    }

    // ---------------------------------------------------------------- ordering

    private JsonArray seedList(String name, String key) {
        JsonObject lists = seed.getAsJsonObject(name);
        return lists.has(key) ? lists.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject restaurant(int restaurantId) {
        for (Map.Entry<String, JsonElement> group : seed.getAsJsonObject("restaurants").entrySet()) {
            for (JsonElement r : group.getValue().getAsJsonArray()) {
                if (r.getAsJsonObject().get("restaurant_id").getAsInt() == restaurantId) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject getAllData(JsonObject in) {
        JsonObject r = new JsonObject();
        r.add("categories", seedList("menus", text(in, "restaurantID")));
        return r;
    }

    private static JsonObject orderError(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("message", message);
        return r;
    }

    private static double modifiers(JsonObject item) {
        double sum = 0;
        if (item.has("modifiers")) {
            for (JsonElement m : item.getAsJsonArray("modifiers")) {
                sum += m.getAsJsonObject().get("price").getAsDouble();
            }
        }
        return sum;
    }

    /**
     * Prices the order it is sent: each line is (price + its modifiers) times its quantity, plus its
     * set-course lines priced the same way; service charge and then GST are added on the lines
     * flagged for them, at the seed's rates; each restaurant's own discount comes off its total.
     * The bill is kept under a new reference id for confirm_order.
     */
    private JsonObject calculateOrder(JsonObject in) {
        Member member = members.get(text(in, "member_id"));
        if (member == null) {
            return orderError("Member not found.");
        }
        if (!in.has("orders") || in.getAsJsonArray("orders").size() == 0) {
            return orderError("Your cart is empty.");
        }
        double svcRate = seed.get("service_charge_rate").getAsDouble(), gstRate = seed.get("gst_rate").getAsDouble();
        double subTotal = 0, svcTotal = 0, gstTotal = 0, discountTotal = 0;
        JsonArray trays = new JsonArray(), lines = new JsonArray();
        List<String> names = new ArrayList<>();
        String discountRate = "";
        for (JsonElement o : in.getAsJsonArray("orders")) {
            JsonObject order = o.getAsJsonObject();
            JsonObject restaurant = restaurant(order.get("restaurant_id").getAsInt());
            if (restaurant == null || restaurant.get("enabled").getAsInt() == 0) {
                return orderError("Restaurant is not taking orders.");
            }
            double orderTotal = 0, trayCount = 0;
            for (JsonElement i : order.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                double quantity = item.get("quantity").getAsDouble();
                double unit = item.get("price").getAsDouble() + modifiers(item);
                if (item.has("set_course_items")) {
                    for (JsonElement c : item.getAsJsonArray("set_course_items")) {
                        unit += c.getAsJsonObject().get("price").getAsDouble() + modifiers(c.getAsJsonObject());
                    }
                }
                double amount = round(unit * quantity);
                double svc = item.get("service_charge").getAsInt() == 1 ? round(amount * svcRate) : 0;
                double gst = item.get("tax").getAsInt() == 1 ? round((amount + svc) * gstRate) : 0;
                subTotal += amount;
                svcTotal += svc;
                gstTotal += gst;
                orderTotal += amount + svc + gst;
                trayCount += item.get("tray_count").getAsDouble() * quantity;

                JsonObject line = new JsonObject();
                line.addProperty("quantity", (int) quantity);
                line.addProperty("itemName", item.get("name").getAsString());
                line.addProperty("price", round(unit));
                lines.add(line);
            }
            double amount = restaurant.get("discount_amount").getAsDouble();
            if ("percentage".equals(text(restaurant, "discount_type"))) {
                discountTotal += round(orderTotal * amount / 100);
                discountRate = money(amount) + "%";
            } else {
                discountTotal += Math.min(amount, orderTotal);
            }
            JsonObject tray = new JsonObject();
            tray.addProperty("name", restaurant.get("name").getAsString());
            tray.addProperty("tray_count", String.valueOf((int) Math.ceil(trayCount)));
            trays.add(tray);
            names.add(restaurant.get("name").getAsString());
        }
        double total = round(subTotal + svcTotal + gstTotal);
        double payable = round(Math.max(0, total - discountTotal));

        Bill bill = new Bill();
        bill.memberId = member.id;
        bill.payable = payable;
        bill.discount = discountTotal;
        bill.transaction = new JsonObject();
        bill.transaction.addProperty("is_expense", "1");
        bill.transaction.addProperty("restaurant_name", String.join(", ", names));
        bill.transaction.addProperty("payment_type", "Store Credit");
        JsonObject data = new JsonObject();
        data.add("orders", lines);
        bill.transaction.add("data", data);
        String reference = "REF" + (nextReference++);
        bills.put(reference, bill);

        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("reference_id", reference);
        r.addProperty("sub_total", money(subTotal));
        r.addProperty("gst_total", money(gstTotal));
        r.addProperty("svc_total", money(svcTotal));
        r.addProperty("discount_rate", discountRate);
        r.addProperty("discount_total", money(discountTotal));
        r.addProperty("total", money(total));
        r.addProperty("payable", money(payable));
        r.add("trays", trays);
        return r;
    }

    /** Pays a kept bill from the member's credit and records it among their past transactions. */
    private JsonObject confirmOrder(JsonObject in) {
        Bill bill = bills.get(text(in, "reference_id"));
        if (bill == null) {
            return orderError("Order not found.");
        }
        Member member = members.get(bill.memberId);
        if (member.credit < bill.payable) {
            return orderError("Insufficient credit balance.");
        }
        bills.remove(text(in, "reference_id"));
        member.credit = round(member.credit - bill.payable);

        JsonObject transaction = bill.transaction;
        transaction.addProperty("created_at", timestamp(new Date()));
        JsonObject data = transaction.getAsJsonObject("data");
        data.addProperty("amount_paid", money(bill.payable));
        data.addProperty("discount_amount", money(bill.discount));
        data.addProperty("remain", money(member.credit));
        JsonArray payments = new JsonArray();
        JsonObject payment = new JsonObject();
        payment.addProperty("name", "Store Credit");
        payment.addProperty("amount", money(bill.payable));
        payments.add(payment);
        transaction.add("payment_data", payments);
        transactions.computeIfAbsent(member.id, k -> new ArrayList<>()).add(transaction);

        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("amount", money(bill.payable));
        r.addProperty("balance", money(member.credit));
        return r;
    }

    /** The member's transactions made from date_from to date_to (yyyy-MM-dd, both days included). */
    private JsonArray pastTransaction(JsonObject in) {
        JsonArray list = new JsonArray();
        String from = text(in, "date_from"), to = text(in, "date_to");
        for (JsonObject t : transactions.getOrDefault(text(in, "member_id"), new ArrayList<>())) {
            String day = t.get("created_at").getAsString().substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                list.add(t);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- plumbing

    /** An answer other than 200, with its body. */
    static class Refused extends RuntimeException {
        final int status;
        final JsonObject body;

        Refused(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private Member memberWith(String field, String value) {
        for (Member member : members.values()) {
            if (value.equals("contact".equals(field) ? member.contact : member.fb_id)) {
                return member;
            }
        }
        return null;
    }

    private Member knownMember(String id) {
        Member member = members.get(id);
        if (member == null) {
            throw new Refused(404, error("no_such_member"));
        }
        return member;
    }

    private static JsonObject result(String key, Object value) {
        JsonObject result = new JsonObject();
        if (value instanceof Number) {
            result.addProperty(key, (Number) value);
        } else {
            result.addProperty(key, (String) value);
        }
        JsonObject r = new JsonObject();
        r.add("result", result);
        return r;
    }

    private static JsonObject error(String message) {
        JsonObject r = result("code", 0);
        r.getAsJsonObject("result").addProperty("msg", message);
        return r;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String timestamp(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** A yyyy-MM-dd date as dd/MM/yyyy; a date already in that form, or none, stays as it is. */
    private static String displayDate(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    private static String token() {
        return new BigInteger(128, random).toString(16);
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's JSON body, or its form or query fields as a JSON object of texts. */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && !text.isEmpty()) {
            return gson.fromJson(text, JsonObject.class);
        }
        if (text.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
            text = exchange.getRequestURI().getRawQuery();
        }
        JsonObject fields = new JsonObject();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
