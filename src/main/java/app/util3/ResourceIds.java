/*
 * Looks up a resource id by reflection from the nested R class named by type, returning -1 when
 * the class or field is missing or unreadable.
 */
package app.util3;

import com.fenvaro.common.R;

import java.lang.reflect.Field;

public final class ResourceIds {

    public static String rPackageName = R.class.getName();

    public static int getResourceId(String type, String name) {
        try {
            Class<?> clazz = Class.forName(rPackageName + "$" + type);
            Field field = clazz.getField(name);
            return field.getInt(field);
        } catch (Exception e) {
            return -1;
        }
    }

}
