// Stand-in for the root DataBinderMapperImpl that the databinding compiler writes into the app (not served here):
// it merges the app's module mappers (com.fenvaro.cameraapp, which depends on the others, then each module's own),
// taking those that the build holds.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    private static final String[] MODULE_MAPPERS = {
            "com.fenvaro.cameraapp.DataBinderMapperImpl",
            "com.fenvaro.tucamera.DataBinderMapperImpl",
            "com.fenvaro.editplus.DataBinderMapperImpl",
            "com.fenvaro.tucorelib.DataBinderMapperImpl",
            "com.fenvaro.common.DataBinderMapperImpl",
    };

    DataBinderMapperImpl() {
        for (String name : MODULE_MAPPERS) {
            Class<?> mapperClass;
            try {
                mapperClass = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                addMapper((DataBinderMapper) mapperClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't create " + name, e);
            }
        }
    }
}
