/*
 * Holds one operation entry's icon and name values and whether it is selected.
 */
package app.edit;

public final class OperateData {
    public boolean isSelect;

    public int icon;

    public int name;

    @Override
    public final String toString() {
        return "OperateData{" +
                "icon=" + icon +
                ", name=" + name +
                ", isSelect=" + isSelect +
                '}';
    }
}
