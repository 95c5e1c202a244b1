package com.jalnoren.plugin.rate.manager

import com.jalnoren.plugin.rate.remote.RateApi

/**
 * InAppRateManager names the feedback values; they go in this order to RateApi's submitFeedback,
 * whose form fields bear other names (user_id is sent as equip_id).
 */
internal fun RateApi.addFeedback(
    url: String?,
    user_id: String?,
    access_token: String?,
    equipment_model: String?,
    country: String?,
    app_id: String?,
    suggest: String?,
    app_name: String?,
    app_version: String?,
    equipment_version: String?,
    ts: String?,
) = submitFeedback(
    url, user_id, access_token, equipment_model, country, app_id, suggest, app_name, app_version,
    equipment_version, ts
)
