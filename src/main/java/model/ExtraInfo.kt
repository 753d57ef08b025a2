package model

import annotations.JsonFieldAlias

/** Extra facts an app adds to its crash reports. */
class ExtraInfo(
    @JsonFieldAlias("\$extra_info")
    val info: String
)
