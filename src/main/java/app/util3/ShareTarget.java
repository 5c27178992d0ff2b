/*
 * Share destinations, each with mutable icon and label resource ids that start at -1.
 */
package app.util3;

public enum ShareTarget {
    messenger,
    youtube,
    facebook,
    instagram,
    whatsapp,
    line,
    email,
    def,
    ;

    public int icon = -1;
    public int str = -1;

    public int getIcon() {
        return icon;
    }

    public int getStr() {
        return str;
    }

}
