// Stand-in for a Firebase Crashlytics JSON transform that R8 merged into the app (called here
// JsonMapper): a parser interface and a parse that reads one JSON value from a JsonReader into
// maps, lists, strings, numbers, booleans or null.
package app.adapters;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class JsonMapper {
    public interface JsonHandler {
        Object parseJson(JsonReader reader) throws IOException;
    }

    public static Object parse(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) map.put(reader.nextName(), parse(reader));
                reader.endObject();
                return map;
            case BEGIN_ARRAY:
                ArrayList<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) list.add(parse(reader));
                reader.endArray();
                return list;
            case NUMBER: return Double.valueOf(reader.nextDouble());
            case BOOLEAN: return Boolean.valueOf(reader.nextBoolean());
            case NULL: reader.nextNull(); return null;
            default: return reader.nextString();
        }
    }
}
