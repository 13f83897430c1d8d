/*
 * Parses the JSON object embedded in a text, such as JSON wrapped in XML, into the given class
 * with Gson.
 */
package service.library.connection.helper;

import com.google.gson.Gson;

public class JsonConverter {

    /**
     * แปลง xml to json
     */
    public static <T> T formXML(String xml, Class<T> classOfT) {

        // Keeps the text from the first '{' to the last '}'; if either is missing, the whole text
        // goes to Gson.
        int indexLeft = xml.indexOf('{');
        int indexRight = xml.lastIndexOf('}');
        if (indexLeft != -1 && indexRight != -1) {
            xml = xml.substring(indexLeft, indexRight + 1);
        }
        // Drops an empty trailing array member that Gson would reject: {"a":1,"array":} becomes
        // {"a":1}.
        if (xml.contains(",\"array\":}"))
            xml = xml.replace(",\"array\":}", "}");

        return new Gson().fromJson(xml, classOfT);
    }
}
