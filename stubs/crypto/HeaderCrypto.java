package crypto;

import com.heytap.cloudkit.libcommon.db.io.CloudSliceRule;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.function.Consumer;

/**
 * Stand-in for the sync SDK's route and header-key holder. It keeps the magic value the server
 * hands back with each answer. The SDK also fetches the file-transfer route and slice rules here;
 * the app transfers no files and the server stand-in serves no routes, so no rule is fetched and
 * the given consumer is not called.
 */
public final class HeaderCrypto {
    private static volatile String mgc = "";

    private HeaderCrypto() {
    }

    public static void updateMgc(String value) {
        mgc = value;
    }

    public static String getMgc() {
        return mgc;
    }

    public static void clear() {
        mgc = "";
    }

    /** Fetches the route and slice rule and hands the rule on; see the class comment. */
    public static void execute(Consumer<CloudSliceRule> onRule) {
    }

    /** Fetches the slice rule of the given id again; see the class comment. */
    public static void refresh(String ruleId, CloudDataType cloudDataType) {
    }
}
