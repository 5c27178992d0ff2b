package poster;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * A text field of a poster: where it is drawn (posX, posY in the poster's size), how, and what it
 * shows. type 0 and 1 show text, 2 to 6 a date or time that is filled in when drawn; an editable
 * field takes the user's text (edited) up to maxLength characters.
 */
public final class PosterText {
    public int id;
    public String text;
    public int type;
    public String color;
    public String font;
    public float width;
    public float height;
    public String dateFormat;
    public String align;
    public float textSize;
    public float posX;
    public float posY;
    public int maxWidth;
    public int maxLength;
    public boolean editable;
    public boolean edited;

    /**
     * The keys PosterHelper.parseText reads back.
     */
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id").value(id);
        if (text != null) {
            writer.name("Text").value(text);
        }
        writer.name("Type").value(type);
        if (color != null) {
            writer.name("Color").value(color);
        }
        if (font != null) {
            writer.name("Font").value(font);
        }
        writer.name("Width").value(width);
        writer.name("Height").value(height);
        if (dateFormat != null) {
            writer.name("DateFormat").value(dateFormat);
        }
        if (align != null) {
            writer.name("Align").value(align);
        }
        writer.name("TextSize").value(textSize);
        writer.name("X").value(posX);
        writer.name("Y").value(posY);
        writer.name("MaxWidth").value(maxWidth);
        writer.name("MaxLength").value(maxLength);
        writer.name("Editable").value(editable);
        writer.name("Edited").value(edited);
        writer.endObject();
    }
}
