/*
 * Builds one shared Gson for the server's JSON and hands it out through getGson. Field names are
 * read and written as UpperCamelCase, so a field userName travels as UserName, and Date values
 * pass through a serializer and a deserializer that both use utcFormat.
 */
package com.galvedor.neptune.network.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Gson of the server's wire format: UpperCamelCase names, dates as yyyy-MM-dd'T'HH:mm:ss in UTC.
 */
public class GsonWrapper {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Built on the first call and reused after that; the synchronized getter keeps two threads
     * from building it at once.
     */
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) ->
                            new JsonPrimitive(utcFormat().format(date)))
                    .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> {
                        try {
                            return utcFormat().parse(json.getAsString());
                        } catch (ParseException e) {
                            // A date string that does not match the pattern fails the whole parse
                            // as a JsonParseException.
                            throw new JsonParseException(e);
                        }
                    })
                    .create();
        }
        return gson;
    }

    // SimpleDateFormat is not thread-safe, so each use gets its own.
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // The pattern has no zone part, so the zone is fixed here: epoch 0 is written as
        // 1970-01-01T00:00:00 on any device, and milliseconds are dropped.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
