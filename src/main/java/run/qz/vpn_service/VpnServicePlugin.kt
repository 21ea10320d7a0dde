package run.qz.vpn_service

/**
 * Top-level, so one flag is shared process-wide. It starts false.
 */
var isMyVpnServiceInitialized = false
