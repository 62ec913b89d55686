/*
 * Stand-in for the app's own backend, which can't be had here. A small HTTP server on this
 * machine's loopback that answers the requests the app's API classes send, from what it has been
 * sent: users and their passwords, sessions, profiles (and the pictures they name, which the app
 * keeps in its files on this machine), check-ins, friendships and premium
 * receipts, problems reported with check-ins, insight reports made from the check-ins of a
 * month, referrals (a sign-up through a user's invite earns that user a month of premium), friend
 * requests and notifications, and the groups and challenges made on its web pages; the places nearby are those its check-ins name. The app
 * settings it hands out come from the data file beside it (stubs/backend/app-settings.json), and
 * the soundscape catalogue with its images and sounds from the folder stubs/backend/soundscapes,
 * the blog's articles from stubs/backend/blog/articles.json, and the foods that barcodes name from
 * stubs/backend/foods.json, with the foods users name.
 */
package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** A request as a route sees it: the path's groups, the JSON body and the signed-in user. */
    static final class Call {
        Matcher path;
        JsonNode body;
        String userId;
        String query;

        String host;

        /** A query parameter. */
        String parameter(String name) {
            Matcher value = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
            if (!value.find()) {
                throw new Failure(400, name + " is missing");
            }
            return value.group(1);
        }

        /** The number of a query parameter. */
        double number(String name) {
            return Double.parseDouble(parameter(name));
        }

        String user() {
            if (userId == null) {
                throw new Failure(401, "Not signed in");
            }
            return userId;
        }
    }

    /** Ends a call with an error status and message. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Route {
        Object handle(Call call);
    }

    static final ObjectMapper JSON = new ObjectMapper();
    static final int REPORTS_PAGE = 10;
    private static BackendServer sInstance;

    private final HttpServer mServer;
    private final List<Object[]> mRoutes = new ArrayList<>();
    private final Map<String, ObjectNode> mUsersByEmail = new ConcurrentHashMap<>();
    private final Map<String, String> mUserIdsByToken = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> mProfiles = new ConcurrentHashMap<>();
    private final Map<String, Map<String, ObjectNode>> mCheckIns = new ConcurrentHashMap<>();
    private final Map<String, Long> mPremiumUntil = new ConcurrentHashMap<>();
    private final java.util.Set<String> mPremiumFromAward = ConcurrentHashMap.newKeySet();
    private final Map<String, List<ObjectNode>> mReferrals = new ConcurrentHashMap<>();
    private final Map<String, Integer> mCredits = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> mFriendRequests = new ConcurrentHashMap<>();
    private final Map<String, List<ObjectNode>> mNotifications = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> mWebItems = new ConcurrentHashMap<>();
    private final List<JsonNode> mFoods = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, java.util.Set<String>> mFriends = new ConcurrentHashMap<>();
    private final Map<String, List<String>> mProblems = new ConcurrentHashMap<>();
    private final Map<String, List<ObjectNode>> mReports = new ConcurrentHashMap<>();
    private final Map<String, String> mReportPages = new ConcurrentHashMap<>();
    private final Map<String, Long> mSubscriptions = new ConcurrentHashMap<>();
    private final ObjectNode mAppSettings;

    private BackendServer(int port) throws IOException {
        mAppSettings = (ObjectNode) JSON.readTree(new java.io.File("stubs/backend/app-settings.json"));
        JSON.readTree(new java.io.File("stubs/backend/foods.json")).forEach(mFoods::add);
        route("POST", "users", this::signUp);
        route("POST", "sessions", this::logIn);
        route("GET", "profile", call -> mProfiles.get(call.user()));
        route("PUT", "profile", call -> saveProfile(call.user(), (ObjectNode) call.body));
        route("PUT", "checkins/([^/]+)", call -> saveCheckIn(call.user(), call.path.group(1), (ObjectNode) call.body));
        route("GET", "checkins", call -> JSON.valueToTree(checkIns(call.user()).values()));
        route("POST", "checkins/([^/]+)/problems", this::reportProblem);
        route("POST", "reports", this::makeReport);
        route("GET", "reports", this::reports);
        route("GET", "reports/([^/]+)", call -> mReportPages.get(call.path.group(1)));
        route("GET", "friends", this::friends);
        route("GET", "foods/barcode/([^/]+)", call -> food("barcode", call.path.group(1)));
        route("GET", "foods/([^/]+)", call -> food("id", call.path.group(1)));
        route("POST", "foods", this::nameFood);
        route("GET", "friend-requests", this::friendRequests);
        route("POST", "friend-requests/([^/]+)", this::decide);
        route("GET", "notifications", call -> newestFirst(mNotifications.getOrDefault(call.user(), java.util.Collections.emptyList())));
        route("GET", "users/([^/]+)", this::publicProfile);
        route("GET", "users/([^/]+)/picture", this::picture);
        route("GET", "groups", call -> list("groups", "Groups", "<a href=\"/groups/pending\">Invitations</a> <a href=\"/groups/new\">New group</a>",
                "function openCreateGroupPopup(){location.href='/groups/new?popup=1'}"));
        route("GET", "groups/pending", call -> page("Group invitations", "No group has invited you."));
        route("GET", "groups/new", call -> page("New group", form("groups", "<input type=\"file\" name=\"photo\" accept=\"image/*\">")));
        route("POST", "(groups|challenges)", this::createWebItem);
        route("GET", "groups/([^/]+)", call -> webItem("groups", call.path.group(1), "<a href=\"/groups\">All groups</a>"));
        route("GET", "challenges", call -> list("challenges", "Challenges", "<div id=\"new\" hidden>" + form("challenges", "") + "</div>",
                "function openNewChallenge(){document.getElementById('new').hidden=false}"));
        route("GET", "challenges/([^/]+)", call -> webItem("challenges", call.path.group(1),
                "<a href=\"/challenges/" + call.path.group(1) + "/invite\">Invite friends</a>"));
        route("GET", "challenges/([^/]+)/invite", call -> mWebItems.getOrDefault("challenges", java.util.Collections.emptyMap())
                .containsKey(call.path.group(1)) ? page("Invite friends", "Pick the friends to challenge.<script>"
                + "function finishInvitingFriends(){location.href='/challenges/" + call.path.group(1) + "'}</script>") : null);
        route("GET", "places", this::places);
        route("GET", "premium", call -> premiumStatus(call.user()));
        route("POST", "premium/receipts", call -> registerReceipt(call.user(), call.body));
        route("GET", "app-settings", call -> withAddresses(mAppSettings.deepCopy(), call.host));
        route("GET", "referrals/credits", call -> JSON.createObjectNode().put("credits", mCredits.getOrDefault(call.user(), 0)));
        route("GET", "referrals/history", call -> JSON.createObjectNode().set("data",
                JSON.valueToTree(mReferrals.getOrDefault(call.user(), java.util.Collections.emptyList()))));
        route("POST", "referrals/redeem", this::redeem);
        route("GET", "soundscapes/soundscapes5.json", this::soundscapes);
        route("GET", "blog/articles", this::articles);
        route("GET", "blog/?", call -> blogPage(null));
        route("GET", "blog/([^/]+)", call -> blogPage(call.path.group(1)));
        route("GET", "soundscapes/(\\w+\\.(?:png|wav))", call -> dataFile("soundscapes", call.path.group(1)));
        route("GET", "workout-plans/schedule", call -> schedule(call.user()));
        route("GET", "workout-plans/state", call -> planState(call.user()));
        route("GET", "workout-plans/workouts", call -> JSON.valueToTree(workouts(program()).values()));
        route("GET", "workout-plans/workouts/([^/]+)", call -> workouts(program()).get(call.path.group(1)));
        route("GET", "workout-plans/workouts/([^/]+)/details", call -> workoutDetails(call.path.group(1), call.host));
        route("GET", "workout_programs/(?:program-backgrounds|media)/([\\w-]+\\.(?:jpg|mp4))", call -> dataFile("workout_programs", call.path.group(1)));
        route("GET", "knowledge-base", call -> page("Knowledge base", "Answers to the questions users ask most."));
        route("GET", "suggestion", call -> page("Make a suggestion", "Tell us what would make the app better."));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    /** Starts the server once per process, on the port of the given address. */
    public static synchronized BackendServer start(String address) throws IOException {
        if (sInstance == null) {
            sInstance = new BackendServer(java.net.URI.create(address).getPort());
        }
        return sInstance;
    }

    /** Stops serving, as a backend that is down; start then serves anew, holding nothing. */
    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "http://127.0.0.1:8089/");
    }

    void route(String method, String pathPattern, Route route) {
        mRoutes.add(new Object[]{method, Pattern.compile(pathPattern), route});
    }

    private Object signUp(Call call) {
        String email = text(call.body, "email");
        String password = text(call.body, "password");
        ObjectNode user = JSON.createObjectNode().put("id", UUID.randomUUID().toString())
                .put("email", email).put("password", password);
        if (mUsersByEmail.putIfAbsent(email.toLowerCase(), user) != null) {
            throw new Failure(409, "E-mail already signed up");
        }
        saveProfile(user.get("id").asText(), JSON.createObjectNode());
        JsonNode subscriptions = program().path("subscriptions");
        if (subscriptions.has(email)) {
            subscribe(user.get("id").asText(), subscriptions.get(email).asInt());
        }
        String referrer = call.body.path("referrer").asText("");
        if (mProfiles.containsKey(referrer)) {
            mCredits.merge(referrer, 1, Integer::sum);
            mReferrals.computeIfAbsent(referrer, id -> new java.util.concurrent.CopyOnWriteArrayList<>())
                    .add(JSON.createObjectNode().put("email", email).put("date", System.currentTimeMillis()));
        }
        return openSession(user);
    }

    /** Each earned credit becomes a month of premium, from the end of any premium the user has. */
    private synchronized Object redeem(Call call) {
        int credits = mCredits.getOrDefault(call.user(), 0);
        if (credits == 0) {
            throw new Failure(400, "No credits to redeem");
        }
        mCredits.put(call.user(), 0);
        long from = Math.max(System.currentTimeMillis(), mPremiumUntil.getOrDefault(call.user(), 0L));
        mPremiumUntil.put(call.user(), from + credits * 30 * 86400000L);
        mPremiumFromAward.add(call.user());
        return premiumStatus(call.user());
    }

    /** The settings with their addresses on this server ("/x") made whole. */
    private static JsonNode withAddresses(JsonNode node, String host) {
        for (Map.Entry<String, JsonNode> field : (Iterable<Map.Entry<String, JsonNode>>) node::fields) {
            if (field.getValue().isTextual() && field.getValue().asText().matches("/[^/].*")) {
                ((ObjectNode) node).put(field.getKey(), "http://" + host + field.getValue().asText());
            }
        }
        for (JsonNode child : node) {
            withAddresses(child, host);
        }
        return node;
    }

    private Object logIn(Call call) {
        ObjectNode user = mUsersByEmail.get(text(call.body, "email").toLowerCase());
        if (user == null || !user.get("password").asText().equals(text(call.body, "password"))) {
            throw new Failure(401, "Wrong e-mail or password");
        }
        return openSession(user);
    }

    private ObjectNode openSession(ObjectNode user) {
        String token = UUID.randomUUID().toString();
        mUserIdsByToken.put(token, user.get("id").asText());
        return JSON.createObjectNode().put("userId", user.get("id").asText()).put("token", token);
    }

    /**
     * The profile keeps what it is sent; its id stays the user's. A new e-mail becomes the user's
     * log-in, unless it is no address or another user's.
     */
    private synchronized ObjectNode saveProfile(String userId, ObjectNode profile) {
        for (ObjectNode user : mUsersByEmail.values()) {
            if (user.get("id").asText().equals(userId)) {
                String email = profile.path("email").asText(user.get("email").asText()).trim();
                if (!email.equalsIgnoreCase(user.get("email").asText())) {
                    if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                        throw new Failure(400, "Not an e-mail address: " + email);
                    } else if (mUsersByEmail.containsKey(email.toLowerCase())) {
                        throw new Failure(409, "E-mail already signed up");
                    }
                    mUsersByEmail.remove(user.get("email").asText().toLowerCase());
                    user.put("email", email);
                    mUsersByEmail.put(email.toLowerCase(), user);
                }
                profile.put("id", userId).put("email", user.get("email").asText());
            }
        }
        mProfiles.put(userId, profile);
        return profile;
    }

    private Map<String, ObjectNode> checkIns(String userId) {
        return mCheckIns.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    /**
     * A check-in keeps the id it was first given; it belongs to the user who sent it. One sent as
     * deleted is dropped.
     */
    private ObjectNode saveCheckIn(String userId, String remoteId, ObjectNode checkIn) {
        ObjectNode stored = checkIns(userId).get(remoteId);
        checkIn.put("id", stored != null ? stored.get("id").asText() : UUID.randomUUID().toString())
                .put("remoteid", remoteId).put("user_id", userId);
        if (checkIn.path("deleted").asBoolean()) {
            checkIns(userId).remove(remoteId);
        } else {
            checkIns(userId).put(remoteId, checkIn);
        }
        return checkIn;
    }

    private Object reportProblem(Call call) {
        String remoteId = call.path.group(1);
        if (!checkIns(call.user()).containsKey(remoteId)) {
            throw new Failure(404, "No such check-in");
        }
        mProblems.computeIfAbsent(remoteId, id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(text(call.body, "reason"));
        return JSON.createObjectNode().put("reason", text(call.body, "reason"));
    }

    /** The problem reasons reported with a check-in. */
    public List<String> problems(String remoteId) {
        return mProblems.getOrDefault(remoteId, java.util.Collections.emptyList());
    }

    /**
     * Makes the report of the user's check-ins of the app's type within the span, for the person
     * and e-mail named: a page with their count and their average duration and value.
     */
    private Object makeReport(Call call) {
        String app = text(call.body, "app");
        String email = text(call.body, "email");
        long from = call.body.path("from").asLong();
        long to = call.body.path("to").asLong();
        int count = 0;
        double duration = 0;
        double value = 0;
        for (ObjectNode checkIn : checkIns(call.user()).values()) {
            long timestamp = checkIn.path("timestamp").asLong();
            if (app.equals(checkIn.path("type").asText()) && timestamp >= from && timestamp < to) {
                count++;
                duration += checkIn.path("duration").asDouble();
                value += checkIn.path("value").asDouble();
            }
        }
        String id = UUID.randomUUID().toString();
        java.time.YearMonth month = java.time.YearMonth.from(java.time.Instant.ofEpochMilli(from / 2 + to / 2).atZone(java.time.ZoneOffset.UTC));
        mReportPages.put(id, page("Insight report " + month + " for " + call.body.path("name").asText("") + " (" + email + ")", count + " check-ins of "
                + app + (count == 0 ? "." : String.format(java.util.Locale.ROOT, ". Average duration: %.0f min. Average value: %.1f.",
                duration / count / 60, value / count))));
        ObjectNode report = JSON.createObjectNode().put("id", id).put("app", app).put("from", from).put("to", to)
                .put("created", System.currentTimeMillis()).put("checkIns", count).put("url", "http://" + call.host + "/reports/" + id);
        mReports.computeIfAbsent(call.user(), user -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(report);
        return java.util.Collections.singletonList(report);
    }

    /** A page of the user's reports of the app made within the span, newest first. */
    private Object reports(Call call) {
        List<ObjectNode> page = new ArrayList<>();
        for (ObjectNode report : mReports.getOrDefault(call.user(), java.util.Collections.emptyList())) {
            long created = report.get("created").asLong();
            if (report.get("app").asText().equals(call.parameter("app")) && created >= call.number("from") && created < call.number("to")) {
                page.add(report);
            }
        }
        page.sort((a, b) -> Long.compare(b.get("created").asLong(), a.get("created").asLong()));
        return page.subList(0, Math.min(page.size(), REPORTS_PAGE));
    }

    /** Makes two users friends, as an accepted friend request would. */
    public void befriend(String userId, String otherUserId) {
        mFriends.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet()).add(otherUserId);
        mFriends.computeIfAbsent(otherUserId, id -> ConcurrentHashMap.newKeySet()).add(userId);
    }

    /** The food with the field's value; 404 when none has it. */
    private JsonNode food(String field, String value) {
        for (JsonNode food : mFoods) {
            if (food.path(field).asText().equals(value)) {
                return food;
            }
        }
        throw new Failure(404, "No food with " + field + " " + value);
    }

    /** A food named for a barcode, kept for the next lookup. */
    private Object nameFood(Call call) {
        ObjectNode food = JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("name", text(call.body, "name"))
                .put("calories", call.body.path("calories").asDouble()).put("barcode", text(call.body, "barcode"));
        mFoods.add(food);
        return food;
    }

    /** How a user is named to others: the profile's name, else the e-mail. */
    private String nameOf(String userId) {
        ObjectNode profile = mProfiles.get(userId);
        return profile.path("name").asText("").isEmpty() ? profile.path("email").asText() : profile.get("name").asText();
    }

    /** A friend request from one user to another, which tells the other; its id. */
    public String requestFriendship(String fromUserId, String toUserId) {
        String id = UUID.randomUUID().toString();
        mFriendRequests.put(id, JSON.createObjectNode().put("id", id).put("from", fromUserId).put("to", toUserId));
        ObjectNode notification = JSON.createObjectNode().put("from", fromUserId).put("timestamp", System.currentTimeMillis())
                .put("url", "com.tellalio.android.sleeptime.paid://friendRequest");
        notification.putArray("tags").add(nameOf(fromUserId));
        notification.putObject("aps").put("alert", nameOf(fromUserId) + " wants to be your friend");
        notify(toUserId, notification);
        return id;
    }

    /** Gives the user a notification. */
    public void notify(String userId, ObjectNode notification) {
        mNotifications.computeIfAbsent(userId, id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(notification);
    }

    private static List<ObjectNode> newestFirst(List<ObjectNode> notifications) {
        List<ObjectNode> sorted = new ArrayList<>(notifications);
        sorted.sort((a, b) -> Long.compare(b.path("timestamp").asLong(), a.path("timestamp").asLong()));
        return sorted;
    }

    /** The requests sent to the user, each by its id and the sender's name. */
    private Object friendRequests(Call call) {
        List<ObjectNode> requests = new ArrayList<>();
        for (ObjectNode request : mFriendRequests.values()) {
            if (request.get("to").asText().equals(call.user())) {
                requests.add(JSON.createObjectNode().put("id", request.get("id").asText()).put("name", nameOf(request.get("from").asText())));
            }
        }
        return requests;
    }

    /** An accepted request makes the two users friends; either answer ends it. */
    private Object decide(Call call) {
        ObjectNode request = mFriendRequests.get(call.path.group(1));
        if (request == null || !request.get("to").asText().equals(call.user())) {
            throw new Failure(404, "No such friend request");
        }
        mFriendRequests.remove(call.path.group(1));
        if ("accepted".equals(text(call.body, "decision"))) {
            befriend(request.get("from").asText(), request.get("to").asText());
        }
        return true;
    }

    /** What others see of a user: the picture at its address here, when there is one. */
    private Object publicProfile(Call call) {
        ObjectNode profile = mProfiles.get(call.path.group(1));
        if (profile == null) {
            return null;
        }
        ObjectNode user = JSON.createObjectNode().put("id", call.path.group(1)).put("name", nameOf(call.path.group(1)))
                .put("about", profile.path("about").asText(""));
        return profile.path("picture").asText("").isEmpty() ? user
                : user.put("picture", "http://" + call.host + "/users/" + call.path.group(1) + "/picture");
    }

    /**
     * The picture that the user's profile names; the app keeps it in its files on this machine, and
     * its address is read as it is.
     */
    private Object picture(Call call) {
        ObjectNode profile = mProfiles.get(call.path.group(1));
        String picture = profile == null ? "" : profile.path("picture").asText("");
        try (InputStream in = java.net.URI.create(picture).toURL().openStream()) {
            return in.readAllBytes();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A list page of the groups or challenges made, with its links and script. */
    private String list(String kind, String title, String links, String script) {
        StringBuilder items = new StringBuilder("<ul>");
        for (Map.Entry<String, String> item : mWebItems.getOrDefault(kind, java.util.Collections.emptyMap()).entrySet()) {
            items.append("<li><a href=\"/").append(kind).append('/').append(item.getKey()).append("\">").append(item.getValue()).append("</a></li>");
        }
        // pull-to-refresh asks the page's reloader; the page tells the app when it has loaded
        return page(title, items + "</ul>" + links + "<script>" + script + ";window.reloader={refreshSoundscapes:"
                + "function(){location.reload()}};window.onload=function(){if(window.NativeBridge)NativeBridge.onLoadingFinished()}</script>");
    }

    private static String form(String kind, String fields) {
        return "<form method=\"post\" action=\"/" + kind + "\"><input name=\"name\">" + fields + "<button>Create</button></form>";
    }

    /** Makes a group or challenge of the form's name and goes on to its page. */
    private Object createWebItem(Call call) {
        String id = UUID.randomUUID().toString();
        mWebItems.computeIfAbsent(call.path.group(1), kind -> new ConcurrentHashMap<>()).put(id, text(call.body, "name"));
        return page("Created", "<script>location.replace('/" + call.path.group(1) + "/" + id + "')</script>");
    }

    private Object webItem(String kind, String id, String links) {
        String name = mWebItems.getOrDefault(kind, java.util.Collections.emptyMap()).get(id);
        return name == null ? null : page(name, links);
    }

    /** The user's friends, each named as the friend requests name the sender. */
    private Object friends(Call call) {
        List<ObjectNode> friends = new ArrayList<>();
        for (String id : mFriends.getOrDefault(call.user(), java.util.Collections.emptySet())) {
            friends.add(JSON.createObjectNode().put("id", id).put("name", nameOf(id)));
        }
        return friends;
    }

    /** The named places of the stored check-ins within a kilometre of the point, nearest first. */
    private Object places(Call call) {
        double latitude = call.number("latitude");
        double longitude = call.number("longitude");
        Map<String, Object[]> nearest = new java.util.TreeMap<>();
        for (Map<String, ObjectNode> userCheckIns : mCheckIns.values()) {
            for (ObjectNode checkIn : userCheckIns.values()) {
                JsonNode place = checkIn.path("place");
                if (!place.hasNonNull("name")) {
                    continue;
                }
                double distance = distance(latitude, longitude, place.path("latitude").asDouble(), place.path("longitude").asDouble());
                Object[] known = nearest.get(place.get("name").asText());
                if (distance <= 1000 && (known == null || (Double) known[0] > distance)) {
                    nearest.put(place.get("name").asText(), new Object[]{distance, place});
                }
            }
        }
        List<Object[]> found = new ArrayList<>(nearest.values());
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        List<JsonNode> places = new ArrayList<>();
        for (Object[] place : found) {
            places.add((JsonNode) place[1]);
        }
        return places;
    }

    /** The distance in metres between two points, on a sphere the size of the earth. */
    private static double distance(double latitude, double longitude, double otherLatitude, double otherLongitude) {
        double dLatitude = Math.toRadians(otherLatitude - latitude);
        double dLongitude = Math.toRadians(otherLongitude - longitude);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(otherLatitude)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The app settings handed out, which a test may change. */
    public ObjectNode appSettings() {
        return mAppSettings;
    }

    private ObjectNode premiumStatus(String userId) {
        Long until = mPremiumUntil.get(userId);
        ObjectNode status = JSON.createObjectNode().put("premium", until != null && until > System.currentTimeMillis())
                .put("fromAward", mPremiumFromAward.contains(userId));
        return until == null ? status : status.put("expirationDate", until);
    }

    /**
     * A receipt counts when the store's purchase data names the product bought and carries a
     * purchase token; it makes the user premium for its duration in days.
     */
    private ObjectNode registerReceipt(String userId, JsonNode receipt) {
        JsonNode purchase;
        try {
            purchase = JSON.readTree(text(receipt, "receipt"));
        } catch (IOException e) {
            throw new Failure(400, "Unreadable receipt");
        }
        long days = receipt.path("duration").asLong();
        if (days <= 0 || !text(receipt, "productId").equals(purchase.path("productId").asText())
                || purchase.path("purchaseToken").asText().isEmpty()) {
            throw new Failure(400, "Invalid receipt");
        }
        long from = Math.max(System.currentTimeMillis(), mPremiumUntil.getOrDefault(userId, 0L));
        mPremiumUntil.put(userId, from + days * 86400000L);
        mPremiumFromAward.remove(userId);
        return premiumStatus(userId);
    }

    /** Subscribes the user to the program, its first day that many days from today. */
    public void subscribe(String userId, int startInDays) {
        mSubscriptions.put(userId, day(startInDays, 0));
    }

    /** Local midnight of the day that many days from the start, or from today with none. */
    private static long day(int days, long start) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(start == 0 ? System.currentTimeMillis() : start);
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        day.add(java.util.Calendar.DAY_OF_YEAR, days);
        return day.getTimeInMillis();
    }

    private static JsonNode program() {
        try {
            return JSON.readTree(dataFile("workout_programs", "program.json"));
        } catch (IOException e) {
            throw new Failure(500, String.valueOf(e));
        }
    }

    private static Map<String, JsonNode> workouts(JsonNode program) {
        Map<String, JsonNode> workouts = new java.util.LinkedHashMap<>();
        for (JsonNode workout : program.get("workouts")) {
            workouts.put(workout.get("uuid").asText(), workout);
        }
        return workouts;
    }

    /** The user's schedule of the program; no answer for a user with none. */
    private Object schedule(String userId) {
        Long start = mSubscriptions.get(userId);
        return start == null ? new byte[0] : JSON.createObjectNode().put("id", "schedule-" + userId)
                .put("program", program().get("name").asText()).put("start", start);
    }

    /**
     * The first workout of the schedule not done before today, with its day in seconds; the last one
     * once all are done.
     */
    private ObjectNode planState(String userId) {
        Long start = mSubscriptions.get(userId);
        if (start == null) {
            throw new Failure(404, "No active schedule");
        }
        java.util.Set<String> done = new java.util.HashSet<>();
        for (ObjectNode checkIn : checkIns(userId).values()) {
            if (checkIn.has("workoutLog") && checkIn.path("timestamp").asLong() < day(0, 0)) {
                done.add(checkIn.get("workoutLog").asText());
            }
        }
        JsonNode schedule = program().get("schedule");
        int i = 0;
        while (i < schedule.size() - 1 && done.contains(schedule.get(i).get("workout").asText() + "_schedule-" + userId)) {
            i++;
        }
        return JSON.createObjectNode().put("workout", schedule.get(i).get("workout").asText())
                .put("nextWorkoutTimestamp", day(schedule.get(i).get("day").asInt(), start) / 1000)
                .put("workoutNumber", i + 1).put("workoutCounts", schedule.size()).put("scheduleId", "schedule-" + userId);
    }

    /** A workout's exercises, their videos named by their address here. */
    private static ObjectNode workoutDetails(String uuid, String host) {
        JsonNode program = program();
        JsonNode workout = workouts(program).get(uuid);
        if (workout == null) {
            return null;
        }
        ObjectNode details = JSON.createObjectNode().put("workoutMet", program.get("met").asDouble())
                .put("workoutDuration", workout.get("workoutDuration").asDouble()).put("workoutCalDefault", workout.get("calories").asDouble());
        com.fasterxml.jackson.databind.node.ArrayNode exercises = details.putArray("workoutExercises");
        for (JsonNode id : workout.get("exercises")) {
            ObjectNode exercise = exercises.addObject();
            exercise.setAll((ObjectNode) program.get("exercises").get(id.asText()));
            exercise.putObject("exerciseVideoJson").put("url", "http://" + host + "/workout_programs/media/" + id.asText() + ".mp4");
        }
        return details;
    }

    /** The soundscape catalogue, its images named by their address here. */
    private Object soundscapes(Call call) {
        try {
            JsonNode catalogue = JSON.readTree(dataFile("soundscapes", "soundscapes5.json"));
            for (JsonNode soundscape : catalogue.path("data").path("soundscapesList")) {
                ((ObjectNode) soundscape).put("image", "http://" + call.host + "/soundscapes/" + soundscape.path("image").asText());
            }
            return catalogue;
        } catch (IOException e) {
            throw new Failure(500, String.valueOf(e));
        }
    }

    /** The newest articles of the tag, their pictures and pages named by their address here. */
    private Object articles(Call call) {
        List<ObjectNode> pages = new ArrayList<>();
        for (JsonNode article : blogArticles()) {
            boolean tagged = false;
            for (JsonNode tag : article.get("tags")) {
                tagged |= tag.asText().equals(java.net.URLDecoder.decode(call.parameter("tag"), java.nio.charset.StandardCharsets.UTF_8));
            }
            if (tagged && pages.size() < call.number("limit")) {
                ObjectNode page = JSON.createObjectNode().put("title", article.get("title").asText())
                        .put("thumbnailImage", "http://" + call.host + "/soundscapes/" + article.get("image").asText());
                page.putArray("permalinks").add("blog/" + article.get("slug").asText());
                pages.add(page);
            }
        }
        return JSON.createObjectNode().set("pages", JSON.valueToTree(pages));
    }

    /** An article's page, or with none the list of all. */
    private static String blogPage(String slug) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonNode article : blogArticles()) {
            if (article.get("slug").asText().equals(slug)) {
                return page(article.get("title").asText(), article.get("text").asText());
            }
            list.append("<li><a href=\"/blog/").append(article.get("slug").asText()).append("\">")
                    .append(article.get("title").asText()).append("</a></li>");
        }
        return slug == null ? page("Blog", list + "</ul>") : null;
    }

    private static JsonNode blogArticles() {
        try {
            return JSON.readTree(new java.io.File("stubs/backend/blog/articles.json")).get("articles");
        } catch (IOException e) {
            throw new Failure(500, String.valueOf(e));
        }
    }

    /** A file of the stand-in's data folder. */
    private static byte[] dataFile(String folder, String name) {
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend", folder, name));
        } catch (IOException e) {
            throw new Failure(404, "No such file: " + name);
        }
    }

    /** A plain web page of the app's home. */
    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p></body></html>";
    }

    /** A form's fields. */
    private static ObjectNode form(byte[] body) throws IOException {
        ObjectNode fields = JSON.createObjectNode();
        for (String field : new String(body, java.nio.charset.StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            fields.put(java.net.URLDecoder.decode(pair[0], "UTF-8"), pair.length < 2 ? "" : java.net.URLDecoder.decode(pair[1], "UTF-8"));
        }
        return fields;
    }

    static String text(JsonNode body, String field) {
        String value = body == null || !body.hasNonNull(field) ? "" : body.get(field).asText().trim();
        if (value.isEmpty()) {
            throw new Failure(400, field + " is missing");
        }
        return value;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
            if (answer == null) {
                status = 404;
                answer = JSON.createObjectNode().put("error", "Not found");
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = JSON.createObjectNode().put("error", failure.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = JSON.createObjectNode().put("error", String.valueOf(e));
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer instanceof String
                ? ((String) answer).getBytes(java.nio.charset.StandardCharsets.UTF_8) : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream"
                : answer instanceof String ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        for (Object[] route : mRoutes) {
            Matcher matcher = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(exchange.getRequestMethod()) && matcher.matches()) {
                Call call = new Call();
                call.path = matcher;
                call.query = exchange.getRequestURI().getRawQuery();
                call.host = exchange.getRequestHeaders().getFirst("Host");
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] body = in.readAllBytes();
                    String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                    call.body = body.length == 0 ? null : type.startsWith("application/x-www-form-urlencoded") ? form(body) : JSON.readTree(body);
                }
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization != null && authorization.startsWith("Bearer ")) {
                    call.userId = mUserIdsByToken.get(authorization.substring(7));
                }
                return ((Route) route[2]).handle(call);
            }
        }
        throw new Failure(404, "No such request: " + exchange.getRequestMethod() + " " + path);
    }
}
