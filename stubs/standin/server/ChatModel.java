package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The chat model stand-in: a small rule-based tutor that answers from the request's messages, and
 * the stream format the app's ArkChatClient reads.
 */
final class ChatModel {

    /** The key com.lorvevia.ergedd.util.AesCrypto decrypts with (AES/ECB, PKCS#7 = PKCS#5 here). */
    static final String AES_KEY = "YOUR_AES_KEY_PLACEHOLDER_32BYTES";

    private final Store store;
    private final JsonObject chat;

    ChatModel(Store store) {
        this.store = store;
        this.chat = store.cat.getAsJsonObject("chat");
    }

    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply to a chat request (an OpenAI-style {model, messages[{role, content}]}). */
    String reply(JsonObject request) {
        List<String> system = new ArrayList<>();
        List<String[]> turns = new ArrayList<>();
        JsonArray messages = request.has("messages") ? request.getAsJsonArray("messages") : new JsonArray();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            String role = Store.str(m, "role");
            String content = Store.str(m, "content");
            if ("system".equals(role)) system.add(content);
            else turns.add(new String[]{role, content});
        }
        JsonObject prompts = chat.getAsJsonObject("prompts");
        String lastUser = "";
        int userTurns = 0;
        for (String[] t : turns) {
            if ("user".equals(t[0])) {
                lastUser = t[1];
                userTurns++;
            }
        }
        if (system.contains(Store.str(prompts, "translation"))) return translate(lastUser);
        if (system.contains(Store.str(prompts, "tips")) || system.contains(Store.str(prompts, "amended"))) {
            return polish(lastUser);
        }
        if (system.contains(Store.str(prompts, "change_topic"))) {
            JsonArray topics = chat.getAsJsonArray("topics");
            String topic = topics.get(Math.floorMod((lastUser + system).hashCode(), topics.size())).getAsString();
            return "Let's talk about " + topic + "! What do you know about " + topic + "?";
        }
        for (JsonObject avatar : store.avatars.values()) {
            if (lastUser.equals(Store.str(avatar, "welcome_rule"))) return Store.str(avatar, "welcome_message");
            if (lastUser.equals(Store.str(avatar, "end_rule"))) {
                int spoken = 0;
                for (String[] t : turns) if ("user".equals(t[0]) && !t[1].equals(lastUser)) spoken++;
                return spoken > 0
                        ? "You did great today! You spoke " + spoken + (spoken == 1 ? " time" : " times") + ". Goodbye!"
                        : "Thank you for coming. Goodbye!";
            }
        }
        if (turns.isEmpty()) {
            String scene = system.isEmpty() ? "" : system.get(system.size() - 1);
            String first = scene.split("[.!?]")[0].trim();
            return first.isEmpty() ? "Hello! What would you like to talk about?" : first + ". Are you ready? Let's start!";
        }
        return answer(lastUser, userTurns);
    }

    private String answer(String said, int turn) {
        String clean = said.trim();
        String lower = clean.toLowerCase(Locale.ROOT);
        JsonObject followUps = chat.getAsJsonObject("follow_ups");
        String followUp = null;
        String[] words = lower.split("[^a-z']+");
        for (int i = words.length - 1; i >= 0 && followUp == null; i--) {
            if (followUps.has(words[i])) followUp = followUps.get(words[i]).getAsString();
        }
        if (followUp == null) {
            JsonArray questions = chat.getAsJsonArray("questions");
            followUp = questions.get(Math.floorMod(turn + clean.length(), questions.size())).getAsString();
        }
        if (clean.isEmpty()) return "I didn't hear you. Can you say it again? " + followUp;
        String polished = polish(clean);
        String echo = polished.equals(clean) ? "You said: \"" + clean + "\". " : "You can say: \"" + polished + "\". ";
        return echo + followUp;
    }

    /** Capital first letter, "I" alone capitalised, single spaces, end punctuation. */
    static String polish(String text) {
        String t = text.trim().replaceAll("\\s+", " ");
        if (t.isEmpty()) return t;
        t = t.replaceAll("(?<![A-Za-z])i(?![A-Za-z])", "I");
        t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
        if (!t.matches(".*[.!?]$")) t = t + (t.toLowerCase(Locale.ROOT).matches("^(what|where|who|when|why|how|do|does|is|are|can)\\b.*") ? "?" : ".");
        return t;
    }

    /** Word-by-word gloss from the catalogue's dictionary; unknown words stay as they are. */
    private String translate(String text) {
        JsonObject dict = store.cat.getAsJsonObject("dictionary");
        StringBuilder sb = new StringBuilder();
        for (String word : text.split("\\s+")) {
            String key = word.toLowerCase(Locale.ROOT).replaceAll("[^a-z']", "");
            String gloss = word;
            if (dict.has(key)) {
                String meaning = dict.getAsJsonArray(key).get(1).getAsString();
                gloss = meaning.replaceFirst("^[a-z]+\\.\\s*", "").split("[；;（(]")[0];
            }
            sb.append(gloss);
        }
        return sb.toString();
    }

    /** The reply as the stream ArkChatClient reads: "data: {chunk}" lines, then "data: [DONE]". */
    static String stream(String reply, String model, String id) {
        StringBuilder sb = new StringBuilder();
        long created = System.currentTimeMillis() / 1000;
        String[] pieces = reply.split("(?<= )");
        for (String piece : pieces) {
            sb.append("data: ").append(chunk(id, model, created, piece, null)).append("\n\n");
        }
        sb.append("data: ").append(chunk(id, model, created, null, "stop")).append("\n\n");
        sb.append("data: [DONE]\n\n");
        return sb.toString();
    }

    /**
     * Every content chunk repeats role "assistant", and no chunk carries finish_reason except the
     * last. An OpenAI-style stream sends the role only in the first delta and gives finish_reason
     * as null in each earlier chunk.
     */
    private static String chunk(String id, String model, long created, String content, String finish) {
        JsonObject delta = new JsonObject();
        if (content != null) {
            delta.addProperty("role", "assistant");
            delta.addProperty("content", content);
        }
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("delta", delta);
        if (finish != null) choice.addProperty("finish_reason", finish);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("object", "chat.completion.chunk");
        o.addProperty("created", created);
        o.addProperty("model", model);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        o.add("choices", choices);
        return StandinServer.GSON.toJson(o);
    }

    /** The non-streamed form, for a request with stream false. */
    static Map<String, Object> completion(String reply, String model, String id) {
        // This body carries no usage counts, which an OpenAI-style non-streamed completion
        // includes.
        return Map.of("id", id, "object", "chat.completion", "created", System.currentTimeMillis() / 1000,
                "model", model, "choices", List.of(Map.of("index", 0, "finish_reason", "stop",
                        "message", Map.of("role", "assistant", "content", reply))));
    }
}
