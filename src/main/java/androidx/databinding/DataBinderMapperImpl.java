package androidx.databinding;

/**
 * The app's merged binding mapper, which the data-binding compiler writes in an Android build and
 * DataBindingUtil loads: the app module's mapper and, through its dependencies, its libraries'.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.oplus.sos.DataBinderMapperImpl());
    }
}
