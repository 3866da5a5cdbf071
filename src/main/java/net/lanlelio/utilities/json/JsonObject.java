package net.lanlelio.utilities.json;

/**
 * A JSON object as a value of a JsonArray.
 */
public class JsonObject {
}
