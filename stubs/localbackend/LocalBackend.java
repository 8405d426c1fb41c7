// Replacement of the app's backend (its Firebase callable functions, which cannot be had here). It
// keeps its own state in memory: accounts and their sign-in tokens, profiles, push tokens,
// conversations and messages, coin balances, subscriptions, support messages and ratings, and it
// answers each callable in the shape the client reads. Its welcome settings come from
// welcome_settings.json beside this file. It also starts a loopback HTTP server (FeedServer) for the
// feed of simulated users, the message templates, their photos and videos and the files put into
// storage.
// The store is not reachable from here, so purchases count as unpaid unless a test marks one paid.
package localbackend;

import android.content.Context;

import com.dravatix.lovebird.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.firebase.functions.FirebaseFunctionsException;

public class LocalBackend {
    /** Error codes the client reads from an error's "api_error_code" (ApiError). */
    static final int SUBSCRIPTION_FAILED = 0, INVALID_CONVERSATION = 14, INAPP_PURCHASE_INVALID_PRODUCT = 15,
            INAPP_PURCHASE_INVALID_TOKEN = 16, INSUFFICIENT_COINS = 23;
    static final int MESSAGE_PRICE = 10;

    private static LocalBackend instance;

    private final FeedServer server;
    private final Map<String, Object> settings;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Map<String, Object>> profiles = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final Map<String, Integer> messagesSent = new HashMap<>();
    private final Map<String, Map<String, Object>> subscriptions = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> conversations = new HashMap<>();
    private final Map<String, Long> lastRead = new HashMap<>();
    private final List<Map<String, Object>> supportMessages = new ArrayList<>();
    private final Set<String> ratings = new HashSet<>();
    private final Set<String> paidPurchases = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The app's own login clip, which the feed's video items play. */
    final byte[] loginVideo;

    public static class BackendError extends Exception {
        public final FirebaseFunctionsException.Code code;
        public final Map<String, Object> details = new HashMap<>();

        BackendError(String message, int apiErrorCode) {
            super(message);
            code = FirebaseFunctionsException.Code.FAILED_PRECONDITION;
            details.put("message_tr", message);
            details.put("api_error_code", apiErrorCode);
        }
    }

    public static synchronized LocalBackend getInstance(Context context) {
        if (instance == null)
            instance = new LocalBackend(context);
        return instance;
    }

    private LocalBackend(Context context) {
        try (InputStream video = context.getResources().openRawResource(R.raw.login)) {
            loginVideo = read(video);
            settings = toMap(new JSONObject(resource("welcome_settings.json")));
            server = new FeedServer(this);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the backend replacement cannot start", e);
        }
    }

    static String resource(String name) throws IOException {
        return new String(resourceBytes(name), StandardCharsets.UTF_8);
    }

    static byte[] resourceBytes(String name) throws IOException {
        try (InputStream in = LocalBackend.class.getResourceAsStream(name)) {
            if (in == null)
                throw new IOException("missing " + name);
            return read(in);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The loopback address of the backend's HTTP server, for example http://127.0.0.1:41234. */
    public String getServerUrl() {
        return server.url();
    }

    public synchronized String uidForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized void storeFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    synchronized byte[] getFile(String path) {
        return files.get(path);
    }

    /** Marks a store purchase token as paid, as the store would confirm it. Only tests call this. */
    public synchronized void markPurchasePaid(String purchaseToken) {
        paidPurchases.add(purchaseToken);
    }

    /** Runs the callable named function for the signed-in user uid (null when nobody is signed in). */
    @SuppressWarnings("unchecked")
    public synchronized Object call(String function, String uid, Object request) throws BackendError {
        Map<String, Object> data = request instanceof Map ? (Map<String, Object>) request : new HashMap<String, Object>();
        if (function.equals("customAuthAndroid"))
            return customAuth(uid, data);
        if (function.equals("getWelcomeSettings"))
            return welcomeSettings(uid);
        if (uid == null)
            throw new BackendError("unauthenticated", 2);
        switch (function) {
            case "userEntry":
            case "recordAdjustAttributionData":
                return new HashMap<String, Object>();
            case "updateSelfUser":
                return updateSelfUser(uid, data);
            case "updatePushToken":
                pushTokens.put(uid, (String) data.get("token"));
                return new HashMap<String, Object>();
            case "gaveRating":
                ratings.add(uid);
                return new HashMap<String, Object>();
            case "supportMessage":
                Map<String, Object> support = new HashMap<>();
                support.put("uid", uid);
                support.put("message", data.get("message"));
                supportMessages.add(support);
                return new HashMap<String, Object>();
            case "sendMessage":
                return sendMessage(uid, data);
            case "getConversationStatuses":
                return conversationStatuses(uid, (String) data.get("update"));
            case "getConversationMessages":
                return conversationMessages(uid, (String) data.get("receiver_id"), (String) data.get("update"));
            case "checkMessageReply":
                return checkMessageReply(uid, (String) data.get("receiver_id"), (String) data.get("message_id"));
            case "consumeInappPurchaseAndroid":
                return consumePurchase(uid, data);
            case "updateSubscription":
                return updateSubscription(uid, data);
            default:
                throw new BackendError("unknown function " + function, 5);
        }
    }

    private Map<String, Object> customAuth(String uid, Map<String, Object> data) {
        Map<String, Object> result = new HashMap<>();
        if (uid != null && profiles.containsKey(uid)) {
            result.put("logged_in", true);
            return result;
        }
        Object params = data.get("client_params");
        Object androidId = params instanceof Map ? ((Map<?, ?>) params).get("android_id") : null;
        String device = androidId != null ? androidId.toString() : UUID.randomUUID().toString();
        String account = devices.get(device);
        result.put("existed", account != null);
        if (account == null) {
            account = UUID.randomUUID().toString().replace("-", "");
            devices.put(device, account);
            Map<String, Object> profile = new HashMap<>();
            profile.put("id", account);
            profiles.put(account, profile);
            coins.put(account, ((Number) settings.get("starting_coins")).intValue());
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        result.put("token", token);
        return result;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> welcomeSettings(String uid) {
        Map<String, Object> result = deepCopy(settings);
        result.remove("starting_coins");
        Map<String, Object> harem = (Map<String, Object>) result.get("harem");
        harem.put("sample_feed_urls", listOf(getServerUrl() + "/feed.json"));
        harem.put("sample_message_urls", listOf(getServerUrl() + "/messages.json"));
        ((Map<String, Object>) result.get("URLs")).put("storage", getServerUrl() + "/storage/");
        result.put("coin_info", coinInfo(uid));
        result.put("subscription_active", subscriptionActive(uid));
        return result;
    }

    private Map<String, Object> updateSelfUser(String uid, Map<String, Object> data) throws BackendError {
        Map<String, Object> profile;
        try {
            profile = toMap(new JSONObject((String) data.get("userProfile")));
        } catch (JSONException | ClassCastException | NullPointerException e) {
            throw new BackendError("invalid profile", 5);
        }
        profile.put("id", uid);
        profiles.put(uid, profile);
        Map<String, Object> result = new HashMap<>();
        result.put("userProfile", deepCopy(profile));
        result.put("allowed_message_types", deepCopy((Map<String, Object>) settings.get("harem")).get("allowed_message_types"));
        return result;
    }

    private boolean subscriptionActive(String uid) {
        Map<String, Object> subscription = subscriptions.get(uid);
        return subscription != null && ((Long) subscription.get("expires_date")) > System.currentTimeMillis();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> coinInfo(String uid) {
        Map<String, Object> info = new HashMap<>();
        info.put("coins", coins.containsKey(uid) ? coins.get(uid) : 0);
        info.put("products", deepCopy(settings).get("coin_products"));
        return info;
    }

    static String conversationId(String uid, String other) {
        return uid.compareTo(other) < 0 ? uid + "_" + other : other + "_" + uid;
    }

    private List<Map<String, Object>> conversation(String uid, String other) {
        String id = conversationId(uid, other);
        List<Map<String, Object>> messages = conversations.get(id);
        if (messages == null) {
            messages = new ArrayList<>();
            conversations.put(id, messages);
        }
        return messages;
    }

    private Map<String, Object> addMessage(String from, String to, String text, String devPayload) {
        List<Map<String, Object>> messages = conversation(from, to);
        long now = System.currentTimeMillis();
        if (!messages.isEmpty())
            now = Math.max(now, (Long) messages.get(messages.size() - 1).get("timestamp") + 1);
        Map<String, Object> message = new HashMap<>();
        message.put("id", UUID.randomUUID().toString());
        message.put("dev_payload", devPayload);
        message.put("timestamp", now);
        message.put("sender", from);
        message.put("type", 1);
        Map<String, Object> content = new HashMap<>();
        content.put("text", text);
        message.put("data", content);
        messages.add(message);
        return message;
    }

    /** A message as the user uid sees it: owner 1 when uid wrote it, 2 when the other user did. */
    @SuppressWarnings("unchecked")
    private HashMap<String, Object> view(Map<String, Object> message, String uid) {
        HashMap<String, Object> copy = (HashMap<String, Object>) deepCopy(message);
        copy.put("owner", uid.equals(copy.remove("sender")) ? 1 : 2);
        return copy;
    }

    private Map<String, Object> sendMessage(String uid, Map<String, Object> data) throws BackendError {
        String receiver = (String) data.get("receiver_id");
        String text = (String) data.get("message");
        if (receiver == null || receiver.equals(uid) || text == null || text.trim().isEmpty())
            throw new BackendError("invalid_conversation", INVALID_CONVERSATION);
        int sent = messagesSent.containsKey(uid) ? messagesSent.get(uid) : 0;
        Map<?, ?> allowance = (Map<?, ?>) ((Map<?, ?>) settings.get("allowance")).get("message");
        int free = ((Number) allowance.get("free_allowance")).intValue();
        if (!subscriptionActive(uid) && sent >= free) {
            int balance = coins.containsKey(uid) ? coins.get(uid) : 0;
            if (balance < MESSAGE_PRICE)
                throw new BackendError("insufficient_coin_error", INSUFFICIENT_COINS);
            coins.put(uid, balance - MESSAGE_PRICE);
        }
        messagesSent.put(uid, sent + 1);
        Map<String, Object> message = addMessage(uid, receiver, text, (String) data.get("dev_payload"));
        lastRead.put(uid + "/" + conversationId(uid, receiver), (Long) message.get("timestamp"));
        Map<String, Object> result = new HashMap<>();
        result.put("message_id", message.get("id"));
        result.put("conversation_id", conversationId(uid, receiver));
        result.put("timestamp", message.get("timestamp"));
        result.put("coin_info", coinInfo(uid));
        return result;
    }

    private static long cursor(String update) {
        try {
            return update == null ? 0 : Long.parseLong(update);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> conversationStatuses(String uid, String update) {
        long since = cursor(update);
        long newest = since;
        ArrayList<Object> statuses = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : conversations.entrySet()) {
            String[] members = entry.getKey().split("_");
            if (entry.getValue().isEmpty() || (!members[0].equals(uid) && !members[1].equals(uid)))
                continue;
            Map<String, Object> last = entry.getValue().get(entry.getValue().size() - 1);
            long at = (Long) last.get("timestamp");
            newest = Math.max(newest, at);
            if (at <= since)
                continue;
            Long read = lastRead.get(uid + "/" + entry.getKey());
            HashMap<String, Object> status = new HashMap<>();
            status.put("uid", members[0].equals(uid) ? members[1] : members[0]);
            status.put("is_seen", uid.equals(last.get("sender")) || (read != null && read >= at));
            status.put("last_message_text", ((Map<?, ?>) last.get("data")).get("text"));
            status.put("last_message_id", last.get("id"));
            status.put("timestamp", at);
            status.put("conversation_id", entry.getKey());
            statuses.add(status);
        }
        Map<String, Object> meta = new HashMap<>();
        meta.put("update", String.valueOf(newest));
        Map<String, Object> result = new HashMap<>();
        result.put("conversations", statuses);
        result.put("meta", meta);
        return result;
    }

    private Map<String, Object> conversationMessages(String uid, String other, String update) throws BackendError {
        if (other == null)
            throw new BackendError("invalid_conversation", INVALID_CONVERSATION);
        long since = cursor(update);
        long newest = since;
        ArrayList<Object> messages = new ArrayList<>();
        for (Map<String, Object> message : conversation(uid, other)) {
            long at = (Long) message.get("timestamp");
            newest = Math.max(newest, at);
            if (at > since)
                messages.add(view(message, uid));
        }
        Collections.reverse(messages);
        lastRead.put(uid + "/" + conversationId(uid, other), newest);
        Map<String, Object> meta = new HashMap<>();
        meta.put("update", String.valueOf(newest));
        Map<String, Object> result = new HashMap<>();
        result.put("messages", messages);
        result.put("meta", meta);
        return result;
    }

    /**
     * The simulated user answers the user's message once, with a message template of the kind
     * the feed gives its reply, unless it has already written after that message.
     */
    private Map<String, Object> checkMessageReply(String uid, String other, String messageId) throws BackendError {
        Map<String, Object> result = new HashMap<>();
        result.put("retry", false);
        List<Map<String, Object>> messages = other == null ? null : conversations.get(conversationId(uid, other));
        int index = -1;
        for (int i = 0; messages != null && i < messages.size(); i++)
            if (messages.get(i).get("id").equals(messageId) || messageId.equals(messages.get(i).get("dev_payload")))
                index = i;
        boolean answered = false;
        for (int i = index + 1; index >= 0 && i < messages.size(); i++)
            answered |= other.equals(messages.get(i).get("sender"));
        if (index < 0 || answered) {
            result.put("success", false);
            return result;
        }
        addMessage(other, uid, replyText(uid, other), null);
        result.put("success", true);
        return result;
    }

    private String replyText(String uid, String other) throws BackendError {
        try {
            JSONArray templates = new JSONObject(resource("messages.json")).getJSONArray("messages");
            List<String> replies = new ArrayList<>();
            for (int i = 0; i < templates.length(); i++)
                if ("reply".equals(templates.getJSONObject(i).getString("_t")))
                    replies.add(templates.getJSONObject(i).getString("text"));
            String name = profiles.containsKey(uid) && profiles.get(uid).get("name") != null ? (String) profiles.get(uid).get("name") : "";
            String reply = replies.get(conversation(uid, other).size() % replies.size());
            return reply.replace("{uname}", name).replace("{hname}", feedName(other));
        } catch (IOException | JSONException e) {
            throw new BackendError("unknown", 5);
        }
    }

    private String feedName(String id) throws IOException, JSONException {
        JSONArray users = new JSONObject(resource("feed.json")).getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (id.equals(users.getJSONObject(i).getString("id")))
                return users.getJSONObject(i).optString("name");
        return "";
    }

    private Map<String, Object> consumePurchase(String uid, Map<String, Object> data) throws BackendError {
        String sku = (String) data.get("product_sku");
        Object products = settings.get("coin_products");
        Number amount = null;
        for (Object product : (List<?>) products)
            if (((Map<?, ?>) product).get("sku").equals(sku))
                amount = (Number) ((Map<?, ?>) product).get("coins");
        if (amount == null)
            throw new BackendError("failed_purchased_coins", INAPP_PURCHASE_INVALID_PRODUCT);
        String token = (String) data.get("token");
        if (token == null || !paidPurchases.remove(token))
            throw new BackendError("failed_purchased_coins", INAPP_PURCHASE_INVALID_TOKEN);
        coins.put(uid, (coins.containsKey(uid) ? coins.get(uid) : 0) + amount.intValue());
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("coin_info", coinInfo(uid));
        return result;
    }

    private Map<String, Object> updateSubscription(String uid, Map<String, Object> data) throws BackendError {
        String token = (String) data.get("token");
        if (token == null || !paidPurchases.remove(token))
            throw new BackendError("subscription_failed", SUBSCRIPTION_FAILED);
        long now = System.currentTimeMillis();
        Map<String, Object> subscription = new HashMap<>();
        subscription.put("product_sku", data.get("sub_id"));
        subscription.put("purchase_date", now);
        subscription.put("expires_date", now + 30L * 24 * 3600 * 1000);
        subscription.put("is_active", true);
        subscription.put("will_renew", true);
        subscription.put("is_trial", false);
        subscriptions.put(uid, subscription);
        Map<String, Object> result = deepCopy(subscription);
        result.put("coin_info", coinInfo(uid));
        return result;
    }

    private static ArrayList<Object> listOf(Object value) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    /** Copies a JSON-shaped value, so the client never holds the backend's own maps. */
    @SuppressWarnings("unchecked")
    static <T> T deepCopy(T value) {
        if (value instanceof Map) {
            HashMap<String, Object> copy = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
                copy.put(entry.getKey(), deepCopy(entry.getValue()));
            return (T) copy;
        }
        if (value instanceof List) {
            ArrayList<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value)
                copy.add(deepCopy(item));
            return (T) copy;
        }
        return value;
    }

    /** JSON as the callable client decodes it: HashMap, ArrayList, Integer or Long, Boolean, String. */
    static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++)
                list.add(toValue(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
