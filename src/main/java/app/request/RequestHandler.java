package app.request;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * Something the editor writes into its saved document: layers, shapes, strokes, tasks. T names
 * what the implementer builds when the document is read back.
 */
public interface RequestHandler<T> {

    void serialize(JsonWriter writer) throws IOException;
}
