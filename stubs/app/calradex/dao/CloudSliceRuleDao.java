package app.calradex.dao;

import com.heytap.cloudkit.libcommon.db.io.CloudSliceRule;

/** Stand-in for the sync SDK's DAO of slice rules. */
public interface CloudSliceRuleDao {
    CloudSliceRule queryLatest();

    CloudSliceRule queryById(String ruleId);

    Long save(CloudSliceRule rule);
}
